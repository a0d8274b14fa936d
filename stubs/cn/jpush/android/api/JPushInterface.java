/*
 * Stand-in for the JPush push SDK (not served): it keeps the alias and tags on the device
 * (SharedPreferences "jpush") and reports the result to the callback; no push service runs.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		if (debugMode) {
			Log.d(TAG, "init " + context.getPackageName());
		}
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		prefs(context).edit().putString("alias", alias).putStringSet("tags", new HashSet<String>(tags)).commit();
		callback.gotResult(0, alias, tags);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		SharedPreferences prefs = prefs(context);
		prefs.edit().putStringSet("tags", new HashSet<String>(tags)).commit();
		callback.gotResult(0, prefs.getString("alias", null), tags);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}
}
