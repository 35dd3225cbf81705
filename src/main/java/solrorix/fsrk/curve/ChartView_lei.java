package solrorix.fsrk.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

import java.util.List;

import solrorix.fsrk.util.Tools;

/**
 * The dial panel beside the curve: the Y axis labels and the benchmark line that marks the
 * reading under the centre of the curve. It uses ChartView_wai's vertical scale, so the benchmark
 * line meets the curve.
 */
public class ChartView_lei extends View {

	/** Height of the benchmark line, in this view's pixels. */
	public float benchmarkingY;
	public boolean isShowBenchmarking = false;
	public Paint benchmarkingPaint, ciclePaint;
	private Paint textPaint;
	private List<String> listYLength;
	private int screenWidth, screenHeight;
	private float YPoint, YLength;
	private Context context;

	public ChartView_lei(Context context) {
		super(context);
		this.context = context;
		benchmarkingPaint = new Paint();
		benchmarkingPaint.setAntiAlias(true);
		benchmarkingPaint.setStrokeWidth(Tools.dip2px(context, 2));
		benchmarkingPaint.setColor(Color.parseColor("#80ad3b"));
		ciclePaint = new Paint();
		ciclePaint.setAntiAlias(true);
		ciclePaint.setStyle(Style.FILL);
		ciclePaint.setColor(Color.parseColor("#a0cd5b"));
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#989898"));
		textPaint.setTextSize(Tools.dip2px(context, 12));
	}

	/**
	 * @param xList  the X labels (the curve beside this panel draws them)
	 * @param yList  the Y labels, top to bottom
	 * @param width  the panel's width
	 * @param height the panel's height
	 */
	public void SetInfo(List<String> xList, List<String> yList, int width, int height) {
		this.listYLength = yList;
		this.screenWidth = width;
		this.screenHeight = height;
		YPoint = Tools.dip2px(context, 10);
		YLength = screenHeight - Tools.dip2px(context, 40);
	}

	/** Draws again with new Y labels, e.g. after the unit changed. */
	public void reDraw(List<String> yList) {
		this.listYLength = yList;
		invalidate();
	}

	/** The height of a °C value, as ChartView_wai places it. */
	public float getYLocation(float y) {
		return ChartView_wai.yLocation(context, y, listYLength.size(), YLength, YPoint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listYLength == null) {
			return;
		}
		float step = YLength / (listYLength.size() - 1);
		for (int i = 0; i < listYLength.size(); i++) {
			canvas.drawText(listYLength.get(i), 0, YPoint + i * step, textPaint);
		}
		if (isShowBenchmarking) {
			canvas.drawLine(0, benchmarkingY, screenWidth, benchmarkingY, benchmarkingPaint);
			canvas.drawCircle(screenWidth - Tools.dip2px(context, 5), benchmarkingY,
					Tools.dip2px(context, 5), ciclePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(screenWidth, screenHeight);
	}
}
