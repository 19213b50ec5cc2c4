/*
 * Turns an account-server JSON answer into an upgrade status and an optional tip, falling back
 * instead of throwing when fields are missing.
 */
package com.baidu.bdgame.sdk.account;

import org.json.JSONObject;

/**
 * An account answer of the account server: its upgrade status and the tip to show.
 */
public class AccountResult {

	public static class TipInfo {
		private String title;
		private String content;

		TipInfo(JSONObject json) {
			// A missing title or content becomes an empty string, not null.
			title = json.optString("title");
			content = json.optString("content");
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}

	private int upgradeStatus;
	private TipInfo tipInfo;

	public AccountResult(JSONObject json) {
		// -1 when upgrade_status is absent, as in answers carrying only code and msg.
		upgradeStatus = json.optInt("upgrade_status", -1);
		JSONObject tip = json.optJSONObject("tip");
		// Without a tip object, getTipInfo stays null.
		if (tip != null) {
			tipInfo = new TipInfo(tip);
		}
	}

	public int getUpgradeStatus() {
		return upgradeStatus;
	}

	public TipInfo getTipInfo() {
		return tipInfo;
	}
}
