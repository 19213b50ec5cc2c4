package com.baidu.bdgame.sdk.account;

import com.baidu.platformsdk.controller.ViewControllerManager;

public class PhoneVerifyController extends TitlePageController {

	public PhoneVerifyController(ViewControllerManager viewController) {
		super(viewController, "bdp_phone_verify_title");
	}
}
