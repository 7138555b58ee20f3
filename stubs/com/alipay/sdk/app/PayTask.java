// Stand-in for Alipay's PayTask (payment service, not served by any registry), written from this
// project's callers. It never pays: every order answers status 6001 (not paid), never 9000/8000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={支付未完成：此为替身，不会付款};result={}";
	}
}
