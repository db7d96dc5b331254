package com.valvozo.wentianji.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具。
 * getMD5Token(uid, token) = MD5.toMD5(uid + token): 32 lowercase hex digits of the MD5 of the
 * UTF-8 text uid followed by token. The server computes the same to check a request.
 * phoneNumCheck: 11 digits starting with 1. passwordCheck: 6 to 16 characters, no spaces.
 */
public class StringUtils {

	/** true for null or blank text */
	public static boolean emptyCheck(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** true for null or blank keyword */
	public static boolean keyIsEmpty(String key) {
		return emptyCheck(key);
	}

	public static boolean phoneNumCheck(String phoneNum) {
		return phoneNum != null && phoneNum.matches("1\\d{10}");
	}

	public static boolean passwordCheck(String password) {
		return password != null && password.matches("\\S{6,16}");
	}

	public static String getMD5Token(String uid, String token) {
		return MD5.toMD5(uid + token);
	}

	/**
	 * Percent-encodes (UTF-8) the characters a URL cannot carry as they are (spaces, control and
	 * non-ASCII characters, e.g. Chinese file names) and leaves the rest of the URL unchanged.
	 */
	public static String urlEncode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); ) {
			int c = url.codePointAt(i);
			String ch = new String(Character.toChars(c));
			if (c <= 0x20 || c >= 0x7f) {
				try {
					sb.append(URLEncoder.encode(ch, "UTF-8").replace("+", "%20"));
				} catch (UnsupportedEncodingException e) {
					sb.append(ch);
				}
			} else {
				sb.append(ch);
			}
			i += ch.length();
		}
		return sb.toString();
	}
}
