package solrorix.fsrk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens and closes screens.
 */
public class ScreenSwitch {
	/**
	 * Request code of screens opened from an Activity, so that the opener's onActivityResult gets
	 * their result. It differs from Home_Activity's Bluetooth request code 22.
	 */
	public static final int REQUEST_CODE = 1;

	public static void switchActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void finish(Activity activity) {
		activity.finish();
	}
}
