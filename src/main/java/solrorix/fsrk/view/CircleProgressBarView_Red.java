/*
 * Draws the same grey ring and proportional progress arc as the yellow variant, but in red. Set
 * max before progress: only setProgress triggers a redraw. onDraw then turns the two fields into a
 * sweep angle, using a Paint and RectF allocated once per instance.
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

public class CircleProgressBarView_Red extends View {

    private int max;

    private int progress;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores the value and invalidates, so onDraw reruns with the new sweep.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public CircleProgressBarView_Red(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        oval = new RectF();
    }
    private Context context;
    private Paint paint;
    private RectF oval;

    public CircleProgressBarView_Red(Context context) {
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

        // The oval bounds (3dp to 103dp) frame the 50dp-radius circle centered at 53dp, so the arc
        // sits exactly on the grey ring.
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
        paint.setColor(Color.parseColor("#ea5656"));
        oval.set(left,left,right,right);
        // The float cast keeps the fraction: progress 3 of max 4 gives 270 degrees from the top,
        // where integer division would give 0.
        canvas.drawArc(oval, -90, 360 * ((float) progress / max), false, paint);
    }


}
