/*
 * Robolectric checks of how Demo reacts to push notifications and the back key, judged by the last
 * URL loaded into the static Demo.webView. A launch intent carrying a notification opens
 * index.html with a page query taken from its message. For example, "home" gives home,
 * {"a":"home","b":"news"} gives home and {"n":7} gives 7. Once the window has had focus, a
 * notification arriving as a new intent is handed to window.isGetPushNotification through a
 * javascript: URL, with its double quotes escaped.
 */
package com.cyrorel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {

	/**
	 * Builds the intent Demo gets from a notification: action "myreceiver" with the text in the
	 * "message" extra.
	 */
	private static Intent notification(String message) {
		return new Intent(RuntimeEnvironment.getApplication(), Demo.class)
				.setAction("myreceiver").putExtra("message", message);
	}

	private static String lastUrl() {
		return shadowOf((WebView) Demo.webView.getView()).getLastLoadedUrl();
	}

	@Test
	public void launchFromNotificationOpensThePage() {
		Robolectric.buildActivity(Demo.class, notification("home")).setup();
		assertEquals("https://localhost/index.html?page=home", lastUrl());

		Robolectric.buildActivity(Demo.class, notification("{\"a\":\"home\",\"b\":\"news\"}")).setup();
		assertEquals("https://localhost/index.html?page=home", lastUrl());
		Robolectric.buildActivity(Demo.class, notification("{\"n\":7}")).setup();
		assertEquals("https://localhost/index.html?page=7", lastUrl());
	}

	@Test
	public void notificationInFrontReachesThePage() {
		ActivityController<Demo> controller = Robolectric.buildActivity(Demo.class).setup();
		controller.newIntent(notification("early"));
		assertEquals("before the first focus the page is still loading",
				"https://localhost/index.html", lastUrl());

		controller.windowFocusChanged(true);
		controller.newIntent(notification("it's \"new\""));
		assertEquals("javascript:requirejs(['mainApp'] , function(){"
				+ "window.isGetPushNotification( \"it's \\\"new\\\"\" )})", lastUrl());
	}

	@Test
	public void backKeyGoesToThePage() {
		Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
		// onKeyDown returns false for back after telling the page through backButtonListener.
		assertFalse(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:requirejs(['mainApp'] , function(){window.backButtonListener( 'backkeydown' )})",
				lastUrl());
	}
}
