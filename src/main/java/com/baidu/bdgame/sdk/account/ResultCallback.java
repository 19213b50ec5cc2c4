/*
 * Receives a request's code, message and typed result; post passes null data on failure.
 */
package com.baidu.bdgame.sdk.account;

public interface ResultCallback<T> {
	void onResult(int resultCode, String message, T data);
}
