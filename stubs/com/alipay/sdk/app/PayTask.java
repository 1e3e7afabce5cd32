// Stand-in for the Alipay client SDK's PayTask. The stand-in client is always present; a payment answers
// unpaid (resultStatus 6001, cancelled by the user) unless a test calls setResultStatusForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String resultStatus = "6001";

	/** Tests only: the resultStatus that the next payments answer with ("9000" paid, "4000" failed, "6001" cancelled). */
	public static void setResultStatusForTest(String status) {
		resultStatus = status;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Always true; the SDK checks for an Alipay account.
	 */
	public boolean checkAccountIfExist() {
		return true;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = resultStatus;
		String memo = "9000".equals(status) ? "处理成功" : "8000".equals(status) ? "正在处理中"
				: "4000".equals(status) ? "订单支付失败" : "6001".equals(status) ? "用户取消"
				: "6002".equals(status) ? "网络连接出错" : "";
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
