/*
 * Cordova plugin that turns two JavaScript actions into launches of payment activities, passing
 * the first argument as order info and the second as callback URL in the intent extras. The
 * callback context goes into the target activity's static field so that activity can answer
 * JavaScript once payment and the server call finish.
 */
package com.alipay.demo.cordova;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.originalDemo.PayDemoActivity;
import com.alipay.originalDemo.PayForBuyOneCardOnlineActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Starts the Alipay payment activities when called from JavaScript.
 */
public class ShowMessagePlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before the action is checked, so PayDemoActivity's static context is replaced on
        // every call, including card and unknown actions.
        PayDemoActivity.callbackContext = callbackContext;
        if (action.equals("callAndroidAliPay")) {
            String request = args.getString(0);
            String callbackUrl = args.getString(1);
            String orderInfo = request;
            Intent intent = new Intent(cordova.getActivity().getBaseContext(), PayDemoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderInfo", orderInfo);
            bundle.putString("callBackUrl", callbackUrl);
            intent.putExtras(bundle);
            cordova.getActivity().startActivity(intent);
        } else if (action.equals("callAndroidAliPayForBuyOneCardOnline")) {
            PayForBuyOneCardOnlineActivity.callbackContext = callbackContext;
            Intent intent = new Intent(cordova.getActivity().getBaseContext(), PayForBuyOneCardOnlineActivity.class);
            intent.putExtra("orderInfo", args.getString(0));
            intent.putExtra("callBackUrl", args.getString(1));
            cordova.getActivity().startActivity(intent);
        } else {
            // Unknown actions fail the JavaScript call, and returning false tells Cordova the
            // action was not handled.
            callbackContext.error("");
            return false;
        }
        return true;
    }
}
