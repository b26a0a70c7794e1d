/*
 * Horizontal row of three equally weighted Integer wheels for year, month and day, in that order;
 * subclasses fill and connect them, and the getters expose them for direct styling. Each styling
 * setter applies the same value to all three wheels through each.
 */
package cn.welretix.ui.wheelview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.function.Consumer;

import cn.welretix.ui.wheelview.WheelView;

public abstract class BaseDatePickerView extends LinearLayout {
    protected final WheelView<Integer> yearWheel;
    protected final WheelView<Integer> monthWheel;
    protected final WheelView<Integer> dayWheel;

    public BaseDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearWheel = addWheel(context);
        monthWheel = addWheel(context);
        dayWheel = addWheel(context);
    }

    private WheelView<Integer> addWheel(Context context) {
        WheelView<Integer> wheel = new WheelView<>(context);
        // Zero width with weight 1 gives each wheel a third of the row and the full height.
        addView(wheel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return wheel;
    }

    public WheelView<Integer> getYearWheelView() {
        return yearWheel;
    }

    public WheelView<Integer> getMonthWheelView() {
        return monthWheel;
    }

    public WheelView<Integer> getDayWheelView() {
        return dayWheel;
    }

    /**
     * Applies action to the year, month and day wheels in turn.
     */
    private void each(Consumer<WheelView<Integer>> action) {
        action.accept(yearWheel);
        action.accept(monthWheel);
        action.accept(dayWheel);
    }

    public void setTextSize(float textSize, boolean isSp) {
        each(w -> w.setTextSize(textSize, isSp));
    }

    public void setCurved(boolean curved) {
        each(w -> w.setCurved(curved));
    }

    public void setTextBoundaryMargin(float margin, boolean isDp) {
        each(w -> w.setTextBoundaryMargin(margin, isDp));
    }

    public void setShowDivider(boolean showDivider) {
        each(w -> w.setShowDivider(showDivider));
    }

    public void setDividerType(int dividerType) {
        each(w -> w.setDividerType(dividerType));
    }

    public void setDividerColor(int color) {
        each(w -> w.setDividerColor(color));
    }

    public void setDividerHeight(float height, boolean isDp) {
        each(w -> w.setDividerHeight(height, isDp));
    }

    public void setLineSpacing(float spacing, boolean isDp) {
        each(w -> w.setLineSpacing(spacing, isDp));
    }

    public void setSelectedItemTextColor(int color) {
        each(w -> w.setSelectedItemTextColor(color));
    }

    public void setNormalItemTextColor(int color) {
        each(w -> w.setNormalItemTextColor(color));
    }
}
