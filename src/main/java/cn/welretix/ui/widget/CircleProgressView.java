/*
 * Ring progress indicator: a faint full circle as the track, with a round-capped arc over it for
 * the fraction progress / max.
 */
package cn.welretix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int max = 100;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
    }

    /**
     * postInvalidate allows calls from threads other than the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke inside the centred square.
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        ring.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        paint.setColor(0x33FFFFFF);
        canvas.drawOval(ring, paint);
        paint.setColor(0xFFFFB400);
        // Starts at the top (-90 degrees) and sweeps clockwise; progress above max counts as max,
        // 25 of 100 sweeps 90 degrees, and a max of zero or less draws no arc.
        canvas.drawArc(ring, -90, max > 0 ? 360f * Math.min(progress, max) / max : 0, false, paint);
    }
}
