// Stand-in for the Alipay SDK's PayTask: no billing; pay() answers unpaid (6001, user cancelled) unless a test called the test-only PayTask.setTestResultStatus(status), which makes the next pay() answer that status with the orderInfo as its result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String testResultStatus;

	/**
	 * The activity goes unused here, whereas the Alipay SDK's PayTask opens its payment screen
	 * from it.
	 */
	public PayTask(Activity activity) {
	}

	public static synchronized void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public String pay(String orderInfo, boolean showLoading) {
		String resultStatus;
		synchronized (PayTask.class) {
			resultStatus = testResultStatus;
			testResultStatus = null;
		}
		if (resultStatus == null) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
	}
}
