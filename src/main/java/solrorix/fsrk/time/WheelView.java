package solrorix.fsrk.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows a WheelAdapter's items around the current one, which sits
 * highlighted between two divider lines. A vertical drag turns the wheel one item per item
 * height, and the item under the middle stays current when the finger is lifted.
 */
public class WheelView extends View {

	/** Number of rows shown; odd, so one row is in the middle. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int CENTER_COLOR = 0xFF222222;
	private static final int OUTER_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFF83CDE6;
	private static final int DEFAULT_TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int textSize = DEFAULT_TEXT_SIZE;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int touchSlop;

	/** Pixels the wheel is dragged past the current item; positive means moved down. */
	private int scrollOffset;
	private float lastY;
	private float downY;
	private boolean scrolling;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(CENTER_COLOR);
		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		linePaint.setColor(LINE_COLOR);
		applyTextSize();
	}

	/** Sets the adapter; the current item is clamped into its range without notifying. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Moves to the given index, clamped to the adapter's range, or wrapped round it when the
	 * wheel is cyclic. Changing listeners hear of a real change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** When cyclic, the first item follows the last one. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn after the middle item, such as a unit; null draws none. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Sets the item text size in pixels; rows are twice as high. */
	public void setTextSize(int px) {
		textSize = px > 0 ? px : DEFAULT_TEXT_SIZE;
		applyTextSize();
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void applyTextSize() {
		itemPaint.setTextSize(textSize);
		centerPaint.setTextSize(textSize);
		linePaint.setStrokeWidth(Math.max(1, textSize / 16f));
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	private float getLabelWidth() {
		return label == null || label.length() == 0 ? 0 : centerPaint.measureText(label) + textSize / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		float textWidth = centerPaint.measureText("0") * Math.max(maxLength, 1);
		int width = (int) Math.ceil(textWidth + 2 * getLabelWidth() + textSize)
				+ getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			float distance = Math.abs(y - centerY);
			if (distance < itemHeight / 2f) {
				canvas.drawText(text, centerX, y + baselineShift, centerPaint);
				if (getLabelWidth() > 0) {
					float labelX = centerX + centerPaint.measureText(text) / 2f + getLabelWidth() / 2f;
					canvas.drawText(label, labelX, y + baselineShift, centerPaint);
				}
			} else {
				// Rows fade out towards the top and bottom edges.
				float fade = Math.max(0f, 1f - distance / (itemHeight * (half + 0.5f)));
				itemPaint.setColor(OUTER_COLOR);
				itemPaint.setAlpha((int) (255 * fade));
				canvas.drawText(text, centerX, y + baselineShift, itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
				scrolling = true;
				lastY = event.getY();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				dragBy((int) (event.getY() - lastY));
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				finishScrolling();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}

	/** Adds dy pixels to the drag, stepping the current item once per item height. */
	private void dragBy(int dy) {
		int itemHeight = getItemHeight();
		scrollOffset += dy;
		while (scrollOffset >= itemHeight && (cyclic || currentItem > 0)) {
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset <= -itemHeight && (cyclic || currentItem < getItemsCount() - 1)) {
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		if (!cyclic) {
			// The wheel stops at its ends rather than pulling past them.
			if (currentItem == 0 && scrollOffset > 0) {
				scrollOffset = 0;
			}
			if (currentItem == getItemsCount() - 1 && scrollOffset < 0) {
				scrollOffset = 0;
			}
		}
		invalidate();
	}

	/** Snaps to the item nearest the middle and reports the end of the gesture. */
	private void finishScrolling() {
		int itemHeight = getItemHeight();
		if (scrollOffset > itemHeight / 2) {
			setCurrentItem(currentItem - 1);
		} else if (scrollOffset < -itemHeight / 2) {
			setCurrentItem(currentItem + 1);
		}
		scrollOffset = 0;
		scrolling = false;
		invalidate();
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
