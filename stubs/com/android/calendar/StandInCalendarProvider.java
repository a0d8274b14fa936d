/*
 * Stand-in for the system calendar provider (authority com.android.calendar), which is absent
 * under Robolectric: the tables calendars, events and reminders in a SQLite database, with the
 * CalendarContract columns the app uses. Tests register it with Robolectric.setupContentProvider;
 * the app never does (no manifest entry).
 */
package com.android.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Arrays;

public class StandInCalendarProvider extends ContentProvider {
	private static final String[] TABLES = { "calendars", "events", "reminders" };
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin-calendar.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Calendars.NAME + " TEXT, " + Calendars.ACCOUNT_NAME + " TEXT, "
						+ Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
						+ Calendars.VISIBLE + " INTEGER, " + Calendars.CALENDAR_COLOR + " INTEGER, "
						+ Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, " + Calendars.SYNC_EVENTS + " INTEGER, "
						+ Calendars.CALENDAR_TIME_ZONE + " TEXT, " + Calendars.OWNER_ACCOUNT + " TEXT, "
						+ Calendars.CAN_ORGANIZER_RESPOND + " INTEGER)");
				db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, "
						+ Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
						+ Events.STATUS + " INTEGER, " + Events.HAS_ALARM + " INTEGER, "
						+ Events.EVENT_TIMEZONE + " TEXT)");
				db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Reminders.EVENT_ID + " INTEGER, " + Reminders.MINUTES + " INTEGER, "
						+ Reminders.METHOD + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table named by the uri's first path segment (query parameters are ignored). */
	private static String table(Uri uri) {
		// Only the first path segment picks the table, so an item uri such as events/5 is treated
		// as the whole events table. Query, update and delete then act on whatever the selection
		// matches, where the system provider limits them to that row id. Tables the system
		// provider serves, such as instances or attendees, throw here.
		String name = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		if (!Arrays.asList(TABLES).contains(name)) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return name;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
