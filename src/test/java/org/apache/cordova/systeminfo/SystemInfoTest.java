/*
 * Tests the SystemInfo Cordova plugin through the plugin manager of a Robolectric-built Demo
 * activity. Each test first sets the device state it needs on Robolectric shadows: wifi info,
 * locale, screen qualifiers, external storage stats, telephony ids and the Android id. It then
 * runs a plugin action through call and checks the one PluginResult that comes back. Several cases
 * run one after another in a single test, so later steps depend on the shadow state that earlier
 * steps left behind.
 */
package org.apache.cordova.systeminfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyrorel.demo.Demo;
import com.cyrorel.demo.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
	private Demo demo;

	@Before
	public void setUp() {
		// setup() takes the activity through its start-up lifecycle before each test, so
		// Demo.webView and its plugin manager exist when call runs.
		demo = Robolectric.buildActivity(Demo.class).setup().get();
	}

	/**
	 * Sends the action with an empty argument array and captures results through an overridden
	 * sendPluginResult. Requiring exactly one result means a plugin that answers later, or more
	 * than once, fails here instead of returning a stale value.
	 */
	private PluginResult call(String action) throws Exception {
		List<PluginResult> results = new ArrayList<>();
		CallbackContext cb = new CallbackContext("sys", Demo.webView) {
			@Override
			public void sendPluginResult(PluginResult r) {
				results.add(r);
			}
		};
		Demo.webView.getPluginManager().getPlugin("SystemInfo").execute(action, new JSONArray(), cb);
		assertEquals(1, results.size());
		return results.get(0);
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-mdpi")
	public void deviceQueriesAnswerTheDevicesValues() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:12:34:56");
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
		shadowOf((WifiManager) demo.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// WifiInfo packs the address low byte first
		assertEquals("[\"02:00:00:12:34:56\",\"" + ((5 << 24) | (1 << 16) | (168 << 8) | 192) + "\"]",
				call("getAdressInfo").getMessage());
		assertEquals("1.0.0", call("getClientVersion").getStrMessage());
		// The default locale is JVM-wide, so the finally block restores it even if the assertion
		// fails. Otherwise FRANCE would leak into later tests.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			assertEquals("fr", call("getLocalLanguage").getStrMessage());
		} finally {
			Locale.setDefault(before);
		}
		// The mdpi qualifier makes one dp one pixel, so the 400x700 dp screen is expected as
		// [400,700].
		assertEquals("[400,700]", call("getScreenWidth").getMessage());
	}

	@Test
	public void checkFreeSpaceWantsACardWithMoreThan20MB() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 20 MiB expressed in StatFs blocks. Registering mb20 + 1 free and available blocks puts
		// the card one block over the limit, and mb20 puts it exactly on it, so the test pins the
		// check as strictly more than 20 MiB.
		int mb20 = 20 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, mb20 + 1, mb20 + 1);
		assertEquals(PluginResult.Status.OK.ordinal(), call("checkFreeSpace").getStatus());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, mb20, mb20);
		PluginResult full = call("checkFreeSpace");
		assertEquals(PluginResult.Status.ERROR.ordinal(), full.getStatus());
		assertEquals(demo.getString(R.string.no_free_space_alert), full.getStrMessage());
		// Removing the card after stats were registered shows that the mounted-state check decides
		// first and yields its own alert text.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PluginResult noCard = call("checkFreeSpace");
		assertEquals(PluginResult.Status.ERROR.ordinal(), noCard.getStatus());
		assertEquals(demo.getString(R.string.no_sdcard_alert), noCard.getStrMessage());
	}

	@Test
	public void uniqueIdIsBuiltFromAndroidIdImeiAndSimSerial() throws Exception {
		Context app = demo.getApplicationContext();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimSerialNumber("89860318640220133897");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Rebuilds the expected UUID the same way: the Android id hash is the most significant
		// half, and the IMEI hash shifted into the upper 32 bits of the least significant half is
		// OR'd with the SIM serial hash.
		long low = ((long) "356938035643809".hashCode() << 32) | "89860318640220133897".hashCode();
		assertEquals(new UUID("9774d56d682e549c".hashCode(), low).toString(), call("getUniqueId").getStrMessage());
		// With a null device id, the expected least significant half is just the SIM serial hash
		// widened to a long.
		shadowOf(tm).setDeviceId(null); // no telephony id: the SIM serial alone
		assertEquals(new UUID("9774d56d682e549c".hashCode(), "89860318640220133897".hashCode()).toString(),
				call("getUniqueId").getStrMessage());
	}
}
