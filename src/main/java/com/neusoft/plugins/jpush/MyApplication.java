/*
 * At process start, creates a BluetoothOpration held in a public static field for app-wide access,
 * then initializes JPush with debug logging on.
 */
package com.neusoft.plugins.jpush;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.raldenex.ryfibluetoothlibrary.BluetoothOpration;

public class MyApplication  extends Application {
	private static final String TAG = "JPush";
	
	 public static BluetoothOpration _BluetoothOpration;
	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		
		_BluetoothOpration = new BluetoothOpration(this);
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}
}
