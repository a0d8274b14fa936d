/*
 * Handles JPush-related JavaScript actions: posting a local notification, setting the launcher
 * badge count, registering alias and tags, and clearing notifications. execute dispatches on the
 * action name and turns any thrown exception into a false return. createNotification posts the
 * notification and, when a task of a fixed package is found running, also calls a JavaScript
 * function in the WebView with the message. Alias and tag requests go through JPushInterface, and
 * their results all land in one shared callback that only logs them.
 */
package com.neusoft.plugins.jpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.neusoft.plugins.shortcutbadger.ShortcutBadger;
import com.cyrorel.demo.Demo;
import com.cyrorel.demo.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class JpushPlugin  extends CordovaPlugin {
	
	protected static final String LOG_TAG = "JpushPlugin";
	CallbackContext mCallbackContext;
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
		boolean result = false;	
		
		try
		 {
			 // The message is at index 0 and the title at index 1; an empty message returns false
			 // before anything is posted.
			 if ("sendNotifacation".equals(action))
			 {
				 String pageName = data.getString(0);	

				 if(pageName == null || pageName.equalsIgnoreCase(""))
				 {
					 return false;
				 }			
				 createNotification(this.cordova.getActivity().getApplicationContext(), data.getString(0), data.getString(1));				 
			 }
			 else if("setNotificationBadge".equals(action))
			 {
				String num = data.getString(0);
				// A non-numeric count makes parseInt throw, which the catch below turns into a
				// false return.
				ShortcutBadger.with(this.cordova.getActivity().getBaseContext()).count(Integer.parseInt(num));
			 }
			 else if("setNotificationAliaAndTag".equals(action))
			 {	
				 Set<String> tagSet = new HashSet<String>();
				 // Index 0 is the alias and index 1 the only tag sent.
				 tagSet.add(data.getString(1));
				 setAliaAndTag( this.cordova.getActivity().getApplicationContext(), data.getString(0), tagSet);
			 }
			 else if("setTags".equals(action))
			 {		
				 String param = data.getString(0);
				 if(param.length() > 0)
				 {
					 Set<String> tagSet = new HashSet<String>();
					 // Comma-separated input becomes a set, so "a,b,a" registers tags a and b; an
					 // empty string skips the call yet still returns true.
					 String [] strs = param.split(",");
					 for(int i = 0; i < strs.length; i++)
					 {
						 tagSet.add(strs[i]);
					 }
					 setTags( this.cordova.getActivity().getApplicationContext(), tagSet);
				 }
			 }
			 else if("clearAllNotifications".equals(action))
			 {		
				 NotificationManager nm = (NotificationManager) this.cordova.getActivity().getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE);
				 nm.cancelAll();
			 }
			 // Reached once whichever branch ran, or none, finishes without throwing; any
			 // exception skips it and the result stays false.
			 result = true;		 
		 }
		 catch(Exception e)
		 {

		 }	

		 return result;	
	}
	
	public void createNotification(Context context,String message,String title)
	   {
		    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification notification = null;
	        
	        notification = new Notification(R.drawable.icon,title,System.currentTimeMillis());	        
			
	        PendingIntent contentIntent=null;
	        int notifyId = 0;
	        int badgenum = 0;
	        
	        if (message != null) 
	        {	        	
	        	// Both counters are fixed at 0, so this block always builds the tap intent, and
	        	// every notification uses id 0, replacing the previous one.
	        	if(notifyId == 0 || badgenum == 0)
	        	{
				    // Tapping reopens Demo with the message and title as extras;
				    // FLAG_CANCEL_CURRENT with request code 0 replaces an older pending intent so
				    // the newest extras are delivered.
				    Intent notificationIntent = new Intent(context,Demo.class);
				    notificationIntent.setAction("myreceiver");
				    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        	
		        	Log.e("nan", message);
		            notificationIntent.putExtra("message", message);
		            notificationIntent.putExtra("title", title);
		           
		            // 点击通知后打开 Demo 页面
		            contentIntent= PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	        	}	        

	        	// The shown text is the title with an empty content line; the message itself
	        	// travels only in the intent extras.
	        	notification.tickerText = title;	           
	        	// 设置通知的标题、内容和点击后跳转的intent
	            notification.setLatestEventInfo(context, title,"", contentIntent);	    
	            // 再次设置图标
	            notification.icon=R.drawable.icon;	            
	            notification.defaults |= Notification.DEFAULT_SOUND;    // 调用系统默认声音
	            
	            // 点击后自动清除
	            notification.flags = Notification.FLAG_AUTO_CANCEL; 
	            
	            notificationManager.notify(notifyId, notification);
	            
				//判断是否为GoPure app
				boolean isGoPureActive = isRunningApp(context, "com.philips.gopure3");
				
				Log.e("nan", "isGoPureActive: " + isGoPureActive);
				
				if (isGoPureActive) {
					// JSONObject.quote escapes the message into a quoted JavaScript string literal
					// before it is spliced into the call.
					final String commendJsMethod = "javascript:requirejs(['mainApp'] , function(){window.isGetActiveNotification( "
						+ JSONObject.quote(message) + " )})";
					
					// loadUrl on the WebView must run on the UI thread, hence runOnUiThread.
					cordova.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							webView.loadUrl(commendJsMethod);
						}
					});	
				}
	        }	        
	        
	   }	
	
	public static boolean isRunningApp(Context context,String packageName){

		boolean isAppRunning = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Up to 100 running tasks are scanned, and the result is true only when a task's top and
		// base activities both belong to the package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

		for (ActivityManager.RunningTaskInfo info : list) {
			
			if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
				isAppRunning = true;
			 break;
			}

		}
		
		return isAppRunning;
	}
	    
	public void setAliaAndTag(Context context, String aliaName, Set<String> tagName)
	{	
		JPushInterface.setAliasAndTags(context,aliaName, tagName, mTagsCallback);
	}
	
	public void setTags(Context context, Set<String> tags)
	{
		JPushInterface.setTags(context,tags, mTagsCallback);
	}
	
	
	/**
	 * Both JPush calls share this callback: code 0 logs success, 6002 logs a timeout and any other
	 * code logs an error; nothing is returned to JavaScript.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i("nan", logs);
                break;
                
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i("nan", logs);
                
                break;
            
            default:
                logs = "Failed with errorCode = " + code;
                Log.e("nan", logs);
            }
            
        }
        
    };
}
