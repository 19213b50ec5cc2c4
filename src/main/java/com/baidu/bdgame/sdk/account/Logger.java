/*
 * Writes debug lines tagged with the full name of the given class.
 */
package com.baidu.bdgame.sdk.account;

import android.util.Log;

public class Logger {

	public static void d(Class<?> cls, String message) {
		Log.d(cls.getName(), message);
	}
}
