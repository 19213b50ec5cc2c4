/*
 * Keeps a running count per statistics event, keyed by its decimal code.
 */
package com.baidu.bdgame.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts each stat code in the SDK's SharedPreferences.
 */
public class StatisticsUtil {

	public static final String PREFS_NAME = "bdp_statistics";

	public static void recordStat(Context context, StatCode stat) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = String.valueOf(stat.code);
		// The first StatCode.of(12) takes key "12" from absent (0) to 1. apply updates memory at
		// once, so the next read sees it.
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}
}
