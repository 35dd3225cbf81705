// Stand-in for the push SDK's JPushInterface (the SDK and its push service cannot be had here).
// It keeps a registration id made once per install, and whether push is stopped, on the device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	private static final String PREFS = "push_stub";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Makes the install's registration id on the first start. */
	public static void init(Context context) {
		if (!prefs(context).contains("registrationId")) {
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			prefs(context).edit().putString("registrationId", id).apply();
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registrationId", null);
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}
}
