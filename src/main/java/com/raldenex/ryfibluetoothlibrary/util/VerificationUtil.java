/*
 * Registers the host app with a remote service and uploads body measurements to it through a
 * Volley queue. The constructor reads a merchant number and key from the app's manifest meta-data.
 * Unless the pass_verification flag in the ryfit_lib preferences is already set, it posts a check
 * request, and a reply with code 000000 and isOK 1 sets that flag so later instances skip the
 * request. Both requests put a hand-built JSON string, signed with the MD5 hex of platform,
 * merchant number, business code, request time and key, into the single map entry parameter passed
 * to MarsRequest. Failures are only logged.
 */
package com.raldenex.ryfibluetoothlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationUtil {
	private Context mContext;
	private final String URL = "http://open.vendor-api.example/api";
	private String TAG = VerificationUtil.class.getSimpleName();
	private RequestQueue mQueue;

	private String key = "";
	private String number = "";

	/**
	 * The queue must exist before VerificationKeyNumber runs, because an unverified start sends a
	 * request through it immediately.
	 */
	public VerificationUtil(Context context) {
		mContext = context;
		mQueue = Volley.newRequestQueue(mContext);

		VerificationKeyNumber();
	}

	public void VerificationKeyNumber() {
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			this.number = appInfo.metaData.getString("ryfit_business_number");
			// Concatenating an empty string turns a missing key into the text null rather than a
			// null reference.
			this.key = appInfo.metaData.getString("ryfit_key") + "";
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "not ryfit_key or ryfit_business_number");
		}
		// Keeps only the text after the first dash, so ab-123 becomes 123. A number without a dash
		// stays whole because indexOf returns -1.
		number = number.substring(number.indexOf("-") + 1);

		boolean isPass = getPassVerification();
		if (!isPass) {
			requstVerificationKeyNumber();
		}
	}

	// 验证商家key number
	private void requstVerificationKeyNumber() {
		// With no connected network the request is skipped and the flag stays unset, so the check
		// runs again the next time an instance is built.
		if (!VerificationUtil.isNetworkAvailable(mContext)) {
			Log.e(TAG, "not network!");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		String serverCode = "900000";
		String platform = "3";
		// The sign covers only platform, merchant number, business code, time and key, not the
		// content array, and the same time string goes into both requestTime and the sign.
		String time = getRequestTime(null, null);
		String parameter = "{\"platform\":\"" + platform + "\",\"merchantCode\":\"" + number + "\",\"businessCode\":\""
				+ serverCode + "\",\"requestTime\":\"" + time + "\",\"content\":[{\"serKey\":\"" + key + "\"} ]"
				+ ",\"sign\":\"" + encryption(platform + number + serverCode + time + key) + "\"}";
		map.put("parameter", parameter);

		MarsRequest request = new MarsRequest(URL + "/checkMerchant.htm", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object != null) {
						String code = object.getString("code");
						String msg = object.getString("msg");
						// Both code and isOK are read with getString, which throws JSONException
						// when a key is absent. A reply without isOK therefore ends in the catch
						// below.
						if (code != null && code.trim().equals("000000")) {
							String isOK = object.getString("isOK");
							if (isOK != null && isOK.trim().equals("1")) {
								Log.i(TAG, "verification success!");
								savePassVerification();
							} else {
								if (msg != null) {
									Log.e(TAG, msg);
								}
							}
						} else {
							if (msg != null) {
								Log.e(TAG, msg);
							}
						}
					}
				} catch (JSONException e1) {
					Log.e(TAG, "verification data error!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "network error!");
			}
		});

		mQueue.add(request);
		mQueue.start();
	}

	
	//提交测量数据
	public void submitTestData(List<TestDataInfo> testDataInfoList,String height,String openId){
		if (!VerificationUtil.isNetworkAvailable(mContext)) {
			Log.e(TAG, "not network!");
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		String serverCode = "110001";
		String platform = "3";
		String time = getRequestTime(null, null);
		String data = "";
		// Each measurement becomes one JSON object followed by a comma, and height and openId are
		// the same for every entry. The check time loses its spaces, dashes and colons, so only
		// its digits are sent.
		for(TestDataInfo info:testDataInfoList){
			data += "{\"weight\":\""+info.getWeight()+"\",\"height\":\""+height+"\",\"fat\":\""+info.getBf()+"\",\"skinFat\":\""+info.getSfat()+"\",\"offalFat\":\""+info.getInfat() +"\",\"muscle\":\""+info.getMuscle()+"\",\"metabolism\":\""+
		info.getBmr()+ "\",\"water\":\""+info.getWatrer()+"\",\"bone\":\""+info.getBone()+ "\",\"bodyAge\":\""+info.getBodyage()+"\",\"checkTime\":\""+info.getTime().replace(" ", "").replace("-", "").replace(":", "")+"\""+",\"openId\":\""+openId+"\"},";
		}
		// Strips the comma after the last object. An empty list leaves data empty, so content is
		// sent as an empty array.
		if(data.length()>2){
			data = data.substring(0, data.length()-1);
		}
		
		String parameter = "{\"platform\":\"" + platform + "\",\"merchantCode\":\"" + number + "\",\"businessCode\":\""
				+ serverCode + "\",\"requestTime\":\"" + time + "\",\"content\": [" + data + "]"
				+ ",\"sign\":\"" + encryption(platform + number + serverCode + time + key) + "\"}";
		map.put("parameter", parameter);
		
		MarsRequest request = new MarsRequest(URL+"/bodyScale/submit_data.htm", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "submit success!");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "network error!");
			}
		});
		
		mQueue.add(request);	
		mQueue.start();
	}
	
	/**
	 * commit writes the flag synchronously, and this is the only place in the class that sets it
	 * to true.
	 */
	private void savePassVerification() {
		SharedPreferences share = mContext.getSharedPreferences("ryfit_lib", Context.MODE_PRIVATE);
		share.edit().putBoolean("pass_verification", true).commit();
	}

	private boolean getPassVerification() {
		SharedPreferences share = mContext.getSharedPreferences("ryfit_lib", Context.MODE_PRIVATE);
		return share.getBoolean("pass_verification", false);
	}
	
	/**
	 * Reads the same flag statically, for callers that hold only a Context.
	 */
	public static boolean getPassVerification(Context context) {
		SharedPreferences share = context.getSharedPreferences("ryfit_lib", Context.MODE_PRIVATE);
		return share.getBoolean("pass_verification", false);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true as soon as any network reports CONNECTED. A null manager or
					// null list gives false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 将时间戳转为字符串,当为空时候获取当前系统的时间
	 */
	public String getRequestTime(String time, String format) {
		// A null time means the current moment, in milliseconds since the epoch.
		if (time == null) {
			time = String.valueOf(System.currentTimeMillis());
		}

		if (format == null || format.equals("")) {
			format = "yyyyMMddHHmmss";
		}

		// A 10-digit value is treated as seconds and padded with three zeros to milliseconds
		// before Date uses it. A non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		if (time.length() == 10) {
			time = time + "000";
		}

		// SimpleDateFormat uses the device's default time zone, so the same instant formats
		// differently on devices set to different zones.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long lcc_time = Long.valueOf(time);
		String re_StrTime = sdf.format(new Date(lcc_time));
		return re_StrTime;
	}

	public static String encryption(String plain) {
		String re_md5 = new String();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, which affects the digest of any
			// non-ASCII text in the number or key.
			md.update(plain.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so negative values get 256 added to reach the range 0 to
				// 255. Values below 16 get a leading zero so each byte yields two hex digits: -1
				// gives ff and 10 gives 0a, for 32 characters in all.
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			re_md5 = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// If MD5 is unavailable, the method returns the empty string created above.
		return re_md5;
	}
}
