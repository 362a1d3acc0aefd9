/*
 * String codes for group types and group join permissions; values such as "03" are strings, so
 * compare them with equals rather than as numbers.
 */
package com.allarex.doulao.utils;

public class GroupUtil {
	// 临时群
	public static final String GROUP_TYPE_TEMPORARY = "0";
	// 普通群
	public static final String GROUP_TYPE_COMMON = "1";
	// 群
	public static final String GROUP_TYPE_COMMON_S = "2";
	// 付费群
	public static final String GROUP_TYPE_PAY_COMMON = "3";
	public static final String GROUP_TYPE_PAY_VIP = "4";

	//ID入群
	public static final String GROUP_PERMISSION_ID = "1";
	// 默认审核
	public static final String GROUP_PERMISSION_DEFAULT = "0";
	// 默认禁止
	public static final String GROUP_PERMISSION_PRIVATE = "03";
}
