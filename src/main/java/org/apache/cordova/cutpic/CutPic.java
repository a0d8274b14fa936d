/*
 * Lets JavaScript crop an image with the system crop activity and get back the path of a PNG copy.
 * execute builds the crop intent from the image URI and aspect ratio in args, keeps the callback
 * and starts the activity. onActivityResult takes the returned bitmap, writes it to a time-named
 * file under external storage and answers with that file's path, or with error(0) on any failure.
 */
package org.apache.cordova.cutpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CutPic extends CordovaPlugin 
{
	private  static final String LOCAL_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/**
	 * Set in execute and answered in onActivityResult; a second execute before the crop returns
	 * replaces it.
	 */
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException 
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		
		this.callbackContext = callbackContext;
		
		// args holds the image URI at 0 and the aspect X and Y at 1 and 2; a missing entry throws
		// JSONException out of execute.
		Uri uri = Uri.parse(args.getString(0));
		Log.d("CutPic", "uri:" + uri);
		
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", args.getInt(1));
		intent.putExtra("aspectY", args.getInt(2));
		
		// Asks for a 104 by 104 result returned inline as the data extra, which onActivityResult
		// reads first.
		intent.putExtra("outputX", 104);
		intent.putExtra("outputY", 104);
		intent.putExtra("return-data", true);
		
		
		// 200 is the request code; onActivityResult does not check it.
		cordova.startActivityForResult(this, intent, 200);
		return true;
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent)
	{
		if (intent != null)
		{
		
			Log.d("CutPic", "resultCode:" + resultCode);
			Bitmap bm = intent.getParcelableExtra("data");
		
			// With no inline bitmap and a result that was not cancelled, falls back to decoding
			// the file at the returned data URI.
			if ((bm == null) && (resultCode != Activity.RESULT_CANCELED))
			{
				bm = BitmapFactory.decodeFile(intent.getData().getPath());  	            	
			}
			
			if (bm == null)
			{
				Log.d("CutPic", "bm is null");
				callbackContext.error(0);
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}
			
			Date date = new Date();
			// Named by the current time in milliseconds, so each crop gets its own file; missing
			// parent folders are created next.
			File myFile = new File(LOCAL_FILE_PATH + "/PICC/CutPic/" + date.getTime() + ".png");
			if (!myFile.getParentFile().exists())
			{
				myFile.getParentFile().mkdirs(); 
			}
	       
			try
			{
				myFile.createNewFile();
				FileOutputStream out = new FileOutputStream(myFile);  
				if(out != null)
				{  
					bm.compress(Bitmap.CompressFormat.PNG, 90, out);  
					out.flush();  
					out.close();
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				callbackContext.error(0);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				callbackContext.error(0);
				return;
			}  
	       		        
			if (myFile.exists())
			{
				Log.d("CutPic", "exists\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12\u951b\ufffd");
			}
			
			// Uri.parse on a scheme-less path gives back the same string, so the callback receives
			// the plain file path.
			callbackContext.success(Uri.parse(myFile.getPath()).toString());
		}
		else
		{
			Log.d("CutPic", "intent is null");
			callbackContext.error(0);
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
