// Stand-in for third-party sign-in (QQ and Weibo sign-in cannot be had here): the user "signs in"
// on the device, which gives that platform's user id, made once per install and kept.
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ThirdPartySignIn {
	public static final String QQ = "qq";
	public static final String WEIBO = "weibo";

	/** The user id the platform gives this install's user. */
	public static String getUserId(Context context, String platform) {
		SharedPreferences prefs = context.getSharedPreferences("signin_stub", Context.MODE_PRIVATE);
		String id = prefs.getString(platform, null);
		if (id == null) {
			id = platform + "_" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(platform, id).apply();
		}
		return id;
	}
}
