/*
 * Opens the system image picker as soon as it is created and turns the result into a single JSON
 * answer for the static callbackContext, which has to be assigned before this activity starts. The
 * answer always goes through success, with msg empty. A picked image gives code 100 with
 * resultData.uri and resultData.path. Anything else gives code 200 with both strings empty, so the
 * page tells the outcomes apart by code.
 */
package com.neusoft.cordovaPlugins;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanPhotoFromAlbumActivity extends Activity {
	private static final int REQUEST_CODE_PICK_IMAGE = 30;
	public static CallbackContext callbackContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 从相册选择图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		JSONObject jsonObject = new JSONObject();
		JSONObject resultObject = new JSONObject();
		try {
			// A cancel can still bring an Intent whose getData is null, and that also takes the
			// code 200 branch.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				Uri uri = data.getData();
				resultObject.put("uri", uri.toString());
				resultObject.put("path", getPath(uri));
				jsonObject.put("code", 100);
			} else {
				resultObject.put("uri", "");
				resultObject.put("path", "");
				jsonObject.put("code", 200);
			}
			jsonObject.put("resultData", resultObject);
			jsonObject.put("msg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(jsonObject);
		finish();
	}

	// file:的uri直接取路径，content:的uri从媒体库查DATA列
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = "";
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
