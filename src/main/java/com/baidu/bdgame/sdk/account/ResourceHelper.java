/*
 * Turns resource names into ids in the app's own package, by kind: string, layout or view id.
 */
package com.baidu.bdgame.sdk.account;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourceHelper {

	public static int getStringRes(Context context, String name) {
		return getRes(context, name, "string");
	}

	public static int getLayoutRes(Context context, String name) {
		return getRes(context, name, "layout");
	}

	public static int getIdRes(Context context, String name) {
		return getRes(context, name, "id");
	}

	private static int getRes(Context context, String name, String type) {
		// Gives 0 when nothing of that name and kind exists; getString(0) then throws
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
