/*
 * Calls JpushPlugin, ShowMessagePlugin and WeixinPlugin through the plugin manager as the page
 * would, and checks what they do: notifications, badge broadcasts, stored alias and tags, pay
 * activities and the answers sent back. Page records the last PluginResult, and await idles the
 * main looper and sleeps until that result is set. runStarted turns each intent recorded on an
 * activity's shadow into a built activity, so each chain can be followed step by step: plugin,
 * then pay activity, then the local BusinessServer, then the answer. PayTask.setNextAnswer primes
 * the pay outcome before a pay call.
 */
package com.neusoft.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.originalDemo.PayDemoActivity;
import com.alipay.originalDemo.PayForBuyOneCardOnlineActivity;
import com.alipay.sdk.app.PayTask;
import com.cyrorel.demo.Demo;
import com.cyrorel.demo.wxapi.WXEntryActivity;
import com.cyrorel.demo.wxapi.WXPayEntryActivity;
import com.cyrorel.merchant.BusinessServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** JpushPlugin, ShowMessagePlugin (Alipay) and WeixinPlugin (WeChat pay), called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndPayTest {

	private Demo demo;
	private Application app;
	/**
	 * The local HTTP server the pay activities post to; received() lists its requests with their
	 * query strings, and tearDown closes it after each test.
	 */
	private BusinessServer server;

	/** Records what the plugin answers the page. */
	static class Page extends CallbackContext {
		/**
		 * Being volatile, a result set on another thread is visible to the polling loop in await.
		 */
		volatile PluginResult result;

		Page() {
			super("cb", Demo.webView);
		}

		@Override
		public void sendPluginResult(PluginResult r) {
			// Only the latest answer is kept; a second answer overwrites the first.
			result = r;
		}
	}

	@Before
	public void setUp() throws Exception {
		demo = Robolectric.buildActivity(Demo.class).setup().get();
		app = RuntimeEnvironment.getApplication();
		server = new BusinessServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static CordovaPlugin plugin(String service) {
		return Demo.webView.getPluginManager().getPlugin(service);
	}

	private static PluginResult await(Page page) throws InterruptedException {
		// Polls at most 200 times with a 50 ms sleep between rounds, about 10 seconds in all, and
		// idles the main looper each round so posted callbacks run.
		for (int i = 0; i < 200 && page.result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNotNull("no answer to the page", page.result);
		return page.result;
	}

	/** Runs the activity that the plugin's call started from Demo. */
	private <T extends Activity> ActivityController<T> runStarted(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).getNextStartedActivity();
		// Fails at once if the plugin started a different activity than the test expects.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void sendNotifacationOpensDemoWithTheMessage() throws Exception {
		CordovaPlugin jpush = plugin("JpushPlugin");
		// The first argument comes back as the message extra of the tap intent, and the second as
		// the ticker text.
		assertTrue(jpush.execute("sendNotifacation", new JSONArray("[\"home\",\"News\"]"), new Page()));

		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals("News", n.tickerText);
		// Sending the content intent acts as a tap; the activity it starts is recorded on the
		// application's shadow.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(Demo.class.getName(), tap.getComponent().getClassName());
		assertEquals("myreceiver", tap.getAction());
		assertEquals("home", tap.getStringExtra("message"));

		// An empty message makes execute return false.
		assertFalse(jpush.execute("sendNotifacation", new JSONArray("[\"\",\"News\"]"), new Page()));
	}

	@Test
	public void setNotificationBadgeReachesTheLauncher() throws Exception {
		CordovaPlugin jpush = plugin("JpushPlugin");
		String action = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";
		// no launcher takes badges yet: the failure answers false
		assertFalse(jpush.execute("setNotificationBadge", new JSONArray("[\"5\"]"), new Page()));

		// the test plays a launcher that takes badge broadcasts
		ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
		// Registering a receiver component for the badge action in the package manager gives the
		// plugin a launcher that accepts badges; the dynamic receiver below records what is
		// actually sent.
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(action));
		final List<Intent> got = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));

		assertTrue(jpush.execute("setNotificationBadge", new JSONArray("[\"5\"]"), new Page()));
		// The broadcast is delivered on the main looper, so the looper is idled before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(5, got.get(0).getIntExtra("badge_count", -1));
		// The badge_count extra holds the parsed number 5; a non-numeric count, as in the last
		// call, returns false.
		assertEquals("com.cyrorel.demo", got.get(0).getStringExtra("badge_count_package_name"));

		assertFalse(jpush.execute("setNotificationBadge", new JSONArray("[\"five\"]"), new Page()));
	}

	@Test
	public void aliasAndTagsAreKeptAndReported() throws Exception {
		CordovaPlugin jpush = plugin("JpushPlugin");
		assertTrue(jpush.execute("setNotificationAliaAndTag", new JSONArray("[\"alice\",\"vip\"]"), new Page()));
		// The plugin keeps alias and tags in the jpush shared preferences; setTags below replaces
		// the tag set and leaves the alias alone.
		SharedPreferences kept = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		assertEquals("alice", kept.getString("alias", null));
		assertEquals(new HashSet<String>(Arrays.asList("vip")), kept.getStringSet("tags", null));

		// A comma-separated string splits into separate tags: "a,b" becomes a and b.
		assertTrue(jpush.execute("setTags", new JSONArray("[\"a,b\"]"), new Page()));
		assertEquals("alice", kept.getString("alias", null));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), kept.getStringSet("tags", null));

		int reported = 0;
		// Each of the two calls logs the success message under the tag nan, so two entries are
		// expected.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nan")) {
			reported += "Set tag and alias success".equals(item.msg) ? 1 : 0;
		}
		assertEquals(2, reported);
	}

	@Test
	public void clearAllNotificationsLeavesNone() throws Exception {
		CordovaPlugin jpush = plugin("JpushPlugin");
		jpush.execute("sendNotifacation", new JSONArray("[\"home\",\"News\"]"), new Page());
		// One notification has to exist first, or ending with none would prove nothing.
		assertEquals(1, shadowOf(notifications()).size());
		assertTrue(jpush.execute("clearAllNotifications", new JSONArray(), new Page()));
		assertEquals(0, shadowOf(notifications()).size());
	}

	private static String alipayAnswer(String tradeNo) {
		// Builds the JSON the pay task returns for a paid order; an empty tradeNo gives an empty
		// out_trade_no.
		return "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"0.01\"}}";
	}

	@Test
	public void callAndroidAliPayPostsThePaidTradeNo() throws Exception {
		CordovaPlugin alipay = plugin("ShowMessagePlugin");
		String url = server.url("/pay/alipay");

		Page unpaid = new Page();
		// No answer was primed, so the pay activity gets a failed result, the page gets ERROR, and
		// nothing is posted to the server.
		assertTrue(alipay.execute("callAndroidAliPay", new JSONArray().put("order-1").put(url), unpaid));
		runStarted(demo, PayDemoActivity.class);
		assertEquals(PluginResult.Status.ERROR.ordinal(), await(unpaid).getStatus());
		assertTrue(server.received().isEmpty());

		// Status 9000 with trade T-100 makes the activity post out_trade_no=T-100 to the server;
		// the page then gets JSON with code 100 whose data echoes the posted fields.
		PayTask.setNextAnswer("9000", alipayAnswer("T-100"));
		Page paid = new Page();
		alipay.execute("callAndroidAliPay", new JSONArray().put("order-2").put(url), paid);
		runStarted(demo, PayDemoActivity.class);
		// The message is parsed as JSON, and its data member is itself a JSON string that is
		// parsed again.
		JSONObject answer = new JSONObject(await(paid).getMessage());
		assertEquals("out_trade_no=T-100", server.received().get(0).query);
		assertEquals(100, answer.getInt("code"));
		assertEquals("T-100", new JSONObject(answer.getString("data")).getJSONObject("fields").getString("out_trade_no"));
	}

	@Test
	public void callAndroidAliPayForBuyOneCardOnlineAnswersByServerCode() throws Exception {
		CordovaPlugin alipay = plugin("ShowMessagePlugin");
		String url = server.url("/pay/card");

		PayTask.setNextAnswer("9000", alipayAnswer("C-7"));
		Page accepted = new Page();
		// The card flow posts the trade number as orderNo, not as out_trade_no.
		assertTrue(alipay.execute("callAndroidAliPayForBuyOneCardOnline", new JSONArray().put("order-3").put(url), accepted));
		runStarted(demo, PayForBuyOneCardOnlineActivity.class);
		assertEquals(100, new JSONObject(await(accepted).getMessage()).getInt("code"));
		assertEquals("orderNo=C-7", server.received().get(0).query);

		// no trade number: the server answers code "1" and its msg reaches the page
		PayTask.setNextAnswer("9000", alipayAnswer(""));
		Page refused = new Page();
		alipay.execute("callAndroidAliPayForBuyOneCardOnline", new JSONArray().put("order-4").put(url), refused);
		runStarted(demo, PayForBuyOneCardOnlineActivity.class);
		JSONObject answer = new JSONObject(await(refused).getMessage());
		// A refused order reaches the page as code 200, carrying the server's msg.
		assertEquals(200, answer.getInt("code"));
		assertEquals("empty field: orderNo", answer.getString("msg"));
	}

	@Test
	public void paidButServerUnreachableAnswersErrorAndCloses() throws Exception {
		String url = server.url("/pay/card");
		// With the server closed the post fails; for both pay activities the page gets ERROR and
		// the activity finishes.
		server.close();
		for (Class<? extends Activity> cls : Arrays.asList(PayDemoActivity.class, PayForBuyOneCardOnlineActivity.class)) {
			PayTask.setNextAnswer("9000", alipayAnswer("T-9"));
			Page page = new Page();
			// The action name also labels each assertion, so a failure shows which flow broke.
			String action = cls == PayDemoActivity.class ? "callAndroidAliPay" : "callAndroidAliPayForBuyOneCardOnline";
			plugin("ShowMessagePlugin").execute(action, new JSONArray().put("order-5").put(url), page);
			Activity pay = runStarted(demo, cls).get();
			assertEquals(action, PluginResult.Status.ERROR.ordinal(), await(page).getStatus());
			assertTrue(action, pay.isFinishing());
		}
	}

	/** WeixinPlugin -> WXEntryActivity -> WXPayEntryActivity, as the page calls it. */
	private ActivityController<WXPayEntryActivity> wxPay(Page page) throws Exception {
		// These are the order fields the pay request reads; prepayid is expected back as the
		// prepayId extra of the intent sent to the pay app.
		JSONObject order = new JSONObject().put("prepayid", "wx-prepay-1").put("nonceStr", "n1")
				.put("timestamp", "1700000000").put("package", "Sign=WXPay").put("sign", "S1");
		assertTrue(plugin("WeixinPlugin").execute("callAndroidWXPay", new JSONArray().put(order), page));
		WXEntryActivity entry = runStarted(demo, WXEntryActivity.class).get();
		// The pay activity is started from WXEntryActivity, not from Demo, so its intent is read
		// from entry's shadow.
		return runStarted(entry, WXPayEntryActivity.class);
	}

	private static Intent weChatAnswer(int errCode) {
		// Command type 5 plus an error code are the extras WXPayEntryActivity reads as the pay
		// response; this test uses 0 for paid and -2 for cancelled.
		return new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
	}

	@Test
	public void callAndroidWXPayAnswersWhatWeChatAnswers() throws Exception {
		Page absent = new Page();
		wxPay(absent);
		// Without the pay app installed, the page gets ERROR with PAY_ERROR_NOT_INSTALL during the
		// call itself, so no await is needed.
		assertEquals(PluginResult.Status.ERROR.ordinal(), absent.result.getStatus());
		assertEquals(String.valueOf(WXPayEntryActivity.PAY_ERROR_NOT_INSTALL), absent.result.getMessage());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Once a package named com.tencent.mm is installed, the request goes out to that package.
		shadowOf(app.getPackageManager()).installPackage(weChat);

		Page paid = new Page();
		ActivityController<WXPayEntryActivity> pay = wxPay(paid);
		Intent toWeChat = shadowOf(pay.get()).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getPackage());
		assertEquals("wx-prepay-1", toWeChat.getStringExtra("prepayId"));
		// The page gets no answer until the pay response arrives.
		assertNull(paid.result);
		pay.newIntent(weChatAnswer(0));
		assertEquals(PluginResult.Status.OK.ordinal(), paid.result.getStatus());
		assertEquals(String.valueOf(WXPayEntryActivity.PAY_SUCCESS), paid.result.getMessage());

		Page cancelled = new Page();
		// A non-zero code answers ERROR with the code itself as the message.
		wxPay(cancelled).newIntent(weChatAnswer(-2));
		assertEquals(PluginResult.Status.ERROR.ordinal(), cancelled.result.getStatus());
		assertEquals("-2", cancelled.result.getMessage());

		// WeChat answers into a new WXPayEntryActivity: it answers the page and sends no new request
		Page recreated = new Page();
		// The request sent by the first activity is cleared, so the null check below sees only
		// what the fresh activity starts.
		shadowOf(wxPay(recreated).get()).clearNextStartedActivities();
		// The fresh activity is created with the answer intent itself, so it has to answer the
		// waiting page while it is being set up.
		WXPayEntryActivity fresh = Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(0)).setup().get();
		assertEquals(PluginResult.Status.OK.ordinal(), recreated.result.getStatus());
		assertNull(shadowOf(fresh).getNextStartedActivity());
	}
}
