/*
 * Vertically scrolling picker that draws items as text, highlights the one nearest its centre and
 * reports it once scrolling comes to rest. scrollY is a pixel offset where item i is centred at i
 * * itemHeight; drags move it directly, flings and snaps move it through a Scroller, and settle
 * rounds it to an item and notifies the listener. Setters that change text metrics call reset,
 * which recomputes item height, jumps to the selected item and requests layout, while colour and
 * divider setters only redraw.
 */
package cn.welretix.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends View {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    /**
     * The view is sized to show this many rows.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFling;
    private VelocityTracker velocity;
    private List<T> data = new ArrayList<>();
    private OnItemSelectedListener<T> listener;
    /**
     * Pattern applied with String.format to Integer items; null shows items with String.valueOf.
     */
    private String integerFormat;
    private float textBoundaryMargin;
    private float lineSpacing;
    private float dividerHeight;
    private float textOffsetRatio;
    /**
     * 0 left, 2 right, any other value centred.
     */
    private int textAlign = 1;
    private int dividerType;
    private int dividerColor = 0xFFE1E1E1;
    private int selectedColor = 0xFF333333;
    private int normalColor = 0xFFCCCCCC;
    private boolean showDivider;
    private boolean curved;
    /**
     * Last settled or set position; changes only in settle or the setters.
     */
    private int selected;
    private int itemHeight;
    private float scrollY;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        paint.setTextSize(toPx(16, TypedValue.COMPLEX_UNIT_SP));
        lineSpacing = toPx(16, TypedValue.COMPLEX_UNIT_DIP);
        dividerHeight = toPx(1, TypedValue.COMPLEX_UNIT_DIP);
        reset();
    }

    private float toPx(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * Converts from unit only when scaled is true; otherwise value is already in pixels.
     */
    private float size(float value, boolean scaled, int unit) {
        return scaled ? toPx(value, unit) : value;
    }

    private void reset() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Font height plus line spacing, kept at least 1 so divisions by it stay defined.
        itemHeight = Math.max(1, (int) (fm.descent - fm.ascent + lineSpacing));
        scroller.forceFinished(true);
        scrollY = selected * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Keeps the given list itself and clamps the selection into it; an empty list leaves selected
     * at 0.
     */
    public void setData(List<T> data) {
        this.data = data;
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        reset();
    }

    public List<T> getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        reset();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setTextSize(float textSize, boolean isSp) {
        paint.setTextSize(size(textSize, isSp, TypedValue.COMPLEX_UNIT_SP));
        reset();
    }

    public void setTextBoundaryMargin(float margin, boolean isDp) {
        textBoundaryMargin = size(margin, isDp, TypedValue.COMPLEX_UNIT_DIP);
        reset();
    }

    public void setLineSpacing(float spacing, boolean isDp) {
        lineSpacing = size(spacing, isDp, TypedValue.COMPLEX_UNIT_DIP);
        reset();
    }

    public void setDividerHeight(float height, boolean isDp) {
        dividerHeight = size(height, isDp, TypedValue.COMPLEX_UNIT_DIP);
        invalidate();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        invalidate();
    }

    public void setDividerType(int dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setNormalItemTextColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setIntegerFormat(String integerFormat) {
        this.integerFormat = integerFormat;
        reset();
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
        invalidate();
    }

    public void setTextOffsetRatio(float textOffsetRatio) {
        this.textOffsetRatio = textOffsetRatio;
        invalidate();
    }

    private String text(int position) {
        T item = data.get(position);
        return integerFormat != null && item instanceof Integer ? String.format(integerFormat, item) : String.valueOf(item);
    }

    /**
     * Measures every item, so the cost grows with the data size; used by onMeasure and the narrow
     * divider.
     */
    private float maxTextWidth() {
        float max = 0;
        for (int i = 0; i < data.size(); i++) {
            max = Math.max(max, paint.measureText(text(i)));
        }
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits the widest item plus a margin each side, height fits VISIBLE_ITEMS rows;
        // resolveSize lets parent constraints override both.
        int w = (int) (maxTextWidth() + 2 * textBoundaryMargin) + getPaddingLeft() + getPaddingRight();
        int h = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // Chosen so half the circumference, π·r, equals the visible rows' height.
        float radius = itemHeight * VISIBLE_ITEMS / (float) Math.PI;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x;
        if (textAlign == 0) {
            paint.setTextAlign(Paint.Align.LEFT);
            // textOffsetRatio moves left- or right-aligned text inward by that fraction of the
            // width; centred text ignores it.
            x = getPaddingLeft() + textBoundaryMargin + textOffsetRatio * getWidth();
        } else if (textAlign == 2) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight() - textBoundaryMargin - textOffsetRatio * getWidth();
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = getWidth() / 2f;
        }
        int nearest = Math.round(scrollY / itemHeight);
        // Draws only items within three rows of the nearest one, limited to the data bounds.
        for (int i = Math.max(0, nearest - VISIBLE_ITEMS / 2 - 1); i <= Math.min(data.size() - 1, nearest + VISIBLE_ITEMS / 2 + 1); i++) {
            float dy = i * itemHeight - scrollY;
            float scale = 1;
            if (curved) {
                // An item at arc distance dy sits at angle dy / radius, is drawn at
                // radius·sin(angle) and squashed by cos(angle); itemHeight 50 gives radius about
                // 79.6, and dy 50 gives angle 0.63, scale 0.81 and offset 46.8. Items a quarter
                // turn away or more are hidden.
                double angle = dy / radius;
                if (Math.abs(angle) >= Math.PI / 2) {
                    continue;
                }
                scale = (float) Math.cos(angle);
                dy = (float) (radius * Math.sin(angle));
            }
            // The highlight follows the nearest item during scrolling, before settle updates
            // selected.
            paint.setColor(i == nearest ? selectedColor : normalColor);
            canvas.save();
            canvas.scale(1, scale, x, cy + dy);
            canvas.drawText(text(i), x, cy + dy - (fm.ascent + fm.descent) / 2, paint);
            canvas.restore();
        }
        if (showDivider) {
            paint.setColor(dividerColor);
            float left = getPaddingLeft();
            float right = getWidth() - getPaddingRight();
            // Type 1 narrows the dividers to the widest text plus margins around the centre; other
            // types span the padded width.
            if (dividerType == 1) {
                float half = maxTextWidth() / 2 + textBoundaryMargin;
                left = Math.max(left, getWidth() / 2f - half);
                right = Math.min(right, getWidth() / 2f + half);
            }
            float top = cy - itemHeight / 2f;
            float bottom = cy + itemHeight / 2f;
            // The dividers sit just outside the centre row, above its top and below its bottom.
            canvas.drawRect(left, top - dividerHeight, right, top, paint);
            canvas.drawRect(left, bottom, right, bottom + dividerHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no data lets the touch go elsewhere.
        if (data.isEmpty()) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up lowers getY and raises scrollY, clamped between the first and last
                // item.
                scrollY = Math.max(0, Math.min((data.size() - 1) * itemHeight, scrollY + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                float vy = velocity.getYVelocity();
                // The tracker is recycled at each gesture's end and obtained again on the next.
                velocity.recycle();
                velocity = null;
                // Velocity is in pixels per second and negated because an upward move has negative
                // velocity but must raise scrollY.
                if (Math.abs(vy) > minFling) {
                    scroller.fling(0, (int) scrollY, 0, (int) -vy, 0, 0, 0, (data.size() - 1) * itemHeight);
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    private void settle() {
        // Snaps to the nearest multiple of itemHeight: scrollY 130 with itemHeight 50 animates 20
        // px to 150. Once aligned, the same call records the position and notifies only on change.
        int target = Math.round(scrollY / itemHeight) * itemHeight;
        if (target != (int) scrollY) {
            scroller.startScroll(0, (int) scrollY, 0, target - (int) scrollY, 200);
            invalidate();
        } else {
            int position = target / itemHeight;
            if (position != selected) {
                selected = position;
                if (listener != null) {
                    listener.onItemSelected(this, data.get(position), position);
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        // On the animation's final step settle runs again: after a fling it starts a snap, after a
        // snap it reports the item.
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                settle();
            }
        }
    }
}
