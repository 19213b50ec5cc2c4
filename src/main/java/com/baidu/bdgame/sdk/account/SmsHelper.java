package com.baidu.bdgame.sdk.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.UUID;

/**
 * Sends the upgrade SMS and asks the account server whether it has arrived.
 */
public class SmsHelper {

	public static final String ACTION_SMS_SENT = "com.baidu.bdgame.sdk.account.SMS_SENT";

	private static final SmsHelper INSTANCE = new SmsHelper();

	public static SmsHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * A fresh random token, by which the server matches the SMS to this device.
	 */
	public static String buildSmsContent() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Texts the content to the upgrade number; ACTION_SMS_SENT is broadcast in this app once sent.
	 */
	public static void sendSms(Context context, String content) {
		Intent sent = new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName());
		SmsManager.getDefault().sendTextMessage(
				context.getString(ResourceHelper.getStringRes(context, "bdp_upgrade_sms_number")), null, content,
				PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_IMMUTABLE), null);
	}

	public void send(SmsCallback callback, String content) {
		AccountRequests.post(callback.getContext(), "sms/check", true, callback, "content", content);
	}
}
