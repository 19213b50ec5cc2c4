package com.baidu.bdgame.sdk.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * A page of the SDK's login that lives outside this part; here it only shows its title.
 */
abstract class TitlePageController extends ViewController {

	private String titleName;

	TitlePageController(ViewControllerManager viewManager, String titleName) {
		super(viewManager);
		this.titleName = titleName;
	}

	@Override
	protected View onCreateView(Activity activity) {
		TextView view = new TextView(activity);
		view.setText(ResourceHelper.getStringRes(activity, titleName));
		return view;
	}
}
