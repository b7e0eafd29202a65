// Stand-in for the Alipay SDK's PayTask (not served): billing is not rebuilt. pay() answers unpaid,
// resultStatus 6001 (the user left the cashier), unless a test's own call (setPaidForTest) made it
// answer paid: resultStatus 9000 with the order string as result.
package com.alipay.sdk.app;

import android.app.Activity;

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
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
