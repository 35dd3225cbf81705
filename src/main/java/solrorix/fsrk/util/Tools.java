package solrorix.fsrk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

import solrorix.fsrk.activity.TestActivity;

/**
 * Small helpers shared by the screens: server replies, passwords, units and sizes.
 */
public class Tools {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The errcode of a server reply as text; "" for a reply that is not JSON, such as "Exception".
	 */
	public static String getErrorCode(String reply) {
		try {
			return new JSONObject(reply).optString("errcode");
		} catch (JSONException e) {
			return "";
		}
	}

	/** Drops a leading byte order mark. */
	public static String removeBOM(String text) {
		if (text != null && text.startsWith("\uFEFF")) {
			return text.substring(1);
		}
		return text;
	}

	/** The MD5 of the text's UTF-8 bytes as lowercase hex. */
	public static String getMd5Value(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when the text is one or more digits and nothing else. */
	public static boolean isNumeric(String text) {
		return text.matches("[0-9]+");
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float getOneDotValue(double input) {
		return TestActivity.getOneDotValue(input);
	}

	/** The °F value of a °C reading from the EWQ02 thermometer. */
	public static float getDimiValue(double centigrade) {
		return getOneDotValue(1.8 * getOneDotValue(centigrade) + 32);
	}
}
