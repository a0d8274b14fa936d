/*
 * Uploads an image file named by the "imgPath" extra to a fixed HTTP endpoint. On creation it
 * starts a thread that reads the whole file, Base64-encodes it and posts it as the form field
 * "fileStream", URL-encoded as UTF-8. The thread reads the response status and then shuts down the
 * client's connection manager. The activity sets no result and does not finish on its own.
 */
package com.neusoft.cordovaPlugins;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ScanPhotoByServiceActivity extends Activity{
	
	public static CallbackContext callbackContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects network calls on the main thread, so all of the work runs on a new
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String imgPath = getIntent().getExtras().getString("imgPath");
			    HttpClient httpClient = new DefaultHttpClient();
			    try {
			    	String url = "http://203.0.113.10:80/service/login.action";
			    	HttpPost httpPost = new HttpPost(url);
			    	
			    	File file = new File(imgPath);				    	
			    	InputStream in=new FileInputStream(file);		     
			    	// The buffer is sized from available() and filled by a single read.
			    	byte[] data=new byte[in.available()];		     
			    	in.read(data);		     
			    	in.close();		     
			    	BASE64Encoder encoder = new BASE64Encoder();		     
			    	String img = encoder.encode(data);
			    			    	
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("fileStream", img));
					// Form encoding percent-escapes the Base64 characters +, / and =, so the
					// server has to URL-decode before Base64-decoding.
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					httpPost.setEntity(entity);
					
					HttpResponse httpResponse = httpClient.execute(httpPost);
					
					httpResponse.getStatusLine().getStatusCode();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// Runs after success or failure to release the connections; any exception
						// during shutdown is ignored.
						httpClient.getConnectionManager().shutdown();
					} catch (Exception ignore) {					
					}
				}				
			}
		}).start();
		
	}
	
	
	
}
