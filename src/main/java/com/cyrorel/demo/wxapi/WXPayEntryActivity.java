/*
 * Runs a WeChat payment inside a short-lived activity and reports the outcome to a Cordova
 * callback. onCreate checks that WeChat is installed and supports the API, registers the app ID
 * and lets the SDK handle the launching intent. It then copies the order fields from the intent
 * extras into the m-fields and sends them as a PayReq. WeChat's answer comes back through
 * handleIntent, either in onCreate or in onNewIntent, which calls onResp. onResp turns the result
 * code into success or error on the shared static callbackContext and finishes the activity.
 */
package com.cyrorel.demo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.cyrorel.demo.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.cordova.CallbackContext;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private final String TAG = "WXPayEntryActivity";
    
	private IWXAPI mApi;
	private String mAppID;
	private String mNonceStr;
	private String mPartnerID;
	private String mPreayID;
	private String mPackage;
	private String mTimeStamp;
	private String mSign;
	
	/**
	 * Shared with whoever starts this activity; it must be assigned before onCreate runs, because
	 * every outcome, including the early install and support checks, is reported through it.
	 */
	public static CallbackContext callbackContext;
	
	/**
	 * Extra names read by getIntent(Intent); the starter must put the order values under exactly
	 * these keys.
	 */
	public final static  String FIELD_APPID = "appid";
	public final static  String FIELD_NONCESTR = "nonceStr";
	public final static  String FIELD_PARTNERID = "partnerid";
	public final static  String FIELD_PREPAYID = "prepayid";
	public final static  String FIELD_TIMESTAMP = "timestamp";
	public final static  String FIELD_PACKAGE = "package";
	public final static  String FIELD_SIGN = "sign";
	
	/**
	 * 0, -1 and -2 are compared with the SDK's errCode in onResp; 1 and 2 are only sent by the
	 * checks in onCreate.
	 */
	public final static int PAY_SUCCESS = 0;
	public final static int PAY_ERROR_NOT_INSTALL =1;
	public final static int PAY_ERROR_NOT_SUPPORT =2;
	public final static int PAY_ERROR = -1;
	public final static int PAY_USER_CANCEL = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d("kim", "=======kim======WXPayEntryActivity  onCreate");
		Log.i(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		// The resource app ID is used for registering; getIntent(Intent) later replaces mAppID
		// with the appid extra before the request is built.
		mAppID = getResources().getString(R.string.WXAppId);
		
		mApi = WXAPIFactory.createWXAPI(this, mAppID, false);
		
		// A missing WeChat reports code 1 and one too old for the API reports code 2, each
		// finishing the activity before any request is built.
		if (!mApi.isWXAppInstalled()) {
			callbackContext.error(PAY_ERROR_NOT_INSTALL);
			this.finish();
		} else if (!mApi.isWXAppSupportAPI()) {
			callbackContext.error(PAY_ERROR_NOT_SUPPORT);
			this.finish();
		} else {
			mApi.registerApp(mAppID);
			// If the launching intent carries a WeChat result, this passes it to onResp, whose
			// finish() makes the check below return.
			mApi.handleIntent(getIntent(), this);
		}

		// Nothing more to send once WeChat is missing or its answer has been handled.
		if (isFinishing()) {
			return;
		}
		Intent intent = getIntent();
		// Loads the order fields from the extras; an absent extra leaves its field null and it is
		// sent that way.
		getIntent(intent);

		sendPayReq();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		Log.d("kim", "=======kim======WXPayEntryActivity  onNewIntent");
        // setIntent keeps getIntent() current for later reads, and handleIntent hands WeChat's pay
        // result to onResp.
        setIntent(intent);
        mApi.handleIntent(intent, this);
	}
	
	private void getIntent(Intent intent)
	{
		if (intent != null)
		{
			mAppID = intent.getStringExtra(FIELD_APPID);
			mPartnerID = intent.getStringExtra(FIELD_PARTNERID);
			mPreayID = intent.getStringExtra(FIELD_PREPAYID);
			mNonceStr = intent.getStringExtra(FIELD_NONCESTR);
			mTimeStamp = intent.getStringExtra(FIELD_TIMESTAMP);
			mPackage = intent.getStringExtra(FIELD_PACKAGE);
			mSign = intent.getStringExtra(FIELD_SIGN);
		}
	}
	
	private String genNonceStr() {
		String content = null;
		try {
			Random random = new Random();
			content = getMD5(String.valueOf(random.nextInt(10000)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return content;
	}
	
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	private String getMD5(String content) {
		String md5Content = null;

		// Null or empty content returns null without hashing.
		if (!TextUtils.isEmpty(content)) {
			MessageDigest md5 = null;

			try {
				md5 = MessageDigest.getInstance("MD5");

				byte[] bt = content.getBytes();

				md5.update(bt);

				byte[] btResult = md5.digest();

				StringBuffer stringBuffer = new StringBuffer();

				for (byte b : btResult) {

					int btInt = b & 0xff;

					// Pads each byte to two hex digits: 0x0a gives btInt 10, written as "0a", so
					// the 16-byte digest always becomes 32 characters.
					if (btInt < 16) {
						stringBuffer.append("0");
					}

					stringBuffer.append(Integer.toHexString(btInt));
				}

				md5Content = stringBuffer.toString();

			} catch (NoSuchAlgorithmException e) {

				e.printStackTrace();
			}
		}

		return md5Content;
	}
	
	private void sendPayReq() {
		
		Log.i(TAG, "sendPayReq");

		PayReq req = new PayReq();
		// Every field comes from the launching extras; the sign is taken as given rather than
		// computed here.
		req.appId = mAppID;
		req.partnerId = mPartnerID;
		req.prepayId = mPreayID;
		req.nonceStr =  mNonceStr;
		req.timeStamp = mTimeStamp;
		req.packageValue = mPackage;
		
		
		
		Log.e(TAG, "----sendPayReq()sign by server------" + mSign);
		req.sign = mSign; 
		
		Log.e(TAG, "----sendPayReq()appid------" + req.appId);
		Log.e(TAG, "----sendPayReq()noncestr------" + req.nonceStr);
		Log.e(TAG, "----sendPayReq()partnerid------" + req.partnerId);
		Log.e(TAG, "----sendPayReq()prepayid------" + req.prepayId);
		Log.e(TAG, "----sendPayReq()timestamp------" + req.timeStamp);
		Log.e(TAG, "----sendPayReq()packageValue------" + req.packageValue);
		Log.e(TAG, "----sendPayReq()sign------" + req.sign);
		
		// result only says whether the request was handed to WeChat; the payment outcome arrives
		// later through onResp.
		boolean result = mApi.sendReq(req);
		
		Log.i("wxpay", "----sendPayReq() result------" + result);
	}
	
	private String signNum(String appID, String partnerId,
			String prepayId, String packageValue, String nonceStr, String timeStamp, String key)
	{
		String sign = ""; 
		String stringA="appId="+appID+"&nonceStr="+nonceStr+"&packageValue="+packageValue+"&partnerId="+
				partnerId+"&prepayId="+prepayId+"&timeStamp="+timeStamp; 
		Log.e(TAG, "----sendPayReq()stringA------:" + stringA);
		
		String stringSignTemp=stringA+"&key="+key;
		
		sign=getMD5(stringSignTemp).toUpperCase();
		Log.e(TAG, "----sendPayReq()sign------:" + sign);
		return sign;
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onReq : " + req);
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: response type of a WeChat pay request
		if (resp.getType() == 5)
		{
			int errCode = resp.errCode;
			// Only code 0 calls success; every other code, for example -2 when the user cancels,
			// goes to error unchanged.
			if(errCode==PAY_SUCCESS)
			{
				callbackContext.success(PAY_SUCCESS);
			}
			else if(errCode==PAY_ERROR)
			{
				callbackContext.error(errCode);
			}
			else // PAY_USER_CANCEL: the user cancelled; any other code is a failure too
			{
				callbackContext.error(errCode);
			}
		}

		// Any response closes the activity; a non-pay response closes it without answering
		// callbackContext.
		finish();
	}

}
