// Stand-in for the Alipay SDK's PayTask (not served): billing is not rebuilt. pay() answers unpaid,
// resultStatus 6001 (the user left the cashier), unless a test's own call (setPaidForTest) made it
// answer paid: resultStatus 9000 with the order string as result; then, as Alipay's servers do, it sends the
// payment notice (out_trade_no, trade_status=TRADE_SUCCESS) to the notify_url named in the order string.
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** 仅供测试: 之后的 pay() 答已付 (true) 或未付 (false, 默认) */
	public static void setPaidForTest(boolean paid) {
		PayTask.paid = paid;
	}

	/** 在后台线程调用 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (!paid) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		notifyPaid(orderInfo);
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static void notifyPaid(String orderInfo) {
		Matcher url = Pattern.compile("notify_url=\"([^\"]*)\"").matcher(orderInfo);
		Matcher no = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
		if (!url.find() || !no.find()) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url.group(1) + "?trade_status=TRADE_SUCCESS&out_trade_no="
					+ URLEncoder.encode(no.group(1), "UTF-8")).openConnection();
			conn.setRequestMethod("POST");
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
