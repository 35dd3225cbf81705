// Stand-in for the device-registration web service client that MainActivity calls at start (its
// library and service cannot be had here). It keeps the registration on the device.
package com.itheima.upload;

import android.content.Context;
import android.content.SharedPreferences;

public class WebserviceUtils {
	private final SharedPreferences prefs;

	public WebserviceUtils(Context context) {
		prefs = context.getSharedPreferences("webservice_stub", Context.MODE_PRIVATE);
	}

	/** Registers the device (its id, the app's key, the system and the model) under the key. */
	public void setCode(Context context, String deviceId, String key, String system, String model) {
		prefs.edit().putString(key, deviceId + ";" + system + ";" + model).apply();
	}

	/** The registration kept under the key, or null. */
	public String getCode(Context context, String key) {
		return prefs.getString(key, null);
	}
}
