package com.galnovel.utils;

/**
 * String helpers for phone numbers and comma-joined image urls.
 */
public class StringUtils {

	/**
	 * 手机号：11位数字，以1开头
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("^1\\d{10}$");
	}

	/**
	 * Splits "a,b,c" into its parts; text without a comma gives a single element.
	 */
	public static String[] convertStrToArray(String str) {
		return str.split(",");
	}
}
