/*
 * Bridges a Cordova call to WXEntryActivity: execute stores the action, arguments and callback in
 * that activity's static fields, then starts it with the extra isSendToWX set to true.
 */
package com.neusoft.plugins.weChat.weixin;

import android.content.Intent;

import com.cyrorel.demo.wxapi.WXEntryActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**********************************************
 *  微信功能插件类        		  *
 **********************************************/
public class WeixinPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Fields are written before startActivity so the new activity can read them; a second call
		// before it runs overwrites them.
		WXEntryActivity.action = action;
		WXEntryActivity.callbackContext = callbackContext;
		WXEntryActivity.args = args;
		
		Intent it = new Intent(cordova.getActivity().getBaseContext(), WXEntryActivity.class);
		it.putExtra("isSendToWX", true);
		
		cordova.getActivity().startActivity(it);
		// Returns true for every action.
		return true;
   }
}
