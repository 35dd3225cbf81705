// Stand-in for the runtime-permission library's Acp (the library cannot be had here).
// onGranted when the app holds every permission asked for; otherwise it asks the system for the
// missing ones and reports them in onDenied.
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Acp {
	private static final int REQUEST_CODE = 0x3ac;
	private final Context context;

	private Acp(Context context) {
		this.context = context;
	}

	public static Acp getInstance(Context context) {
		return new Acp(context);
	}

	public void request(AcpOptions options, AcpListener listener) {
		List<String> missing = new ArrayList<String>();
		for (String permission : options.getPermissions()) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onGranted();
			return;
		}
		if (context instanceof Activity) {
			((Activity) context).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		}
		listener.onDenied(missing);
	}
}
