package solrorix.fsrk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll and, once, the moment it has stopped.
 */
public class ObserveScrollView extends HorizontalScrollView {
	/** How long the scroll position must stay still to count as stopped. */
	private static final int STOP_DELAY = 100;

	public interface onScrollChangeListener {
		void onScrollChange(int x);

		void onScrollStop(int x);
	}

	private onScrollChangeListener listener;

	private final Runnable stopCheck = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onScrollStop(getScrollX());
			}
		}
	};

	public ObserveScrollView(Context context) {
		super(context);
	}

	public ObserveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(onScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChange(l);
			removeCallbacks(stopCheck);
			postDelayed(stopCheck, STOP_DELAY);
		}
	}
}
