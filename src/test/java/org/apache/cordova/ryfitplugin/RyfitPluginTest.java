/*
 * Exercises RyfitPlugin through Demo's CordovaWebView with Robolectric's Bluetooth shadows,
 * covering adapter state, BLE scanning, connection broadcasts, weighing and the scale utility
 * formulas. The plugin answers some calls through the CallbackContext, kept in last, and pushes
 * others to the page by loading javascript: URLs, which page() reads back. Every call idles the
 * main looper so posted work runs before the checks. start enables BLE and the adapter for each
 * test, and findScale brings the plugin to the state that connectDevice and caculateData need.
 */
package org.apache.cordova.ryfitplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.cyrorel.demo.Demo;
import com.neusoft.plugins.jpush.MyApplication;
import com.raldenex.ryfibluetoothlibrary.entity.GreatHeartRateEntity;
import com.raldenex.ryfibluetoothlibrary.entity.METsEntity;
import com.raldenex.ryfibluetoothlibrary.util.KcalUtil;
import com.raldenex.ryfibluetoothlibrary.util.SportsUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RyfitPluginTest {
	/**
	 * The address the scan reports for the scale; connectDevice and the disconnect broadcast are
	 * checked against it.
	 */
	private static final String MAC = "AA:BB:CC:DD:EE:01";
	private ActivityController<Demo> controller;
	private Demo demo;
	private CordovaWebView appView;
	private BluetoothAdapter adapter;
	private PluginResult last;

	@Before
	public void start() throws Exception {
		controller = Robolectric.buildActivity(Demo.class).setup();
		demo = controller.get();
		// appView is a CordovaActivity field read by reflection; its plugin manager and its view
		// are what these tests talk to.
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		appView = (CordovaWebView) f.get(demo);
		adapter = ((BluetoothManager) demo.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// BLE support and an enabled adapter are the defaults; tests that need otherwise switch
		// them off themselves.
		shadowOf(demo.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter).setEnabled(true);
	}

	private PluginResult call(String action, String args) throws Exception {
		// Reset here so a call that answers nothing returns null rather than the previous answer.
		last = null;
		appView.getPluginManager().getPlugin("RyfitPlugin").execute(action, new JSONArray(args),
				new CallbackContext("cb", appView) {
					@Override
					public void sendPluginResult(PluginResult r) {
						last = r;
					}
				});
		shadowOf(Looper.getMainLooper()).idle();
		return last;
	}

	private String page() {
		// The last URL loaded into the WebView is the latest javascript: call pushed to the page.
		return shadowOf((WebView) appView.getView()).getLastLoadedUrl();
	}

	private void broadcast(Intent intent) {
		demo.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int scaleReceivers() {
		int n = 0;
		for (BroadcastReceiver r : shadowOf(demo.getApplication()).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED))) {
			// Counts only the receivers for adapter state changes whose class name ends in
			// BTBroadcastReceiver.
			n += r.getClass().getName().endsWith("BTBroadcastReceiver") ? 1 : 0;
		}
		return n;
	}

	private void state(int state) {
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}

	/** initBleAda, then a search in which the adapter's scan reports the scale. */
	private void findScale() throws Exception {
		assertEquals("BLE_ON", call("initBleAda", "[]").getStrMessage());
		call("searchDevice", "[]");
		BluetoothDevice scale = adapter.getRemoteDevice(MAC);
		shadowOf(scale).setName("Scale");
		// The single LE scan callback is fired by hand with the scale at RSSI -60 and an empty
		// scan record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(scale, -60, new byte[0]);
		// At 3.9 s the found devices are not yet uploaded; the remaining 100 ms reaches the 4 s
		// mark, where the upload happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertFalse(page(), page().contains("uploadDevice"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void initBleAdaAnswersAndForwardsAdapterChanges() throws Exception {
		shadowOf(demo.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		// Without the BLE feature initBleAda answers NO_BLE; with it and the adapter on, BLE_ON;
		// with the adapter off, BLE_OFF.
		assertEquals("NO_BLE", call("initBleAda", "[]").getStrMessage());
		shadowOf(demo.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		assertEquals("BLE_ON", call("initBleAda", "[]").getStrMessage());

		state(BluetoothAdapter.STATE_OFF);
		// Each adapter state broadcast is forwarded to the page as an uploadConnect call.
		assertEquals("javascript: uploadConnect( 'BLUETOOTH_STATE_OFF' )", page());
		state(BluetoothAdapter.STATE_ON);
		assertEquals("javascript: uploadConnect( 'BLUETOOTH_STATE_ON' )", page());

		shadowOf(adapter).setEnabled(false);
		assertEquals("BLE_OFF", call("initBleAda", "[]").getStrMessage());
		// listen after initBleAda must not register a second receiver.
		call("listen", "[]");
		assertEquals("one listener however often it is asked", 1, scaleReceivers());
		// Destroying the activity unregisters the receiver.
		controller.destroy();
		assertEquals(0, scaleReceivers());
	}

	@Test
	public void searchDeviceUploadsWhatTheScanFoundAfterFourSeconds() throws Exception {
		findScale();
		assertEquals("javascript: uploadDevice( '[{\"deviceName\":\"Scale\",\"deviceID\":\"" + MAC + "\"}]' )", page());
		// The scan is stopped after the upload, so no scan callbacks remain.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void connectDeviceConnectsTheFoundScale() throws Exception {
		findScale();
		assertEquals("CONNECT_OK", call("connectDevice", "[\"" + MAC + "\"]").getStrMessage());

		Intent gone = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// A disconnect from another device is ignored; only the scale's address makes uploadResult
		// report DEVICE_CONNECT_OFF.
		broadcast(gone.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("AA:BB:CC:DD:EE:02")));
		assertFalse("a headset left, not the scale", page().contains("uploadResult"));
		broadcast(gone.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(MAC)));
		assertEquals("javascript: uploadResult( 'DEVICE_CONNECT_OFF' )", page());
	}

	@Test
	public void caculateDataMeasuresInRangeAndRefusesOutOfRange() throws Exception {
		findScale();
		call("connectDevice", "[\"" + MAC + "\"]");
		// stepOn gives _BluetoothOpration a reading of 62.5 before caculateData asks for it.
		MyApplication._BluetoothOpration.stepOn(62.5);
		// The arguments are sex, age and height as strings: 1, 30 and 175.
		PluginResult r = call("caculateData", "[\"1\", \"30\", \"175\"]");
		assertEquals("javascript: uploadWeightResult( '62.5' )", page());
		JSONObject data = new JSONObject(r.getMessage());
		assertEquals(62.5, data.getDouble("weight"), 0);
		// The sum 625 + 1093.75 - 150 + 5 = 1573.75 rounds to 1574.
		assertEquals(1574, data.getInt("BMR")); // 10*62.5 + 6.25*175 - 5*30 + 5
		assertTrue(data.getString("time"), data.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// Heights 99 and 221 and ages 9 and 81 each fall outside the accepted range, so every one
		// answers ERROR with TEST_DATA_ERROR.
		for (String args : new String[] { "[\"1\", \"30\", \"99\"]", "[\"1\", \"30\", \"221\"]",
				"[\"1\", \"9\", \"175\"]", "[\"1\", \"81\", \"175\"]" }) {
			r = call("caculateData", args);
			assertEquals(args, PluginResult.Status.ERROR.ordinal(), r.getStatus());
			assertEquals(RyfitPlugin.TEST_DATA_ERROR, r.getStrMessage());
		}
	}

	@Test
	public void scaleUtilitiesFollowTheirFormulasAndTables() {
		assertEquals(1574, SportsUtil.getRMR(62.5, 175, SportsUtil.SEX_MAN, 30));
		// 1573.75 - 166 = 1407.75, which rounds to 1408.
		assertEquals(1408, SportsUtil.getRMR(62.5, 175, SportsUtil.SEX_WOMEN, 30)); // -161 instead of +5

		GreatHeartRateEntity hr = SportsUtil.getGreatHr(30); // max 190: 60 %, 70 %, 80 %
		assertEquals(114, hr.getReducedFatULimit());
		assertEquals(133, hr.getReducedFatLLimit());
		assertEquals(133, hr.getImproveCardiovascularULimit());
		assertEquals(152, hr.getImproveCardiovascularLLimit());
		hr = SportsUtil.getGreatHr(30, 62); // 62 + 128 x 65 %, 75 %, 85 %, rounded half up
		// 128 is 190 minus the resting rate of 62; e.g. 62 + 83.2 = 145.2 gives 145, and 62 +
		// 108.8 = 170.8 gives 171.
		assertEquals(145, hr.getReducedFatULimit());
		assertEquals(158, hr.getReducedFatLLimit());
		assertEquals(158, hr.getImproveCardiovascularULimit());
		assertEquals(171, hr.getImproveCardiovascularLLimit());

		// Riding at 19 km/h.
		METsEntity m = SportsUtil.getMetsBySport(SportsUtil.SPORTS_RIDING, 19);
		assertEquals(6, m.getMets(), 0);
		assertEquals(25, m.getKjh(), 0);
		assertEquals(5.9, m.getKcalh(), 0);
		m = SportsUtil.getMetsBySport(SportsUtil.SPORTS_WALKING, 4.5);
		assertEquals(3, m.getMets(), 0);
		m = SportsUtil.getMetsBySport(SportsUtil.SPORTS_RUN, 16);
		assertEquals(22.7, m.getMets(), 0);
		assertEquals(95, m.getKjh(), 0);

		assertEquals(5.5, KcalUtil.getKcalBySportType(1, KcalUtil.KCAL_DANCE), 0);
		assertEquals(3.1, KcalUtil.getKcalBySportType(2, KcalUtil.KCAL_DANCE), 0);
		assertEquals(4.5, KcalUtil.getKcalBySportType(3, KcalUtil.KCAL_DANCE), 0);
		assertEquals(10.7, KcalUtil.getKcalBySportType(1, KcalUtil.KCAL_VOLLEYBALL), 0);
		// An unknown sport type answers 0 instead of failing.
		assertEquals(0, KcalUtil.getKcalBySportType(1, 999), 0);
	}
}
