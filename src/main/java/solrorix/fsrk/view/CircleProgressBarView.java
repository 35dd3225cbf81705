/*
 * Draws a circular progress indicator: a light grey ring with a yellow arc over it that sweeps
 * clockwise from the top in proportion to progress over max. Callers set max and then progress.
 * setProgress asks for a redraw, and onDraw reads both fields, reusing the one Paint and RectF
 * made in the constructors.
 */
package solrorix.fsrk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.xutils.common.util.LogUtil;

import solrorix.fsrk.util.Tools;

/**
 * 黄色圆形进度条控件
 */
public class CircleProgressBarView extends View {

    private int max;

    private int progress;

    public int getMax() {
        return max;
    }

    /**
     * Does not invalidate, so a changed max shows only at the next redraw, for example after
     * setProgress.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        oval = new RectF();
    }

    private Context context;
    private Paint paint;
    private RectF oval;

    public CircleProgressBarView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        oval = new RectF();
        LogUtil.d("=========CircleProgressBarView");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.d("=========onDraw");

        // The ring and the arc share one circle: center 53dp and radius 50dp, with the oval
        // running from 3dp to 103dp, which is 53±50.
        int radius = Tools.dip2px(context, 50);
        int center = Tools.dip2px(context, 53);
        int left = Tools.dip2px(context, 3);
        int right = Tools.dip2px(context, 103);
        //圆
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#e2e2e2"));
        paint.setStrokeWidth(Tools.dip2px(context, 5));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, radius, paint);
        //绘制按比率进度的其他部分
        paint.setColor(Color.parseColor("#f1b948"));
        oval.set(left, left, right, right);
        // An angle of -90 is twelve o'clock. Progress 25 of max 100 gives 360*0.25, a 90-degree
        // clockwise quarter arc.
        canvas.drawArc(oval, -90, 360 * ((float) progress / max), false, paint);
    }


}
