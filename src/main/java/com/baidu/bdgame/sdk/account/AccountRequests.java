/*
 * Holds the account-server calls and main-thread helpers of the upgrade flow. Both upgrade
 * requests and SmsHelper.send go through post. post form-encodes name/value pairs and POSTs them
 * from a new thread to the bdp_account_server address plus a path. It then hands the parsed code,
 * message and result object to the callback on the main looper. Any failure caught on the way,
 * from no connection to a malformed answer, leaves the callback with ERROR_NETWORK, the
 * bdp_error_network text and null data.
 */
package com.baidu.bdgame.sdk.account;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Requests to the account server, and the SDK's task runner.
 */
public class AccountRequests {

	public static final String PREFS_NAME = "bdp_account";
	public static final String KEY_ACCOUNT_TYPE = "account_type"; // written by the SDK's login
	public static final int ERROR_NETWORK = -1;

	public static int getAccountType(Context context) {
		// Gives 0 when no type was ever stored under KEY_ACCOUNT_TYPE.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_ACCOUNT_TYPE, 0);
	}

	/**
	 * Runs the task on the main thread.
	 */
	public static void runTask(Context context, final BaseAsyncTask task) {
		// Even when called on the main thread, the task runs on a later pass of the looper, never
		// inside this call.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		});
	}

	public static void upgradeFirst(Context context, AccountResult account, String bduss, ResultCallback<Object> callback) {
		// The two upgrade requests differ only in type, "1" here and "2" below. A null bduss is
		// dropped from the body, so the server then gets just type=1.
		post(context, "upgrade", false, callback, "type", "1", "bduss", bduss);
	}

	public static void upgradeSecond(Context context, AccountResult account, String bduss, ResultCallback<Object> callback) {
		post(context, "upgrade", false, callback, "type", "2", "bduss", bduss);
	}

	/**
	 * Posts the named params (null values left out) to the account server off the main thread. The
	 * JSON answer gives code, msg and an SmsResult or AccountResult, delivered on the main thread.
	 */
	@SuppressWarnings("unchecked")
	static <T> void post(final Context context, final String path, final boolean smsAnswer,
			final ResultCallback<T> callback, final String... params) {
		new Thread() {
			@Override
			public void run() {
				// These defaults stand unless every step in the try succeeds.
				int code = ERROR_NETWORK;
				String message = context.getString(ResourceHelper.getStringRes(context, "bdp_error_network"));
				Object data = null;
				try {
					StringBuilder body = new StringBuilder();
					// Params alternate name, value. An odd count overruns the array inside the try
					// and ends as the network error.
					for (int i = 0; i < params.length; i += 2) {
						if (params[i + 1] != null) {
							// For example, ("type","2","bduss","a b") becomes type=2&bduss=a+b.
							// Only values are URL-encoded; names go in as given.
							body.append(body.length() > 0 ? "&" : "").append(params[i]).append('=')
									.append(URLEncoder.encode(params[i + 1], "UTF-8"));
						}
					}
					// The path is appended with no separator, so the configured address must end
					// in a slash.
					HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(
							ResourceHelper.getStringRes(context, "bdp_account_server")) + path).openConnection();
					// Enabling output makes HttpURLConnection send a POST.
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// The \A delimiter makes next() return the whole body at once. An error status
					// makes getInputStream throw, which lands in the catch.
					JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
					// If code is missing, getInt throws and all three defaults are kept.
					code = json.getInt("code");
					message = json.optString("msg");
					// The result object is built for any code. An error answer with only code and
					// msg still gives an AccountResult with status -1 and no tip, or an SmsResult
					// with a null bduss.
					data = smsAnswer ? new SmsResult(json) : new AccountResult(json);
				} catch (Exception e) {
					Logger.d(AccountRequests.class, path + " failed: " + e);
				}
				final int resultCode = code;
				final String resultMessage = message;
				// T must fit the result chosen by smsAnswer: SmsResult when true, AccountResult
				// otherwise. Object accepts either.
				final T resultData = (T) data;
				// The callback runs once on the main thread, whether the request succeeded or
				// failed inside the try.
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(resultCode, resultMessage, resultData);
					}
				});
			}
		}.start();
	}
}
