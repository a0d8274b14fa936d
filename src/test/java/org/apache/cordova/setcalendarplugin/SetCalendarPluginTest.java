/*
 * Tests SetCalendarPlugin against a calendar content provider registered under the
 * com.android.calendar authority. call runs the plugin as the page does; when the plugin starts
 * CalendarAlertActivity for a result, call builds that activity, waits for it to finish and hands
 * its result back to Demo, after which the plugin has answered. The first argument picks the
 * operation: 1 adds an event with a reminder, 2 deletes by title and 0 reads titles from today on;
 * the others are date, time and title.
 */
package org.apache.cordova.setcalendarplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.android.calendar.StandInCalendarProvider;
import com.cyrorel.demo.Demo;
import com.neusoft.cordovaPlugins.CalendarAlertActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SetCalendarPluginTest {
	private Demo demo;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// The provider is registered before Demo starts, so resolver calls from both the test and
		// the plugin reach it.
		Robolectric.setupContentProvider(StandInCalendarProvider.class, "com.android.calendar");
		demo = Robolectric.buildActivity(Demo.class).setup().get();
		resolver = demo.getContentResolver();
	}

	/** Calls the plugin as the page does, runs the CalendarAlertActivity it starts and hands its result back. */
	private PluginResult call(String... args) throws Exception {
		List<PluginResult> results = new ArrayList<>();
		CallbackContext cb = new CallbackContext("cal", Demo.webView) {
			@Override
			public void sendPluginResult(PluginResult r) {
				results.add(r);
			}
		};
		Demo.webView.getPluginManager().getPlugin("SetCalendarPlugin").execute("SetCalendarPlugin", new JSONArray(args), cb);
		ShadowActivity.IntentForResult started = shadowOf(demo).getNextStartedActivityForResult();
		if (started != null) {
			CalendarAlertActivity alert = Robolectric.buildActivity(CalendarAlertActivity.class, started.intent).setup().get();
			// Waits up to about 10 seconds (1000 rounds of 10 ms), idling the main looper each
			// round, until the activity finishes itself.
			for (int i = 0; i < 1000 && !alert.isFinishing(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// Delivering the result code and intent to Demo lets the plugin answer from them.
			shadowOf(demo).receiveResult(started.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
		}
		// Argument errors are answered without starting the activity, so exactly one result is
		// expected either way.
		assertEquals(1, results.size());
		return results.get(0);
	}

	private long insertEvent(String title, long start) {
		ContentValues v = new ContentValues();
		// Events are written straight into calendar 1 through the resolver, without going through
		// the plugin.
		v.put(Events.CALENDAR_ID, 1);
		v.put(Events.TITLE, title);
		v.put(Events.DTSTART, start);
		return Long.parseLong(resolver.insert(Events.CONTENT_URI, v).getLastPathSegment());
	}

	private int count(android.net.Uri uri, String selection, String... args) {
		try (Cursor c = resolver.query(uri, null, selection, args, null)) {
			return c.getCount();
		}
	}

	@Test
	public void addPutsEventWithReminderInANewCalendar() throws Exception {
		PluginResult r = call("1", "2027-01-05", "09:30", "Checkup");
		assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
		// No calendar exists beforehand, so the add has created its own.
		assertEquals(1, count(Calendars.CONTENT_URI, null));
		Calendar at = Calendar.getInstance();
		at.set(2027, Calendar.JANUARY, 5, 9, 30);
		try (Cursor c = resolver.query(Events.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Checkup", c.getString(c.getColumnIndex(Events.TITLE)));
			// Compared in whole minutes, because Calendar.getInstance keeps the current seconds
			// and milliseconds and set does not clear them.
			assertEquals(at.getTimeInMillis() / 60000, c.getLong(c.getColumnIndex(Events.DTSTART)) / 60000);
			assertEquals(1, count(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=? AND " + Reminders.METHOD + "=?",
					c.getString(c.getColumnIndex(Events._ID)), String.valueOf(Reminders.METHOD_ALERT)));
		}
	}

	@Test
	public void deleteRemovesTheEventsWithThatTitle() throws Exception {
		long now = System.currentTimeMillis();
		insertEvent("Checkup", now);
		insertEvent("Checkup", now + 86400000L);
		insertEvent("Dentist", now);
		PluginResult r = call("2", "2027-01-05", "09:30", "Checkup");
		assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
		// Both Checkup events are removed whatever their dates, and the Dentist event remains.
		assertEquals(0, count(Events.CONTENT_URI, Events.TITLE + "=?", "Checkup"));
		assertEquals(1, count(Events.CONTENT_URI, null));
	}

	@Test
	public void readAnswersTheTitlesFromTodayOn() throws Exception {
		long now = System.currentTimeMillis();
		// The event from seven days ago is left out, so only Tomorrow is answered, as a JSON array
		// of title objects.
		insertEvent("Last week", now - 7 * 86400000L);
		insertEvent("Tomorrow", now + 86400000L);
		PluginResult r = call("0", "", "", "");
		assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
		assertEquals("[{\"title\":\"Tomorrow\"}]", r.getStrMessage());
	}

	@Test
	public void missingArgumentsAnswerTheErrors() throws Exception {
		// An empty type, or an empty time, each answers ERROR with a fixed message; the expected
		// texts are compared exactly as the plugin sends them.
		PluginResult r = call("", "2027-01-05", "09:30", "Checkup");
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
		assertEquals("[from calendaralert plugin] type cannot null\u951b\ufffd", r.getStrMessage());
		r = call("2", "2027-01-05", "", "Checkup");
		assertEquals("[from calendaralert plugin] args cannot null\u951b\ufffd", r.getStrMessage());
		// Two arguments instead of four give the args number error.
		r = call("1", "2027-01-05");
		assertEquals("[from calendaralert plugin] call plugin fail:args number error", r.getStrMessage());
		// None of these error cases starts the activity.
		assertNull(shadowOf(demo).getNextStartedActivityForResult());
	}
}
