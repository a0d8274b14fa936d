/*
 * Shows the url extra in a JavaScript-enabled WebView under a title bar set from the title extra,
 * with a back button and an optional close button. Every way out ends in finish, which answers the
 * static callbackContext with success: hardware back with no history, the left button, or the
 * close button.
 */
package com.neusoft.cordovaWebviewPlugins;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrorel.demo.R;

import org.apache.cordova.CallbackContext;

/**
 * 新窗口打开网页：标题栏（返回、标题、关闭）和网页
 */
public class NewWebviewActivity extends Activity {
	public static CallbackContext callbackContext;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_webview_layout);
		Bundle bundle = getIntent().getExtras();

		TextView textTitle = (TextView) findViewById(R.id.texttitle);
		textTitle.setText(bundle.getString("title"));

		webView = (WebView) findViewById(R.id.fullWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString("url"));

		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View btnOff = findViewById(R.id.btn_off);
		// getBoolean gives false when the extra is absent, so the close button stays hidden unless
		// the intent asks for it.
		btnOff.setVisibility(bundle.getBoolean("isShowWebviewClose") ? View.VISIBLE : View.GONE);
		btnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 网页能后退就后退，否则关闭窗口
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		callbackContext.success();
		super.finish();
	}
}
