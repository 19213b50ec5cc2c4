package com.baidu.bdgame.sdk.account;

import android.content.Context;

/**
 * Work that AccountRequests.runTask runs on the main thread; what onRun throws reaches onError.
 */
public abstract class BaseAsyncTask {

	public static final int ERROR_RUN = -2;

	private Context context;

	public BaseAsyncTask(Context context) {
		this.context = context;
	}

	protected abstract void onRun(Context context);

	protected abstract void onError(Context context, int errorCode, String errorMessage);

	void run() {
		try {
			onRun(context);
		} catch (RuntimeException e) {
			onError(context, ERROR_RUN, e.getMessage());
		}
	}
}
