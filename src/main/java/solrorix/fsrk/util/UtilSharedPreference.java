/*
 * Wraps one private preferences file that holds every key the app saves, such as accountid and
 * accountpwd. Each getter returns the caller's default when the key is absent, and each save
 * writes one key.
 */
package solrorix.fsrk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's own preferences.
 */
public class UtilSharedPreference {
	private static final String NAME = "temperature";

	/**
	 * Looked up again on every call, so callers keep no instance and any Context of the app
	 * reaches the same file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanValue(Context context, String key) {
		return getBooleanValue(context, key, false);
	}

	public static boolean getBooleanValue(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static int getIntValue(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// apply() writes to disk in the background, but getters already see the new value once it
		// returns.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void saveInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
