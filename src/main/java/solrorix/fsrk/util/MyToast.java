/*
 * Shows short toasts from a string or a string resource id, either at the default position or
 * centered on screen.
 */
package solrorix.fsrk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class MyToast {
    public static void show(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
    public static void show(Context context, int msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * Gravity.CENTER with zero x and y offsets places the toast in the middle of the screen
     * instead of its usual spot.
     */
    public static void showcenter(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static void showcenter(Context context, int resId) {
    	Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
}
