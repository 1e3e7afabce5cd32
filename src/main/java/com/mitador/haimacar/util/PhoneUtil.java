/*
 * Validates mainland mobile numbers with a full-string regex; null gives false.
 */
package com.mitador.haimacar.util;

/**
 * 手机号校验
 */
public class PhoneUtil {

	/** 中国大陆手机号：11位，1开头，第二位3~9 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9][0-9]{9}");
	}
}
