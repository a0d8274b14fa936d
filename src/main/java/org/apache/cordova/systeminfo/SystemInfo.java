/*
 * Answers device queries from the web side: screen size, Wi-Fi MAC and IP, app version name, free
 * external storage, language and a device-derived identifier; it can also launch a number picker.
 * execute tests the action against each name in turn and calls the matching helper, which replies
 * through the callback stored in execute. Any exception is swallowed, and execute then returns
 * false with no reply; otherwise it returns true, also for unknown actions. getDeviceInfo is a
 * static helper that takes its own Context and does not use the callback.
 */
package org.apache.cordova.systeminfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.cyrorel.demo.R;
import com.cyrorel.demo.androidpicker.PickerActivity;

import java.util.Locale;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SystemInfo extends CordovaPlugin {

	// 日志TAG
	protected static final String LOG_TAG = "SystemInfo";

	// 回调Context
	private CallbackContext callbackContext = null;
	/**
	 * These are kept between calls, so getAdressInfo sends the last known values, or null, when no
	 * Wi-Fi info is available.
	 */
	private String macAddress = null;
	private String ip = null;

	public static final String TAG = "SystemInfo";

	// 网络
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private NumberPicker mNumberPicker;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		boolean result = false;
		try {
			this.callbackContext = callbackContext;
			if (action.equals("getAdressInfo")) {
				getAdressInfo();
			}
			if (action.equals("getClientVersion")) {
				getClientVersion();
			}
			if (action.equals("checkFreeSpace")) {
				checkFreeSpace();
			}
			if (action.equals("getLocalLanguage")) {
				getLocalLanguage();
			}
			if (action.equals("getScreenWidth")) {
				getScreenWidth();
			}
			if (action.equals("startpicker")) {
				// Arguments 1 to 3 arrive as strings; a non-numeric one throws
				// NumberFormatException, and execute returns false.
				String pickerType = args.getString(0);
				int min = Integer.parseInt(args.getString(1));
				int mid = Integer.parseInt(args.getString(2));
				int max = Integer.parseInt(args.getString(3));
				String pickerLabel = args.getString(4);
				JSONArray option = args.getJSONArray(5);
				startPicker(callbackContext, pickerType, min, mid, max,
						pickerLabel, option);

			}

			if (action.equals("getUniqueId")) {
				getUniqueId();
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	private void getScreenWidth() {

		JSONArray resultArray = new JSONArray();
		WindowManager wm = (WindowManager) cordova.getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		// The reply is a two-element array, [width, height], in pixels.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		resultArray.put(width);
		resultArray.put(height);

		callbackContext.success(resultArray);
	}

	/**
	 * 获取本机MacAddress IP地址
	 */
	private void getAdressInfo() {
		JSONArray resultArray = new JSONArray();
		WifiManager wifiMgr = (WifiManager) cordova.getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());

		if (null != info) {
			macAddress = info.getMacAddress();
			// This is the IPv4 address as a signed int written in decimal, not in dotted form.
			ip = Integer.toString(info.getIpAddress());
		}

		resultArray.put(macAddress);
		resultArray.put(ip);

		callbackContext.success(resultArray);
	}

	/**
	 * 获取本地程序版本
	 */
	private void getClientVersion() {
		Context context = cordova.getActivity().getApplicationContext();
		String cv = getClientVersion(context);
		callbackContext.success(cv);
	}

	/**
	 * 获取本地程序版本号，获取失败时返回"0"
	 */
	private static String getClientVersion(Context context) {
		String versionName;
		try {

			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "0";
		}
		return versionName;
	}

	/**
	 * 检查sdcard
	 */
	private void checkFreeSpace() {
		String retMsg;
		if (!checkSDCard()) {
			retMsg = cordova.getActivity().getString(R.string.no_sdcard_alert);
			callbackContext.error(retMsg);
			return;
		}

		// 20 MB is 20,971,520 bytes. Free space must be strictly greater, so exactly 5120 blocks
		// of 4096 bytes gets the no-free-space error.
		long size = 1024 * 1024 * 20;
		if (getSDFreeSpace() > size) {
			callbackContext.success();
		} else {
			retMsg = cordova.getActivity().getString(
					R.string.no_free_space_alert);
			callbackContext.error(retMsg);
		}
	}

	private boolean checkSDCard() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private long getSDFreeSpace() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.toString());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product cannot overflow int on large storage.
		return availableBlocks * blockSize;
	}

	/**
	 * 获取当前手机的系统语言
	 * 
	 * en 为英文 zh为中文 *
	 */
	private void getLocalLanguage() {
		String lang = Locale.getDefault().getLanguage();
		callbackContext.success(lang);
	}

	/**
	 * Builds a JSON string with "mac" and "device_id". The ID falls back from the telephony device
	 * ID to the MAC, and then to ANDROID_ID, whenever the previous one is null or empty. Any
	 * exception, such as a missing service, gives null.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void startPicker(CallbackContext callbackContext, String type,
			int min, int mid, int max, String label, JSONArray option) {

		// Settings reach PickerActivity through its static fields, not intent extras, and this
		// method sends no reply itself; the passed callbackContext is handed over as well.
		PickerActivity.type = type;
		PickerActivity.min = min;
		PickerActivity.mid = mid;
		PickerActivity.max = max;
		PickerActivity.label = label;
		String[] optionArry = new String[option.length()];
		String name = "";
		try {
			// If reading an entry throws, the loop stops and the remaining slots stay null.
			for (int i = 0; i < option.length(); i++) {
				name = option.getString(i);
				optionArry[i] = name;
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		PickerActivity.option = optionArry;
		PickerActivity.callbackContext = callbackContext;
		Intent intent = new Intent(cordova.getActivity().getBaseContext(),
				PickerActivity.class);
		cordova.getActivity().startActivity(intent);
	}

	private void getUniqueId() {
		Context context = cordova.getActivity().getApplicationContext();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		Log.d(LOG_TAG, "tester=======imei:" + imei);
		String androidId = android.provider.Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d(LOG_TAG, "tester=======androidId:" + androidId);
		String simSerialNumber = tm.getSimSerialNumber();
		Log.d(LOG_TAG, "tester=======simSerialNumber:" + simSerialNumber);
		// 高32位取imei的hash（没有imei时为0），低位合入sim序列号的hash
		long leastSigBits = imei == null ? 0 : (long) imei.hashCode() << 32;
		// An int hash widens with sign extension: a hash of 5 gives 0x0000000000000005, so the
		// UUID text begins "00000000-0000-0005", while a negative hash fills the upper 32 bits
		// with ones.
		long mostSigBits = androidId.hashCode();
		if (simSerialNumber != null) {

			leastSigBits |= simSerialNumber.hashCode();
		}
		// The androidId bits form the first three groups of the UUID string, and the imei and SIM
		// bits form the last two, so the same inputs always give the same ID.
		UUID deviceUuid = new UUID(mostSigBits, leastSigBits);
		String uniqueId = deviceUuid.toString();

		Log.d(LOG_TAG, "tester=======uniqueId:" + uniqueId);

		callbackContext.success(uniqueId);
	}

}
