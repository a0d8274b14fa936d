/*
 * Opens NewWebviewActivity with a title, URL and close-button flag taken from the JavaScript
 * arguments, after storing the callback context in that activity's static field.
 */
package com.neusoft.cordovaWebviewPlugins;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NewWebviewPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		// Assigned before the action check, so any call, even one with an unknown action, replaces
		// the stored context.
		NewWebviewActivity.callbackContext = callbackContext;
		if (action.equals("newWebview")) {
			Intent intent = new Intent(cordova.getActivity().getBaseContext(),
					NewWebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", data.getString(0));
			bundle.putString("url", data.getString(1));
			//是否显示返回和关闭按钮,默认，全部显示
			boolean isShowWebviewClose = true;
			// The third argument is optional: when it is absent or not a boolean, the flag falls
			// back to true.
			try{
				isShowWebviewClose = data.getBoolean(2);
			}catch(Exception e){
				isShowWebviewClose = true;
			}
			bundle.putBoolean("isShowWebviewClose", isShowWebviewClose);
			intent.putExtras(bundle);
			cordova.getActivity().startActivity(intent);
		} else {
			return false;
		}
		return true;
	}
}
