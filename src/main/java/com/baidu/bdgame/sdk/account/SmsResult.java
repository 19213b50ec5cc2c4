package com.baidu.bdgame.sdk.account;

import org.json.JSONObject;

/**
 * The account server's answer on whether the upgrade SMS has arrived.
 */
public class SmsResult {

	private String bduss;

	public SmsResult(JSONObject json) {
		bduss = json.optString("bduss", null);
	}

	public String getBduss() {
		return bduss;
	}
}
