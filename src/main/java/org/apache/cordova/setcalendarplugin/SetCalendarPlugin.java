/*
 * Validates an add, delete or read request from the web side and forwards it to
 * CalendarAlertActivity with startActivityForResult. It then turns that activity's result code and
 * "msg" extra into a success or an error on the callback saved in execute. Only one callback is
 * held, so a second request made before the first returns replaces it. Type "1" or "2" needs
 * non-empty date, time and title; "0" needs only a type.
 */
package org.apache.cordova.setcalendarplugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.cordovaPlugins.CalendarAlertActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SetCalendarPlugin extends CordovaPlugin {

	// 日志TAG
	protected static final String LOG_TAG = "CalendarAlert";

	// 添加日历/闹钟
	private static final String ADD_CALENDAR = "1";
	// 删除日历/闹钟
	private static final String DELETE_CALENDAR = "2";
	// 读取日历/闹钟
	private static final String READ_CALENDAR = "0";

	private static final int REQUEST_CODE_CALENDARALERT = 55;
	/**
	 * 设置闹钟成功
	 */
	private static final int CALENDARALERT_RESULT_OK = 1;
	/**
	 * 无权限
	 */
	private static final int CALENDARALERT_RESULT_FAIL_NO_PERMISSION = -1;

	// 回调Context
	private CallbackContext callbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		boolean result = false;
		this.callbackContext = callbackContext;

		if (action.equals("SetCalendarPlugin")) {
			// 从参数列表中取出type、date、time和title
			String oprateType = "", date = "", time = "", title = "";
			try {
				oprateType = args.getString(0);
				date = args.getString(1);
				time = args.getString(2);
				title = args.getString(3);
			} catch (JSONException e) {
				e.printStackTrace();
				callbackContext
						.error("[from calendaralert plugin] call plugin fail:args number error");
				// Fewer than four arguments ends here, and the method returns false after the
				// error callback.
				return result;
			}
			if (oprateType.isEmpty()) {
				callbackContext
						.error("[from calendaralert plugin] type cannot null\u951b\ufffd");
				return result;
			}
			if (oprateType.equalsIgnoreCase(ADD_CALENDAR)
					|| oprateType.equalsIgnoreCase(DELETE_CALENDAR)) {
				if (date.isEmpty() || time.isEmpty() || title.isEmpty()) {
					callbackContext
							.error("[from calendaralert plugin] args cannot null\u951b\ufffd");
					return result;
				}
			}

			// 中转Activity，用于跳转源Activity
			Intent intent = new Intent(cordova.getActivity().getBaseContext(),
					CalendarAlertActivity.class);
			// 参数传递
			Bundle extras = new Bundle();
			extras.putString("oprateType", oprateType);
			extras.putString("date", date);
			extras.putString("time", time);
			extras.putString("title", title);
			// 设置传递参数bundle
			intent.putExtras(extras);
			// 开启Activity
			cordova.startActivityForResult(this, intent,
					REQUEST_CODE_CALENDARALERT);
		}
		// Returns true once the activity has started, and also for any other action name, which
		// gets no callback.
		return true;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("requestCode --> " + requestCode);
		System.out.println("resultCode --> " + resultCode);
		System.out.println("data --> " + intent);
		// 设置闹钟成功后返回码1
		if (requestCode == REQUEST_CODE_CALENDARALERT
				&& resultCode == CALENDARALERT_RESULT_OK) {
			if (intent != null) {
				String msg = intent.getStringExtra("msg");
				Log.d(LOG_TAG, msg);
				if (msg.equalsIgnoreCase("\u93cc\u30e8\ue1d7\u93c3\u30e5\u5dfb\u93b4\u612c\u59db")) {
					callbackContext.success(intent.getStringExtra("titleInfo"));
				} else {
					callbackContext.success(msg);
				}
			} else {
				callbackContext.success("success!");
			}

		}
		// 无权限返回码-1
		else if (requestCode == REQUEST_CODE_CALENDARALERT
				&& resultCode == CALENDARALERT_RESULT_FAIL_NO_PERMISSION) {
			if (intent != null) {
				String msg = intent.getStringExtra("msg");
				Log.d(LOG_TAG, msg);

				callbackContext.error(msg);
			}
		} else {
			// Any other request or result code, such as a cancelled activity's 0, gets an empty
			// error.
			callbackContext.error("");
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
