package com.valvozo.wentianji.util;

import java.security.MessageDigest;

/**
 * MD5 摘要：UTF-8 bytes of the text, as 32 lowercase hex digits. A null text gives null.
 */
public class MD5 {

	public static String toMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
