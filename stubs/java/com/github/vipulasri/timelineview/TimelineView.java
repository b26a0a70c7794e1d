// Stand-in for TimelineView (com.github.vipulasri.timelineview.TimelineView): a round marker with a line above and below.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean startLine = true;
    private boolean endLine = true;

    /**
     * Style attributes in attrs are ignored here: the line stays gray at 2dp and the marker is a
     * plain circle, while TimelineView reads its marker, sizes and line colours from them.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public static int a(int position, int total) {
        return total == 1 ? 3 : position == 0 ? 1 : position == total - 1 ? 2 : 0;
    }

    public void c(int viewType) {
        startLine = viewType == 0 || viewType == 2;
        endLine = viewType == 0 || viewType == 1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        float radius = Math.min(x, 6 * getResources().getDisplayMetrics().density);
        if (startLine) {
            canvas.drawLine(x, 0, x, y - radius, paint);
        }
        if (endLine) {
            canvas.drawLine(x, y + radius, x, getHeight(), paint);
        }
        canvas.drawCircle(x, y, radius, paint);
    }
}
