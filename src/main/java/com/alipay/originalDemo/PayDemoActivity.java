/*
 * Runs an Alipay SDK payment for an order string taken from the launching intent, then reports to
 * a callback URL and to JavaScript. onCreate reads the extras and starts payV2, which calls
 * PayTask on a worker thread and posts the result map and callback URL to mHandler. The handler
 * pulls out_trade_no from the SDK result. On status 9000 it starts sendRequestWithHttpClient,
 * which POSTs on another thread and passes the reply to the static callbackContext. Each outcome
 * reported to JavaScript also finishes the activity.
 */
package com.alipay.originalDemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDemoActivity extends Activity {
	
	private static final int SDK_PAY_FLAG = 1;
	
	/**
	 * Set by the plugin before this activity starts and read by the handler and HTTP thread; being
	 * static, a later launch overwrites it.
	 */
	public static CallbackContext callbackContext ;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				String out_trade_no = "";
				String callBackUrl = msg.getData().getString("callBackUrl");
				// The SDK result is JSON whose response member is read as text and parsed again;
				// e.g. a response holding out_trade_no A1 yields A1. On a parse failure
				// out_trade_no stays empty and the status check still runs.
				try {
				     JSONObject json = new JSONObject(resultInfo);
				     String response = json.getString("alipay_trade_app_pay_response");
				     JSONObject resultObj = new JSONObject(response);
				     out_trade_no = resultObj.getString("out_trade_no");
				} catch (JSONException e1) {
				    e1.printStackTrace();
				}
				if (TextUtils.equals(resultStatus, "9000")) {
					sendRequestWithHttpClient(out_trade_no,callBackUrl);
				} else {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					callbackContext.error("");
					PayDemoActivity.this.finish();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String orderInfo;
		String callBackUrl;
		// Both values are set only when extras exist; missing extras or a failure reading the
		// intent finish the activity without answering JavaScript.
		try{
			Bundle bundle = getIntent().getExtras();  
	        if(bundle!=null) {
	        	orderInfo =bundle.getString("orderInfo");
	        	callBackUrl =bundle.getString("callBackUrl");
	        } else{
	        	this.finish();
	        	return;
	        }
		}catch(Exception ex){
			this.finish();  
			return;
		}

		WebView mWebView = new WebView(getApplicationContext());
		payV2(mWebView, orderInfo, callBackUrl);
	}

	/**
	 * 支付宝支付业务
	 *
	 */
	public void payV2(View v,final String orderInfoStr,String callBackUrlTemp) {
		final String orderInfo = orderInfoStr;
		final String callBackUrl = callBackUrlTemp;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDemoActivity.this);
				alipay.getVersion();
				// Blocks this worker thread until the SDK returns its result map.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("", result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				Bundle bundle = new Bundle();  
				bundle.putString("callBackUrl", callBackUrl);
				msg.setData(bundle);   
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 向业务系统发送一个请求，回传支付宝支付的结果
	 */
	private void sendRequestWithHttpClient(final String orderNumStr,String callBackUrlTemp) {
		final String callBackUrlTem = callBackUrlTemp;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String callBackUrl = callBackUrlTem;
				// e.g. /notify with order A 1 becomes /notify?out_trade_no=A%201.
				callBackUrl = callBackUrl + "?out_trade_no=" + Uri.encode(orderNumStr);

				HttpClient httpCient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(callBackUrl);

				try{
					HttpResponse httpResponse = httpCient.execute(httpPost);

					JSONObject successObj = new JSONObject();

					// HTTP 200 reports code 100 with the raw body as data; other statuses report
					// code 200, where putting null removes the data key. Both use success, so
					// JavaScript tells them apart by code.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						String response = EntityUtils.toString(entity, "UTF-8");
						successObj.put("code", 100);
						successObj.put("data", response);
						successObj.put("msg", "");

						callbackContext.success(successObj);
						PayDemoActivity.this.finish();
					}else{
						successObj.put("code", 200);
						successObj.put("data", null);
						successObj.put("msg", "");

						callbackContext.success(successObj);
						PayDemoActivity.this.finish();
					}

				}catch(Exception e){
					e.printStackTrace();
					callbackContext.error("");
					PayDemoActivity.this.finish();
				}finally{
					// Runs after every path to release the client's connections.
					httpCient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
