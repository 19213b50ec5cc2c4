/*
 * A page whose view is a single text view holding the bdp_passport_login string.
 */
package com.baidu.bdgame.sdk.account;

import com.baidu.platformsdk.controller.ViewControllerManager;

public class LoginController extends TitlePageController {

	public LoginController(ViewControllerManager viewManager) {
		super(viewManager, "bdp_passport_login");
	}
}
