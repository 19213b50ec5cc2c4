package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One page of the SDK. ViewControllerManager builds it (onCreateView, then onInitView) and shows it.
 */
public abstract class ViewController {

	private ViewControllerManager viewManager;
	Bundle bundle; // set by ViewControllerManager when the page is shown
	private ProgressDialog loadingDialog;

	public ViewController(ViewControllerManager viewManager) {
		this.viewManager = viewManager;
	}

	protected abstract View onCreateView(Activity activity);

	protected void onInitView(Activity activity, View controllerView) {
	}

	public Context getContext() {
		return viewManager.getActivity();
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void loadStatusShow(int stringRes) {
		loadStatusHide();
		loadingDialog = ProgressDialog.show(viewManager.getActivity(), null, getContext().getString(stringRes));
	}

	public void loadStatusHide() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
