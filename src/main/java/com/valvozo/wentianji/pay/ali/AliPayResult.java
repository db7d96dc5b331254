/*
 * Keeps only the resultStatus value from the raw pay result; other fields are ignored, and empty
 * input leaves it null.
 */
package com.valvozo.wentianji.pay.ali;

import android.text.TextUtils;

/**
 * 支付宝支付结果, 原始结果形如 resultStatus={9000};memo={...};result={...}
 */
public class AliPayResult {
	private String resultStatus;

	public AliPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Uses the last '}', e.g. "resultStatus={9000}" gives "9000"; an item without "={" after
		// the key or without a closing brace gives null.
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
