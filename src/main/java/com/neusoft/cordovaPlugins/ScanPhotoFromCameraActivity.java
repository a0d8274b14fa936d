/*
 * Launches camera capture into a new, uniquely named JPEG under scanPhotoFolder on external
 * storage and reports the outcome as JSON through the static Cordova callbackContext. That field
 * must be set before the activity starts, since onActivityResult calls it unconditionally.
 * onCreate creates the folder and an empty file, keeps the file's path, and starts
 * ACTION_IMAGE_CAPTURE with that file as EXTRA_OUTPUT. When external storage is not mounted, it
 * calls onActivityResult directly with RESULT_CANCELED so the caller still gets a reply.
 */
package com.neusoft.cordovaPlugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanPhotoFromCameraActivity extends Activity {
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 31;
	public static CallbackContext callbackContext;
	String imgPathForReturn = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 运行拍照
		String file_str = Environment.getExternalStorageDirectory().getPath();
		File mars_file = new File(file_str + "/scanPhotoFolder");
		// A random UUID name gives each capture its own file.
		String uuid = UUID.randomUUID().toString();
		String picName = uuid + ".jpg";
		File file_go = new File(file_str + "/scanPhotoFolder/" + picName);

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (!mars_file.exists()) {
				mars_file.mkdirs();
			}
			if (!file_go.exists()) {
				try {
					file_go.createNewFile();
				} catch (IOException e) {

				}
			}
			// Kept in a field because the camera's result intent carries no path when EXTRA_OUTPUT
			// is set.
			this.imgPathForReturn = file_go.toString();
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_go));
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			System.out.println("");
			// requestCode is ignored by onActivityResult, so this direct call simply produces the
			// failure reply.
			onActivityResult(REQUEST_CODE_CAPTURE_CAMEIA, RESULT_CANCELED, null);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		JSONObject jsonObject = new JSONObject();
		JSONObject resultObject = new JSONObject();
		// Only resultCode is checked: RESULT_OK gives code 100 with the saved path, and anything
		// else gives code 200 with an empty path; "uri" and "msg" are always empty.
		if (resultCode == RESULT_OK) {
			try {
				resultObject.put("uri", "");
				resultObject.put("path", imgPathForReturn);
				jsonObject.put("code", 100);
				jsonObject.put("resultData", resultObject);
				jsonObject.put("msg", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				resultObject.put("uri", "");
				resultObject.put("path", "");
				jsonObject.put("code", 200);
				jsonObject.put("resultData", resultObject);
				jsonObject.put("msg", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The reply is sent through success() for both outcomes, so the caller tells them apart by
		// "code".
		callbackContext.success(jsonObject);
		finish();
	}
}
