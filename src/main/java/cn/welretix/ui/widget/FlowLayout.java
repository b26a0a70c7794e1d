/*
 * Places children left to right, wrapping onto new lines when the width runs out, up to a maximum
 * line count. onMeasure decides which children fit, recording the last in lastVisibleIndex and the
 * usable width in limit; onLayout relies on those values, repeats the same wrapping and collapses
 * children past the cut. Children use margin layout params, which the overrides at the end
 * enforce.
 */
package cn.welretix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    /**
     * Read from the platform attributes horizontalSpacing, verticalSpacing and maxLines,
     * defaulting to 12 dp, 8 dp and no line limit.
     */
    private static final int[] ATTRS = {android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing, android.R.attr.maxLines};
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int maxLines;
    /**
     * Last child that fits within maxLines, or -1 when none does.
     */
    private int lastVisibleIndex = -1;
    private int limit;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        horizontalSpacing = ta.getDimensionPixelSize(0, 12 * dp);
        verticalSpacing = ta.getDimensionPixelSize(1, 8 * dp);
        maxLines = ta.getInt(2, Integer.MAX_VALUE);
        ta.recycle();
    }

    public int getLastVisibleIndex() {
        return lastVisibleIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width available to rows; an unspecified width means rows never wrap.
        limit = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        lastVisibleIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child always opens a line; later ones wrap when row plus spacing plus
            // their width exceeds limit. With limit 300, spacing 12 and widths 100, the row
            // reaches 212, then 324 > 300, so the third child wraps.
            if (lines == 0 || lineWidth + horizontalSpacing + w > limit) {
                // Stops at the first child that would open a line beyond maxLines, cutting it and
                // every later child; maxLines 0 shows nothing.
                if (lines == maxLines) {
                    break;
                }
                // A finished line adds its height plus vertical spacing; the last line's height is
                // added after the loop.
                height += lines == 0 ? 0 : lineHeight + verticalSpacing;
                lines++;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += horizontalSpacing + w;
                lineHeight = Math.max(lineHeight, h);
            }
            width = Math.max(width, lineWidth);
            lastVisibleIndex = i;
        }
        height += lineHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children cut during measuring get empty bounds so they take no space.
            if (i > lastVisibleIndex) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // x already includes the spacing after the previous child, so this matches the
            // measuring test; a child opening a line never wraps, even when wider than limit.
            if (x > getPaddingLeft() && x - getPaddingLeft() + w > limit) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Only MarginLayoutParams are accepted, so the casts in measuring and layout hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
