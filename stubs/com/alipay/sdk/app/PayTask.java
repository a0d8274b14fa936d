/*
 * Stand-in for the Alipay SDK's PayTask (billing, not served): no payment is made.
 * payV2 answers "unpaid" (resultStatus 6001, the payer left the payment) unless a test has
 * called setNextAnswer, which sets the answer of the next payV2 call only.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static final String TAG = "PayTask";
	private static String nextStatus;
	private static String nextResult;

	public PayTask(Activity activity) {
	}

	public String getVersion() {
		return "stand-in";
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> answer = new HashMap<String, String>();
		synchronized (PayTask.class) {
			answer.put("resultStatus", nextStatus != null ? nextStatus : "6001");
			answer.put("result", nextResult != null ? nextResult : "");
			nextStatus = null;
			nextResult = null;
		}
		answer.put("memo", "");
		Log.i(TAG, "payV2 " + orderInfo + " -> " + answer);
		return answer;
	}

	/** For tests only: the answer of the next payV2 call. */
	public static synchronized void setNextAnswer(String resultStatus, String result) {
		nextStatus = resultStatus;
		nextResult = result;
	}
}
