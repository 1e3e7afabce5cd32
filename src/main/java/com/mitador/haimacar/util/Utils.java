/*
 * Static text checks that each match the whole string by regex and return false for null, plus
 * formatting of server times and grouping of characters with a separator.
 */
package com.mitador.haimacar.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文本校验与格式化工具
 */
public class Utils {

	/** 密码只能由数字、英文、符号组成（可见的ASCII字符，不含空格） */
	public static boolean isPwdString(String str) {
		return str != null && str.matches("[\\x21-\\x7E]+");
	}

	/** 是否全为数字 */
	public static boolean isStringNum(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** 昵称由中英文、数字、下划线或减号组成 */
	public static boolean isStringNickName(String str) {
		return str != null && str.matches("[\\u4e00-\\u9fa5a-zA-Z0-9_\\-]+");
	}

	/**
	 * 服务器时间（毫秒数）转为 yyyy-MM-dd；不是毫秒数的文本（如 2015-3-7）原样返回
	 */
	public static String getTime(String time) {
		try {
			// The date uses the device's default time zone, so "0" gives 1970-01-01 in UTC or
			// zones east of it. Any exception, including null input, returns the input unchanged.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(time.trim())));
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * 每 count 个字符插入一个分隔符，如 ("12345678901", " ", 4) → "1234 5678 901"
	 */
	public static String appendSeprator(String str, String seprator, int count) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// count must be positive. The separator goes before each multiple of count, so it
			// never appears at the start or end.
			if (i > 0 && i % count == 0) {
				sb.append(seprator);
			}
			sb.append(str.charAt(i));
		}
		return sb.toString();
	}
}
