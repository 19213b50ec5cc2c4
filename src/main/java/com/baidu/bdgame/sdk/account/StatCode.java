package com.baidu.bdgame.sdk.account;

/**
 * A statistics event of the SDK.
 */
public class StatCode {

	final int code;

	private StatCode(int code) {
		this.code = code;
	}

	public static StatCode of(int code) {
		return new StatCode(code);
	}
}
