package solrorix.fsrk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a screen's content above a device's on-screen navigation bar.
 */
public class AndroidWorkaround {

	/** True when the device shows an on-screen navigation bar. */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && resources.getBoolean(id);
	}

	/** Sizes the content view to the visible part of the window whenever that changes. */
	public static void assistActivity(final View content) {
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int usedHeight;

			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				content.getWindowVisibleDisplayFrame(visible);
				int height = visible.bottom - visible.top;
				if (height != usedHeight) {
					usedHeight = height;
					ViewGroup.LayoutParams params = content.getLayoutParams();
					params.height = height;
					content.requestLayout();
				}
			}
		});
	}
}
