/*
 * Forwards a pay request to WXPayEntryActivity using the static action, args and callbackContext,
 * which the caller has to fill before starting this activity. For "callAndroidWXPay" it builds an
 * intent from the app id and partner id in string resources plus five string fields of the first
 * args object, then starts the next activity. Any other action, or a JSON error, answers the
 * callback with an error instead. It finishes in every case without showing anything.
 */
package com.cyrorel.demo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.demo.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by WeixinPlugin with the request in its static fields. The pay action is handed on
 * to WXPayEntryActivity with the order that the merchant's server signed.
 */
public class WXEntryActivity extends Activity {

	public static String action;
	public static JSONArray args;
	public static CallbackContext callbackContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ("callAndroidWXPay".equals(action)) {
			try {
				JSONObject order = args.getJSONObject(0);
				Intent intent = new Intent(this, WXPayEntryActivity.class);
				intent.putExtra(WXPayEntryActivity.FIELD_APPID, getString(R.string.WXAppId));
				intent.putExtra(WXPayEntryActivity.FIELD_PARTNERID, getString(R.string.WXPartnerId));
				String[] fields = { WXPayEntryActivity.FIELD_PREPAYID, WXPayEntryActivity.FIELD_NONCESTR,
						WXPayEntryActivity.FIELD_TIMESTAMP, WXPayEntryActivity.FIELD_PACKAGE, WXPayEntryActivity.FIELD_SIGN };
				for (String field : fields) {
					intent.putExtra(field, order.getString(field));
				}
				// Set before startActivity because WXPayEntryActivity answers the page through its
				// own static field.
				WXPayEntryActivity.callbackContext = callbackContext;
				startActivity(intent);
			} catch (JSONException e) {
				Log.e("WXEntryActivity", "bad pay order", e);
				callbackContext.error("");
			}
		} else {
			callbackContext.error("");
		}
		finish();
	}
}
