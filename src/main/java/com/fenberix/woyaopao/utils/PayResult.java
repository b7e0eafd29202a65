/*
 * Parses a payment result string of key={value} items joined by semicolons, keeping resultStatus
 * and result. memo is matched and dropped.
 */
package com.fenberix.woyaopao.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果: resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private static final Pattern ITEM = Pattern
			.compile("(resultStatus|memo|result)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			// Null input leaves both fields null.
			return;
		}
		Matcher m = ITEM.matcher(rawResult.trim());
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
