/*
 * Reads, adds or deletes events in the device calendar provider, chosen by the "oprateType" extra,
 * then hands a result code and intent extras back to the caller and finishes. onCreate copies the
 * extras oprateType, date, time and title into fields and dispatches: "1" starts InsertTask, "2"
 * deletes events whose title contains the given title, and "0" returns the titles of events
 * starting from today's midnight as a JSON array string. InsertTask counts calendars on a
 * background thread and creates one through initCalendars when there are none. Back on the UI
 * thread it takes the first calendar's id and inserts an event at the parsed date and time, plus a
 * reminder that alerts at the start time. Result code 1 means success and -1 failure.
 */
package com.neusoft.cordovaPlugins;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class CalendarAlertActivity extends Activity {
	/**
	 * Passed to setResult, so callers receive 1 or -1 rather than the standard Activity result
	 * constants.
	 */
	private static final int CALENDARALERT_RESULT_OK = 1;
	private static final int CALENDARALERT_RESULT_FAIL = -1;
	/**
	 * Written only in onPostExecute, where it takes the id of the calendar the new event goes
	 * into.
	 */
	private String oprateId = "";
	private String oprateType;
	private String date;
	private String time = null;
	private String title;
	private static String calanderURL = "";
	private static String calanderEventURL = "";
	private static String calanderRemiderURL = "";
	private static final String PICC_CALENDAR_DISPLAY_NAME = "SAMPLECARE";
	private static final String PICC_ACCOUNT_NAME = "";
	private static final String PICC_ACCOUNT_TYPE = "com.android.exchange";
	private static final String PICC_EVENT_LOCATION = "";
	private static final String PICC_NAME = "";
	private static final String PICC_OWNER_ACCOUNT = "";
	private static final String ADD_CALENDAR="1";
	private static final String DELETE_CALENDAR="2";
	private static final String READ_CALENDAR="0";

	static {
		// Build.VERSION.SDK is a string and is parsed to an int. From FROYO (API 8) on, the
		// "com.android.calendar" authority is used, and before that the "calendar" authority;
		// every calendar, event and reminder call in this class goes through these three strings.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";

		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exception while reading the extras ends the activity without setting a result.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				oprateType = extras.getString("oprateType");
				date=extras.getString("date");
				time=extras.getString("time");
				title=extras.getString("title");
			} else {
				finish();
				return;
			}
		} catch (Exception e) {
			finish();
			return;
		}
		// The operation codes are compared ignoring case; any other code finishes without setting
		// a result.
		if (oprateType.equalsIgnoreCase(ADD_CALENDAR)) {
			addCalendarAlert(title, date, time);
		} else if (oprateType.equalsIgnoreCase(DELETE_CALENDAR)) {
			cancleCalenderAlert(title);
		} else if(oprateType.equalsIgnoreCase(READ_CALENDAR)) {
			getCalenderAlert();
		}else {
			finish();
		}
	}

	/**
	 * InsertTask reads title, date and time from the fields set in onCreate, so the insert and the
	 * result both arrive after onCreate has returned.
	 */
	private void addCalendarAlert(String title,String date,String time) {
		InsertTask asyncTask = new InsertTask();
		asyncTask.execute();
	}

	/**
	 * 日历账号初始化
	 */
	private int initCalendars() {
		// Inserts one calendar row, then returns the total number of calendar rows, which
		// onPostExecute treats as success when it is above zero; the elapsed milliseconds are
		// logged.
		Date startTime = new Date();
		Log.d("CalendarAlertActivity","initCalendars enter...");
		TimeZone timeZone = TimeZone.getDefault();// 获取默认时区
		ContentValues value = new ContentValues();
		value.put(Calendars.NAME, PICC_NAME);
		value.put(Calendars.ACCOUNT_NAME, PICC_ACCOUNT_NAME);// 拥有者的用户id
		value.put(Calendars.ACCOUNT_TYPE,PICC_ACCOUNT_TYPE);
		value.put(Calendars.CALENDAR_DISPLAY_NAME,PICC_CALENDAR_DISPLAY_NAME);// 显示账号用户的名字
		value.put(Calendars.VISIBLE, 1);// 是否显示
		value.put(Calendars.CALENDAR_COLOR, -9206951); // 日历颜色
		value.put(Calendars.CALENDAR_ACCESS_LEVEL,Calendars.CAL_ACCESS_OWNER);// 访问权限
		value.put(Calendars.SYNC_EVENTS, 1); // 是否同步数据
		value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID()); // 设置时区
		value.put(Calendars.OWNER_ACCOUNT, PICC_OWNER_ACCOUNT); // 设置拥有者的id
		value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calendarUri = Calendars.CONTENT_URI;
		// The calendars table accepts inserts only from a sync adapter, so the URI carries
		// caller_is_syncadapter=true together with the same account name and type as the row.
		calendarUri = calendarUri
				.buildUpon()
				.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, PICC_ACCOUNT_NAME)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, PICC_ACCOUNT_TYPE)
				.build();

		getContentResolver().insert(calendarUri, value);

		// Counts every calendar row, not only the one just inserted.
		Cursor cursor=getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);
		cursor.moveToFirst();
		int count=cursor.getCount();
		cursor.close();

		Log.d("CalendarAlertActivity",""+(new Date().getTime() - startTime.getTime()));
		return count;
	}

	// 返回指定日期之后若干天的日期
	private Date getTodayAfterDate(Date now, int day) {
		// Calendar.add keeps the time of day and rolls over month and year boundaries as needed.
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DATE, (day));
		return c.getTime();
	}

	public static boolean isInDate(Date date, Date strDateBegin,
			Date strDateEnd) {

		// Compares by day only: each date is formatted, its dashes are stripped and the rest is
		// parsed as a yyyyMMdd int, so numeric order matches calendar order. Both ends of the
		// range are inclusive.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(date);
		String strDateBegin1 = sdf.format(strDateBegin);
		String strDateEnd1 = sdf.format(strDateEnd);

		// 处理开始日期
		String[] strDateBeginAry = strDateBegin1.split("-");
		String strDateBeginNew = "";

		for (int iLoop = 0; iLoop < strDateBeginAry.length; iLoop++) {
			strDateBeginNew += strDateBeginAry[iLoop];
		}

		// 处理截止日期
		String[] strDateEndAry = strDateEnd1.split("-");
		String strDateEndNew = "";

		for (int iLoop = 0; iLoop < strDateEndAry.length; iLoop++) {
			strDateEndNew += strDateEndAry[iLoop];
		}

		// 处理要判断的日期
		String[] currentDateAry = strDate.split("-");
		String currentDateNew = "";

		for (int iLoop = 0; iLoop < currentDateAry.length; iLoop++) {
			currentDateNew += currentDateAry[iLoop];
		}

		// 转为yyyyMMdd形式的整数后比较
		int currentDateInt = Integer.parseInt(currentDateNew);
		int beginDateInt = Integer.parseInt(strDateBeginNew);
		int endDateInt = Integer.parseInt(strDateEndNew);

		return (currentDateInt >= beginDateInt && currentDateInt <= endDateInt);
	}
	
	private Date getTimesmorning() {
		// Today at 00:00:00.000 in the default time zone, used as the lower bound of the event
		// query.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Log.d("CalendarAlertActivity", "cal.getTime()..." + cal.getTime());
		return cal.getTime();
	}
	
	private void getCalenderAlert() {
		Date startTime = new Date();
		//返回的数据 应该为json数据这是json数据的格式字符串
		String partStart = "[";
		String partEnd = "]";
		String partVar = "";
		Log.d("CalendarAlertActivity","getCalenderAlert enter ...");
		Date today=getTimesmorning();
		getTodayAfterDate(new Date(), 30);
		// 查询条件
		String selection = Events.DTSTART + ">=?";
		Cursor eventCursor=getContentResolver().query(Uri.parse(calanderEventURL), null, selection, new String[]{String.valueOf(today.getTime())}, null, null);
		int i=0;
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs and
		// the result is "[]".
		eventCursor.moveToFirst();
		while(!eventCursor.isAfterLast()){
			String strtitle="";
			strtitle=eventCursor.getString(eventCursor
					.getColumnIndex(Events.TITLE));
			Log.d("CalendarAlertActivity", " getCalenderAlert-- title: "
					+ strtitle);
			// JSONObject.quote escapes quotes and control characters. A null title becomes the
			// quoted text "null", not JSON null. Two events titled A and B give
			// [{"title":"A"},{"title":"B"}].
			String quotedTitle = strtitle == null ? "\"null\"" : JSONObject.quote(strtitle);
			if(i == 0){
				partVar += "{\"title\":" + quotedTitle + "}";
			}else{
				partVar += ",{\"title\":" + quotedTitle + "}";
			}
			i++;
			eventCursor.moveToNext();
		}
		eventCursor.close();
		String retJsonStr = partStart + partVar + partEnd;
		Log.d("CalendarAlertActivity",""+i);
		Log.d("CalendarAlertActivity",""+retJsonStr);
		
		Intent intent = new Intent();
		intent.putExtra("msg","\u93cc\u30e8\ue1d7\u93c3\u30e5\u5dfb\u93b4\u612c\u59db");
		// The JSON array travels as a plain string under "titleInfo" alongside result code 1.
		intent.putExtra("titleInfo",retJsonStr);
		setResult(CALENDARALERT_RESULT_OK, intent);
		finish();
		// finish only schedules the close, so this log line still runs.
		Log.d("CalendarAlertActivity",""+(new Date().getTime() - startTime.getTime()));
	}
	
	private void clearIds(){
		// Logs the number of rows the provider reports as deleted.
		int rownum=getContentResolver().delete(Uri.parse(calanderURL),"", null);
		Log.i("CalendarAlertActivity",""+rownum);
	}


	private void cancleCalenderAlert(String title) {
		Log.d("CalendarAlertActivity","cancleCalenderAlert enter ...");
		// The pattern has % on both ends, so an event matches when its title contains the given
		// text anywhere, in any calendar; "meet" also removes "team meeting". The result is 1 even
		// when no row matches.
		String selection = Events.TITLE + " like ?";
		String[] selectionArgs = new String[] { "%" +title + "%" };
		int rownum=getContentResolver().delete(Uri.parse(calanderEventURL), selection, selectionArgs);
		Log.i("CalendarAlertActivity",""+rownum);
		Intent intent = new Intent();
		intent.putExtra("msg","");
		setResult(CALENDARALERT_RESULT_OK, intent);
		finish();
	}

	/**
	 * Only the calendar count and the optional calendar creation run in the background. Reading
	 * the calendar id and inserting the event and reminder happen in onPostExecute on the UI
	 * thread.
	 */
	private class InsertTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * _ID of the first calendar row, kept as a string.
		 */
		String calId = "";
		int countInit=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("CalendarAlertActivity","");
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Prepares a Looper on the worker thread only when it has none yet.
			if (Looper.myLooper() == null)
				  {
				   Looper.prepare();
				  }
			Log.i("CalendarAlertActivity","");
			String selection = "";
			Cursor userCursor = getContentResolver().query(
					Uri.parse(calanderURL), null, selection, null, null);
			countInit=userCursor.getCount();
			Log.d("CalendarAlertActivity","countInit:"+countInit);
			userCursor.close();
			// A calendar is created only when none exists; countInit then holds the new total.
			if (countInit <= 0) {
				Log.d("CalendarAlertActivity","");
			  countInit=initCalendars();				
			}
			return countInit;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Date startTime = new Date();
			super.onPostExecute(result);
			Log.i("CalendarAlertActivity","" + result);
			// Zero calendars, even after an attempt to create one, is reported as -1.
			if (result <= 0) {
				Log.d("CalendarAlertActivity","");
				Intent intent = new Intent();
				intent.putExtra("msg",
						"");
				setResult(CALENDARALERT_RESULT_FAIL, intent);
				finish();
				return;
			}
			String selection = "";
			Cursor userCursor = getContentResolver().query(
					Uri.parse(calanderURL), null, selection, null, null);
			// Whichever calendar row comes first is used, whatever account owns it.
			userCursor.moveToFirst();
			Log.i("CalendarAlertActivity",
					"");
			String userName = "";
			// Reading a column throws when the cursor has no row, and that is reported as failure.
			try {
				userName = userCursor.getString(userCursor
						.getColumnIndex(Calendars.NAME));
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.putExtra("msg",
						"");
				setResult(CALENDARALERT_RESULT_FAIL, intent);
				finish();
				return;
			}
			Log.i("CalendarAlertActivity", "" + userName);
			calId = userCursor.getString(userCursor
					.getColumnIndex(Calendars._ID));
			userCursor.close();
			oprateId = calId;
			Log.d("CalendarAlertActivity",""+calId);

			// 自定义日历提醒事件设置
			ContentValues event = new ContentValues();

			event.put(Events.CALENDAR_ID, calId);// 插入账户查询账户id
			event.put(Events.TITLE, title);// 日历标题
			Calendar mCalendar = Calendar.getInstance();
			long start = 0;

			// date must split on "-" into year, month and day, and time on ":" into hour and
			// minute. Any other shape takes the failure branch.
			String[] tmpYMD = date.split("-");
			String[] tmpHM = time.split(":");

			if (tmpYMD.length == 3 && tmpHM.length == 2) {
				int year = Integer.valueOf(tmpYMD[0]);
				int month = Integer.valueOf(tmpYMD[1]);
				int day = Integer.valueOf(tmpYMD[2]);
				int hour = Integer.valueOf(tmpHM[0]);
				int minute = Integer.valueOf(tmpHM[1]);

				Log.d("alerttag", "parse=========year:" + year + ",month:" + month
						+ ",day:" + day + ",hour:" + hour + ",minute:" + minute);

				// A year of zero or less keeps the current year.
				if(year > 0) {
					mCalendar.set(Calendar.YEAR, year);
				}
				// Calendar months start at zero, so "03" in the date becomes index 2. Seconds and
				// milliseconds keep the values they had when getInstance was called.
				mCalendar.set(Calendar.MONTH, month - 1);// 事件提醒的设定
				mCalendar.set(Calendar.DAY_OF_MONTH, day);
				mCalendar.set(Calendar.HOUR_OF_DAY, hour);
				mCalendar.set(Calendar.MINUTE, minute);

				// Epoch milliseconds in the default time zone; a time of "9:30" on the given day
				// yields that day at 09:30.
				start = mCalendar.getTime().getTime();

				Log.d("alerttag", "start=========" + mCalendar.getTime());

				event.put(Events.DTSTART, start);
				// Start and end are equal, which makes a zero-length event.
				event.put(Events.DTEND, start);// 结束时间与开始时间相等
				event.put(Events.STATUS, Events.STATUS_CONFIRMED);
				event.put(Events.HAS_ALARM, 1);// 设置闹钟提醒
				// The provider rejects an event insert that has no EVENT_TIMEZONE.
				event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); // 这个是时区，必须有，

				Uri newEvent = getContentResolver().insert(
						Uri.parse(calanderEventURL), event);

				// 事件提醒的设定
				long id = Long.parseLong(newEvent.getLastPathSegment());
				ContentValues values = new ContentValues();
				values.put(Reminders.EVENT_ID, id);
				// Zero minutes with METHOD_ALERT makes the alert fire at the start time itself.
				values.put(Reminders.MINUTES, 0);// 如果=0代表日历提醒实时时间
				values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
				getContentResolver().insert(Uri.parse(calanderRemiderURL),
						values);
				Log.i("CalendarAlertActivity",
						"");

				Log.i("CalendarAlertActivity",
						"");

				Intent intent = new Intent();
				intent.putExtra("msg",
						"");
				setResult(CALENDARALERT_RESULT_OK, intent);
				finish();
				Log.d("CalendarAlertActivity",""+(new Date().getTime() - startTime.getTime()));
			} else {
				Log.e("alerttag",
						"");
				Intent intent = new Intent();
				intent.putExtra("msg",
						"");
				setResult(CALENDARALERT_RESULT_FAIL, intent);
				finish();
				return;
			}

			return;
		}

	}

}
