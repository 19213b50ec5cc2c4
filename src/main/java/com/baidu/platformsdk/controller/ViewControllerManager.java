package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the SDK's pages as the content of its activity, one at a time.
 */
public class ViewControllerManager {

	public static final String EXTRA_MESSAGE = "message";

	private Activity activity;
	private ViewController current;

	public ViewControllerManager(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public ViewController getCurrent() {
		return current;
	}

	/**
	 * Builds the page and shows it in place of the current one, which is dropped: there is no way back.
	 */
	public void showNextWithoutStack(ViewController controller, Bundle bundle) {
		controller.bundle = bundle;
		View view = controller.onCreateView(activity);
		controller.onInitView(activity, view);
		activity.setContentView(view);
		current = controller;
	}

	/**
	 * Hands the result and its message back to whoever started the activity, and finishes it.
	 */
	public void setFinishActivityCallbackResult(int resultCode, String message, Object data) {
		activity.setResult(resultCode, new Intent().putExtra(EXTRA_MESSAGE, message));
		activity.finish();
	}
}
