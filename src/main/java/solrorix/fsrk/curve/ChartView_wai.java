package solrorix.fsrk.curve;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Paint.Style;
import android.os.Build;
import android.view.View;

import java.util.List;

import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.PointBean;
import solrorix.fsrk.util.Tools;

/**
 * 曲线图画面控制类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ChartView_wai extends View {

	/**
	 * Each entry's getY() must parse as a float (setJudge and getYLocation both parse it), and
	 * getMonth() supplies the label printed under its point.
	 */
	public List<PointBean> list1;// 图表的数据
	private List<String> listYLength;// Y轴显示的数字
	private int screenWidth, screenHeight;// 图表显示区域的宽高
	private float xPoint = 0, YPoint = 0;// 原点的X、Y坐标
	public float xScale;// X刻度的宽度
	private float YScale;// Y刻度的宽度
	private float xLength, YLength;// X、Y轴的长度
	private Paint ciclePaint, hollowPaint, ciclelinePaint, hollowlinePaint,
			textPaint;// 画实心点、空心点，线，文字的笔
	private float circleSize;// 画点的大小
	private float textSize;// 画文字大小

	private View view;
	private Context context;

	/**
	 * 传入数据.
	 * 
	 * @param context
	 *            the context
	 * @param list1
	 *            the list1
	 * @param wsize
	 *            图表宽度
	 * @param hsize
	 *            图表高度
	 * @param list_y
	 *            Y轴显示数字
	 */
	public ChartView_wai(Context context) {
		super(context);
		this.context = context;
		view = this;
	}

	public ChartView_wai(Context context, List<PointBean> list1,
			int wsize, int hsize, List<String> list_y) {
		super(context);
		this.context = context;
		view = this;
		SetInfo(list1, wsize, hsize, list_y);
	}

	/**
	 * 初始化坐标系.
	 * 
	 * @param list1
	 *            the list1
	 * @param wsize
	 *            the wsize
	 * @param hsize
	 *            the hsize
	 * @param list_y
	 *            the list_y
	 */
	public void SetInfo(List<PointBean> list1, int wsize, int hsize,
			List<String> list_y) {
		this.list1 = list1;
		this.screenWidth = wsize;
		this.screenHeight = hsize;
		this.listYLength = list_y;
		xPoint = Tools.dip2px(context, 20);// 默认原点X轴坐标
		YPoint = Tools.dip2px(context, 10);// 默认原点Y轴坐标

		// Integer division, so five points fit across the given width: a width of 1003 gives an
		// xScale of 200.
		xScale = screenWidth / 5;// X轴默认宽度

		YScale = YLength / 7;// Y轴默认宽度

		// Grows with the point count. For example, 6 points at an xScale of 200 give 1200, and
		// setMeasure compares this with the width to decide whether to widen the view.
		xLength = xScale * (list1.size());// 自适应X轴长度

		YLength = screenHeight - Tools.dip2px(context, 40);// Y轴长度
		circleSize = Tools.dip2px(context, 5);// 默认画点的大小
		textSize = Tools.dip2px(context, 14);// 默认画文字的大小

		// 初始化实心点画笔
		ciclePaint = new Paint();
		ciclePaint.setStyle(Style.FILL_AND_STROKE);
		ciclePaint.setAntiAlias(true);
		ciclePaint.setColor(Color.parseColor("#a0cd5b"));

		// 初始化实线画笔
		ciclelinePaint = new Paint();
		ciclelinePaint.setStyle(Style.FILL_AND_STROKE);
		ciclelinePaint.setAntiAlias(true);
		ciclelinePaint.setColor(Color.parseColor("#a0cd5b"));

		// 初始化空心点画笔
		hollowPaint = new Paint();
		hollowPaint.setStyle(Style.STROKE);
		hollowPaint.setStrokeWidth(Tools.dip2px(context, 2));
		hollowPaint.setAntiAlias(true);
		hollowPaint.setColor(Color.parseColor("#708f41"));

		// 初始化空心线画笔
		hollowlinePaint = new Paint();
		hollowlinePaint.setStyle(Style.FILL_AND_STROKE);
		hollowlinePaint.setAntiAlias(true);
		hollowlinePaint.setColor(Color.parseColor("#a0cd5b"));
		hollowlinePaint.setStrokeWidth(Tools.dip2px(context, 2));

		// 初始化文字画笔
		textPaint = new Paint();
		textPaint.setStyle(Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#989898"));
		textPaint.setTextSize(textSize);
	}

	/**
	 * 父类方法，开始画曲线图表.
	 * 
	 * @param canvas
	 *            the canvas
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 实线
		for (int i = 0; i < list1.size(); i++) {
			// This must run before point i's dot is drawn. It recolours the shared ciclePaint for
			// this temperature, while the connecting lines use ciclelinePaint, which keeps its
			// fixed colour.
			setJudge(list1.get(i).getY());

			// 连接性曲线
			if (i == 0) {
				// The first point has no predecessor, so only its dot is drawn.
				canvas.drawCircle(xPoint + (i * xScale),
						getYLocation(list1.get(i).getY()), circleSize, ciclePaint);
			} else {
				// 前一个点，根据前一个点的数据画曲线
				canvas.drawLine(xPoint + ((i - 1) * xScale),
						getYLocation(list1.get(i - 1).getY()), xPoint
								+ (i * xScale),
						getYLocation(list1.get(i).getY()), ciclelinePaint);
				// Drawn after the segment so the dot covers the line's end.
				canvas.drawCircle(xPoint + (i * xScale),
						getYLocation(list1.get(i).getY()), circleSize, ciclePaint);
			}

			// 坐标下面的文字
			canvas.drawText(
					list1.get(i).getMonth(),
					xPoint + (i * xScale) - circleSize,
					YPoint + YLength + Tools.dip2px(context, 20), textPaint);

		}
	}

	/**
	 * 功能：各体温区域的判断，将圆点设定成相应的颜色.
	 * 
	 * @param s
	 *            the s
	 */
	private void setJudge(String s) {
		// Throws NumberFormatException for a non-numeric value. The bands assume highFever >=
		// lowFever >= hypothermia, and a value that falls in no band keeps the previous point's
		// colour.
		float Y = Float.parseFloat(s);
		// 高烧
		if (Y >= MyApplication.highFever) {
			ciclePaint.setColor(Color.parseColor("#ff8abb"));
		} else if (Y < MyApplication.highFever && Y >= MyApplication.lowFever) {
			// 低烧
			ciclePaint.setColor(Color.parseColor("#f5d953"));
		} else if (Y < MyApplication.lowFever && Y >= MyApplication.hypothermia) {
			// 正常
			ciclePaint.setColor(Color.parseColor("#a0cd5b"));
		} else if (Y < MyApplication.hypothermia) {
			// 体温过低
			ciclePaint.setColor(Color.parseColor("#5dcbed"));
		}
	}

	/**
	 * The point where onDraw draws item index with the value y.
	 */
	public Point xy2Point(int index, String y) {
		return new Point((int) (xPoint + (index * xScale)), (int) getYLocation(y));
	}

	/**
	 * 功能：根据体温值，在坐标系中对应的画点位置.
	 * 
	 * @param Y
	 *            the y
	 * @return the y location
	 */
	private float getYLocation(String Y) {
		return yLocation(context, Float.parseFloat(Y), listYLength.size(), YLength, YPoint);
	}

	/**
	 * The height of a °C value on a chart with that many Y labels, that Y axis length and that
	 * origin; ChartView_lei places its benchmark line with it too.
	 */
	static float yLocation(Context context, float y, int labels, float YLength, float YPoint) {
		// Readings are clamped to 35..41. Above 41 maps to a fixed 5dp from the top, and below 35
		// maps to the bottom of the Y axis, YPoint + YLength.
		float max = 41;
		float min = 35;
		if (y > max) {
			return Tools.dip2px(context, 5);
		} else if (y < min) {
			return YLength + YPoint;
		} else {
			// With 7 Y labels the divisor is 6, so each label step is one degree: 41 maps to
			// YPoint, 38 to YPoint + YLength/2, and 35 to YPoint + YLength. Fewer than two labels
			// makes the divisor zero or negative.
			return ((max - y) / (labels - 1)) * YLength + YPoint;
		}
	}

	/* 父类方法，测量控件大小 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// setMeasure calls setMeasuredDimension, as onMeasure requires. The parent's measure specs
		// are not consulted.
		setMeasure();
	}

	private void setMeasure() {
		if (xLength > screenWidth) {
			// Widens the view to fit every point, plus the origin offset and a 50px margin. For
			// example, 6 points at an xScale of 200 give xPoint + 1200 + 50, and the result is
			// never narrower than the given width.
			int value = (int) (xPoint + (xScale * (list1.size())) + 50);
			if (value < screenWidth) {
				value = screenWidth;
			}
			setMeasuredDimension(value, screenHeight);
		} else {
			setMeasuredDimension(screenWidth, screenHeight);
		}
	}

}
