package solrorix.fsrk.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The pixel size of an activity's display, read once from its DisplayMetrics.
 */
public class ScreenInfo {

	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/** Display height in pixels. */
	public int getHeight() {
		return metrics.heightPixels;
	}
}
