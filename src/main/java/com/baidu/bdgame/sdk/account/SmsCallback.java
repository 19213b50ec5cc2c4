package com.baidu.bdgame.sdk.account;

import android.content.Context;

/**
 * Callback of an SMS check; its result is delivered on the main thread of its context.
 */
public abstract class SmsCallback implements ResultCallback<SmsResult> {

	private Context context;

	public SmsCallback(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
