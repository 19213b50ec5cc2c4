/*
 * A page whose view, built by TitlePageController, is a single text view holding the
 * bdp_email_verify_title string.
 */
package com.baidu.bdgame.sdk.account;

import com.baidu.platformsdk.controller.ViewControllerManager;

public class EmailVerifyController extends TitlePageController {

	public EmailVerifyController(ViewControllerManager viewManager) {
		super(viewManager, "bdp_email_verify_title");
	}
}
