/*
 * Hosts the Cordova web app and connects push notifications, analytics and the back key to page
 * JavaScript. onCreate sets up analytics and JPush, registers MessageReceiver and, when launched
 * with action myreceiver, appends the notification message to launchUrl as a page parameter. Later
 * notifications arrive through onNewIntent and reach window.isGetPushNotification only once
 * isOpenApp is true, which the launch path or onWindowFocusChanged sets. setCostomMsg reduces JSON
 * messages to their first value before either use. The static webView, assigned in onCreate, is
 * what onNewIntent and onKeyDown use to run JavaScript.
 */
package com.cyrorel.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.neusoft.plugins.jpush.ExampleUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class Demo extends CordovaActivity
{
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	private Context mContext;
	/**
	 * Gates JavaScript delivery in onNewIntent; it stays false from creation until the first focus
	 * change, unless the activity was launched from a notification.
	 */
	private boolean isOpenApp=false;
	/**
	 * Static, so it outlives this activity instance; it is null until onCreate assigns appView to
	 * it.
	 */
	public static CordovaWebView webView;

	public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    private MessageReceiver mMessageReceiver;

  
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        super.init();

        mContext = this;

		MobclickAgent.setDebugMode( false );//调试模式
		MobclickAgent.openActivityDurationTrack(false);
		
		MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);


		webView = this.appView;
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
		registerMessageReceiver();  // used for receive msg
        
        //判断是否从通知启动
        if( getIntent().getAction()!=null && getIntent().getAction().equalsIgnoreCase("myreceiver")){
			Bundle extra = getIntent().getExtras();
			// The intent must carry a non-empty message extra, because setCostomMsg reads its
			// first character.
			String getMsg = extra.getString("message");
			getMsg = setCostomMsg(getMsg);
			Log.e("myreceiver", getMsg);
		
			// Clearing the action keeps this same intent from matching the myreceiver check again
			// if it is read later.
			getIntent().setAction("");
			
			// Example: message home gives launchUrl + "?page=home"; the message is appended
			// exactly as it is.
			this.launchUrl = this.launchUrl+"?page="+getMsg;
			isOpenApp = true;
		}
		loadUrl(this.launchUrl);
    }
	
    @Override
    public void onResume() {
        super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so analytics receives matching resume and
		// pause events.
		MobclickAgent.onResume(mContext);

    }
    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

    @Override	//接收自定义消息
    protected void onNewIntent(Intent intent)
    {
        Log.e("nan","onNewIntent"+intent.getAction());
        // setIntent makes getIntent() below return this new intent instead of the one that
        // launched the activity.
        setIntent(intent);
        
        //判断是否从通知启动
        if( getIntent().getAction()!=null && getIntent().getAction().equalsIgnoreCase("myreceiver")){
			Bundle extra = getIntent().getExtras();
			String getMsg = extra.getString("message");
			getMsg = setCostomMsg(getMsg);
			Log.e("myreceiver", getMsg);
			
			getIntent().setAction("");
			
			Log.e("nan","isOpenApp: "+isOpenApp);
			
			// When false, the message is only logged and is not passed to JavaScript.
			if(isOpenApp){//判断APP在后台还是在前台
			    //JS requirejs方式，消息作为转义后的字符串字面量传入
                String commendJsMethod = "javascript:requirejs(['mainApp'] , function(){"
                        + "window.isGetPushNotification( " + JSONObject.quote(getMsg)
                        + " )" + "})";
                // JSONObject.quote escapes and wraps the message, e.g. say "hi" becomes "say
                // \"hi\"", so quotes inside it cannot end the JS string early.
                Log.e("myreceiver", commendJsMethod);
                 webView.loadUrl(commendJsMethod);
			}
		}
		
        super.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){	//获得焦点后视为APP已在前台
		Log.i("notification","\u6434\u65c2\u6564\u935a\ue21a\u59e9\u93cd\u56e7\u7e54\u951b\ufffd"+isOpenApp);
		// Set on every focus change, gained or lost, and super is not called.
		isOpenApp = true;
	}
    
	//监听回退键，交给 JS 处理
	@Override
	public  boolean onKeyDown(int keyCode,KeyEvent event){
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			String getMsg = "backkeydown";
			Log.d("liao"," [native] onKeyDown ");
			
			//JS requirejs方式
            String commendJsMethod = "javascript:requirejs(['mainApp'] , function(){"+
                    "window.backButtonListener( '" + getMsg + "' )" + "})";
            // The back key goes to window.backButtonListener and super.onKeyDown is skipped, so
            // the default back handling does not run; flag stays false.
            webView.loadUrl(commendJsMethod);
		}else{
			flag = super.onKeyDown(keyCode , event);
		}
	    return flag;
	}
	
    public void registerMessageReceiver() {
        // The null check keeps a second call from registering a second receiver.
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            // Priority 1000 places this receiver early among ordered-broadcast receivers for the
            // same action.
            filter.setPriority(1000);
            filter.addAction(MESSAGE_RECEIVED_ACTION);
            registerReceiver(mMessageReceiver, filter);
        }
    }
    
	private String setCostomMsg(String msg){
		// Precondition: msg is non-null and non-empty, since substring(0, 1) throws otherwise.
		Log.e("myreceiver", msg.substring(0, 1));
		
		//JSON 格式的消息只取第一个值
		if(msg.substring(0, 1).equals("{") == true ){
			Log.e("myreceiver","JSON");

			// For JSON text this keeps the first value. Example: {"a":"home","b":"x"} gives home.
			try {
				JSONObject json = new JSONObject(msg);
				// keys().next() takes whichever key the iterator yields first.
				msg = json.getString(json.keys().next());
			} catch (JSONException e) {
				// not JSON after all: the message stays as it came
			}
		}
		return msg;
	}
    
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
			Log.e("nan", "onReceive");
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                // Example: message hi with extras k=v, which ExampleUtil.isEmpty reports as
                // non-empty, builds "message : hi\nextras : k=v\n".
                showMsg.append("message : " + messge+"\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras+"\n");
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }


	@Override
    public void onDestroy() {
       try {
            unregisterReceiver(mMessageReceiver);

        } catch (IllegalArgumentException e) {
            // Only the not-registered case is swallowed; any other IllegalArgumentException
            // propagates, and then super.onDestroy is not reached.
            if (e.getMessage().contains("Receiver not registered")){
                Log.e("demo", "Receiver not registered");
            } else {
                // maybe some other exception,throw up
                throw e;
            }
        }
        super.onDestroy();
    }

}
