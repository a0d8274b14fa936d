/*
 * Decodes a Base64 image string sent from the web side, re-encodes it as JPEG at falling quality
 * until it is under about 60 KB, and writes the result as a .png file in a "down" folder on
 * external storage. execute builds the target path from the second argument and rejects any path
 * that resolves outside that folder. It then hands off to writeFile, which chains decode,
 * getBitmapFromByte and compressImage and reports the saved path through the callback stored in
 * execute. Any exception along the way makes execute return false without calling the callback.
 */
package org.apache.cordova.savepage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 保存图片插件
 * 
 */
public class SavePage extends CordovaPlugin {
	// 日志TAG
	protected static final String LOG_TAG = "SavePage";

	// 图片格式类型
	private static final String localFileType = ".png";

	// 路径
	private static final String local_file = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/down/";
	/**
	 * Static, so every instance shares it, and each savePage call overwrites it.
	 */
	private static String mylocalFile = "";

	// 回调Context
	private CallbackContext callbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		// Starts true, so an unknown action also returns true and gets no callback.
		boolean result = true;

		try {
			this.callbackContext = callbackContext;
			// 保存页面截图
			if (action.equals("savePage")) {
				String pageData = args.getString(0);// 图片的base64编码

				String shareType = args.getString(1);// 用作文件名

				File myFile = new File(local_file);
				if (!myFile.exists()) {
					myFile.mkdirs();
				}
				mylocalFile = myFile.getAbsolutePath() + "/";
				String localPath = mylocalFile + shareType + localFileType;
				// Canonical paths resolve ".." segments, so a name like "../x" points outside the
				// folder; execute then returns false without answering the callback.
				if (!isInsideFolder(myFile, new File(localPath))) {
					return false;
				}

				writeFile(pageData, localPath);// 保存图片到本地

			}

		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	private static boolean isInsideFolder(File folder, File target)
			throws IOException {
		// The trailing separator stops a sibling folder such as ".../downloads" from matching
		// ".../down".
		String folderPath = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(folderPath);
	}

	/*
	 * 
	 * 解码并压缩图片后保存到本地
	 */
	public void writeFile(String data, String localPath) throws IOException {

		File myFile = new File(localPath);
		// 解码
		byte[] bytes = decode(data);

		// 将字节转换为Bitmap
		Bitmap bitmap = getBitmapFromByte(bytes);

		Bitmap compressBitMap = compressImage(bitmap);// 压缩图片

		// An earlier file with the same name is replaced.
		if (myFile.exists()) {
			myFile.delete();
		}
		Log.e(LOG_TAG, "filepath=" + myFile.getPath());
		try {
			myFile.createNewFile();
			FileOutputStream out = new FileOutputStream(myFile);
			// PNG is lossless, so the quality of 50 is ignored; the file holds compressImage's
			// JPEG-degraded pixels stored as PNG.
			if (out != null) {
				// 将图片压缩到流中
				compressBitMap.compress(Bitmap.CompressFormat.PNG, 50, out);
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw e1;
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
		Log.e(LOG_TAG, "filesuccess");
		callbackContext.success(myFile.getPath());

	}

	/**
	 * base64解码
	 * 
	 * @param base64String
	 * @return 返回解码后的字节数组
	 */
	public static byte[] decode(String base64String) {
		byte[] bytes = null;
		try {
			// Java always supports UTF-8, so the catch does not run in practice and bytes is
			// non-null here.
			bytes = Base64.decodeBase64(base64String.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {

		}
		return bytes;
	}

	/**
	 * 获取SD卡的根路径位置
	 * 
	 * @return SD根目录
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir.toString();
	}

	/**
	 * 将字节转换为Bitmap
	 */
	public Bitmap getBitmapFromByte(byte[] temp) {

		// A null input, or bytes BitmapFactory cannot read, gives null; compressImage then throws
		// on it and execute returns false.
		if (temp != null) {

			Bitmap bitmap = BitmapFactory
					.decodeByteArray(temp, 0, temp.length);
			return bitmap;

		} else {
			return null;
		}
	}

	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		image.compress(Bitmap.CompressFormat.PNG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

		int quality = 100;

		// Integer division means the loop runs while the output is at least 61*1024 = 62464 bytes.
		// Quality steps through 100, 90, ... 0; after quality 0 it becomes -10, and the loop stops
		// with the quality-0 JPEG even if that is still over the limit.
		while (baos.toByteArray().length / 1024 > 60 && quality >= 0) { // 循环判断如果压缩后图片是否大于60kb,大于继续压缩

			baos.reset();// 重置baos即清空baos

			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中

			quality -= 10;// 每次都减少10

		}

		// Decoding back to a Bitmap keeps the JPEG artifacts but not the byte size, because
		// writeFile encodes the image again.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;

	}

}
