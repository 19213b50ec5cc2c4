/*
 * A page whose view is a single text view holding the bdp_phone_verify_title string.
 */
package com.baidu.bdgame.sdk.account;

import com.baidu.platformsdk.controller.ViewControllerManager;

public class PhoneVerifyController extends TitlePageController {

	public PhoneVerifyController(ViewControllerManager viewManager) {
		super(viewManager, "bdp_phone_verify_title");
	}
}
