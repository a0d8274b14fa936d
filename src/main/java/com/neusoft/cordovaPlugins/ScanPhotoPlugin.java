/*
 * Bridges three JavaScript actions to native code: two start the album or camera activity, and the
 * third uploads an image in the background. Before dispatching, execute stores the caller's
 * CallbackContext in static fields of the three activity classes, so each call overwrites the
 * context an earlier call left there. The upload path shrinks the file with compressImgToBase64,
 * posts it as a form field and answers JavaScript with a JSON object holding a status code, the
 * response body and a message.
 */
package com.neusoft.cordovaPlugins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cordova相关拍照和识别插件
 *
 */
public class ScanPhotoPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray data,
			final CallbackContext callbackContext) throws JSONException {
		// These are set before the action check, so even an unknown action replaces the contexts
		// stored by an earlier call.
		ScanPhotoFromAlbumActivity.callbackContext = callbackContext;
		ScanPhotoFromCameraActivity.callbackContext = callbackContext;
		ScanPhotoByServiceActivity.callbackContext = callbackContext;
		if (action.equals("callAlbum")) {
			Intent intent = new Intent(cordova.getActivity()
					.getBaseContext(), ScanPhotoFromAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("callAlbumParam", "callAlbumParam");
			intent.putExtras(bundle);
			cordova.getActivity().startActivity(intent);
		} else if (action.equals("callCamera")) {
			Intent intent = new Intent(cordova.getActivity()
					.getBaseContext(), ScanPhotoFromCameraActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("callCameraParam", "callCameraParam");
			intent.putExtras(bundle);
			cordova.getActivity().startActivity(intent);
		} else if (action.equals("callScanTest")) {
			// Index 0 is the local image path and index 1 the URL to post to; a missing index
			// throws JSONException out of execute.
			final String imgPath = data.getString(0);// 要上传的图片路径
			final String callBackUrl = data.getString(1);// 上传的目标地址
			// Network I/O runs on a new thread so execute returns true at once; the result arrives
			// later through callbackContext.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					String code = "";
					String result = "";
					JSONObject returnObj = null;
					try {
						HttpPost post = new HttpPost(callBackUrl);
						File imgfile = new File(imgPath);
						String base64filePath = compressImgToBase64(imgPath);// 将图片压缩并转为Base64字符串
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("fileStream",
								base64filePath));
						HttpEntity entity = new UrlEncodedFormEntity(params,
								"UTF-8");
						post.setEntity(entity);
						HttpResponse response = client.execute(post);
						int responseCode = response.getStatusLine()
								.getStatusCode();
						// Codes sent to JavaScript are "100" with the body when the status is 200,
						// "200" for any other status, and "300" when parsing or I/O fails.
						if (responseCode == 200) {
							code = "100";
							HttpEntity ent = response.getEntity();
							result = EntityUtils.toString(ent);
						} else {
							code = "200";
						}
					} catch (ParseException e) {
						code = "300";
						e.printStackTrace();
					} catch (IOException e) {
						code = "300";
						e.printStackTrace();
					} finally {
						// Every outcome that reaches this point is reported through success, so
						// callers must read the code field; msg is the same text in all cases.
						try {
							client.getConnectionManager().shutdown();
							returnObj = new JSONObject();
							returnObj.put("code", code);
							returnObj.put("result", result);
							returnObj.put("msg", "scan photo success");
							callbackContext.success(returnObj);
						} catch (Exception e) {
							System.out.println("cordova call back error");
						}
					}
				}
			}).start();
		} else {
			return false;
		}

		return true;
	}
	/**
	 * 将图片按比例压缩后转为Base64字符串
	 */
	private String compressImgToBase64(String imgpath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imgpath, newOpts);
		newOpts.inJustDecodeBounds = false;
		float w = newOpts.outWidth;
		float h = newOpts.outHeight;
		float hh = 1024f;// 这里设置高度为1024f
		float ww = 1024f;// 这里设置宽度为1024f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		float be = 1;// be=1表示不缩放
		// Images under 1024 on either side keep factor 1; otherwise the longer side divided by
		// 1024 gives it, so 3000x2000 yields be ≈ 2.93.
		if (w < ww || h < hh) {
			be = 1;
		} else if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = newOpts.outWidth / ww;
		} else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = newOpts.outHeight / hh;
		}
		if (be <= 0)
			be = 1;
		// Only the integer part is used, 2 in that example, so decoding shrinks the image coarsely
		// and createScaledBitmap below sets the exact size.
		newOpts.inSampleSize = (int) be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(imgpath, newOpts);
		// Dividing by the unrounded factor keeps the aspect ratio: 3000x2000 becomes 1024x682.
		int desWidth = (int) (w / be);
		int desHeight = (int) (h / be);
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);
		}

		String bitmapString = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// Quality 100 keeps JPEG loss minimal; if decoding failed the bitmap is null and
				// the method returns null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();// 二进制数据
				bitmapString = Base64.encodeToString(bitmapBytes,
						Base64.DEFAULT);// Base64编码
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmapString;
	}
}
