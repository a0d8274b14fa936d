package com.cyrorel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.plugins.jpush.MyApplication;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher would and prints the page it loaded and the plugin services. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertNotNull(MyApplication._BluetoothOpration);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Demo.class.getName(), launch.getComponent().getClassName());
		Demo demo = Robolectric.buildActivity(Demo.class, launch).setup().get();

		String url = shadowOf((WebView) Demo.webView.getView()).getLastLoadedUrl();
		assertEquals("https://localhost/index.html", url);
		try (InputStream page = demo.getAssets().open("www/index.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("define('mainApp'"));
		}

		// pluginEntries is not public in CordovaActivity, so it is read by reflection; the cast
		// below is unchecked.
		Field entries = CordovaActivity.class.getDeclaredField("pluginEntries");
		entries.setAccessible(true);
		List<String> services = new ArrayList<String>();
		for (PluginEntry entry : (List<PluginEntry>) entries.get(demo)) {
			services.add(entry.service);
		}
		System.out.println("Loaded page: " + url);
		System.out.println("Plugin services (" + services.size() + "): " + services);
		for (String service : services) {
			// getPlugin creates a plugin on first request, so a service that yields no plugin
			// fails here with its name as the message.
			assertNotNull(service, Demo.webView.getPluginManager().getPlugin(service));
		}
		// containsAll requires these eleven services but allows others.
		assertTrue(services.containsAll(Arrays.asList("ShowMessagePlugin", "WeixinPlugin", "JpushPlugin",
				"NewWebviewPlugin", "ScanPhotoPlugin", "CutPic", "RyfitPlugin", "SavePage", "SetCalendarPlugin",
				"SystemInfo", "UploadMessage")));
	}
}
