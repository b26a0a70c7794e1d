/*
 * A SeekBar that draws coloured dots at chosen progress values along its track. onMeasure records
 * the padding and size and derives how many pixels one progress unit spans. onDraw lets the
 * SeekBar draw itself and then places one circle per Tick over it. The tick list comes in through
 * setTicks, which also requests a redraw.
 */
package cn.welretix.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.welretix.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带刻度的进度条
 */
public class TickSeekBar extends AppCompatSeekBar {
    //进度条刻度
    private List<Tick> ticks;
    //用于绘制刻度
    private Paint tickPaint;
    //刻度半径
    private float tickRadius;
    //一个单位进度对应的 x 方向上的移动距离
    private float unitWidth;
    //在 onMeasure 时计算的变量
    private float paddingTop;
    private int viewHeight;
    private int paddingLeft;

    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaint();
    }

    /**
     * This constructor reads no attributes and creates no paint; setTicks creates the paint before
     * any ticks are drawn.
     */
    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected static float dpToPx(float dpValue) {
        // Uses the system display metrics rather than those of the view's context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    private void drawTicks(Canvas canvas) {

        if (ticks == null ||
                ticks.size() == 0) {
            return;
        }
        // Ticks are drawn in list order, so a later tick covers an earlier one where they overlap.
        for (int i = 0; i < ticks.size(); i++) {
            // The tick colour is treated as a colour resource id and resolved through the view's
            // resources.
            tickPaint.setColor(getResources().getColor(ticks.get(i).getColor()));
            // 根据刻度所在单位进度和一个单位进度对应的 x 方向上的移动距离得到刻度的圆心横坐标
            float offset = unitWidth * ticks.get(i).getPosition();
            canvas.drawCircle(
                    // 原点处的 x 坐标 + 刻度圆心距离原点的长度
                    paddingLeft + offset, paddingTop + (viewHeight - paddingTop - getPaddingBottom()) / 2f, tickRadius, tickPaint);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TickSeekBar);
        // The attribute gives the tick diameter, 6 dp by default; halving it gives the radius, so
        // 6 dp at density 2 is 12 px with a radius of 6 px.
        tickRadius = ta.getDimension(R.styleable.TickSeekBar_tick_with, dpToPx(6)) / 2;
        ta.recycle();
    }

    private void computeLayout() {
        paddingTop = getPaddingTop();
        viewHeight = getMeasuredHeight();
        int viewWidth = getMeasuredWidth();
        // 需要计算 unitWidth，也就是一个单位进度对应的 x 方向上的移动距离
        int max = getMax();
        paddingLeft = getPaddingLeft();
        // 使用可绘制的长度处以进度值就是一个单位进度对应的 x 方向上的移动距离
        int progressWidth = viewWidth - paddingLeft - getPaddingRight();
        // For example, width 540 with 20 px of padding on each side and max 100 gives 5 px per
        // unit, so a tick at position 30 is centred at x = 20 + 150 = 170.
        unitWidth = (float) progressWidth / max;
    }

    private void initPaint() {
        if (tickPaint == null) {
            tickPaint = new Paint();
        }
        tickPaint.setAntiAlias(true);
    }


    /**
     * The caller's list is kept by reference. An earlier, different list is cleared before being
     * replaced, so that caller object is emptied; the list already held is kept as it is.
     */
    private void replaceTicks(List<Tick> ticks) {
        if (this.ticks == null) {
            this.ticks = new ArrayList<>();
        } else if (this.ticks != ticks) {
            this.ticks.clear();
        }
        this.ticks = ticks;
    }


    public void setTicks(List<Tick> ticks) {
        //三参构造方法不会初始化画笔
        initPaint();
        replaceTicks(ticks);
        // Redraws so the new ticks appear without waiting for another change.
        invalidate();
    }


    /**
     * 刻度信息
     */
    public static class Tick {
        //刻度的位置
        private float position;
        //刻度的颜色
        private int color;


        /**
         * position is in progress units counted from 0, and color is a colour resource id, not a
         * packed colour value.
         */
        public Tick(float position, int color) {
            this.position = position;
            this.color = color;
        }

        /**
         * 返回颜色信息
         */
        public int getColor() {
            return color;
        }

        /**
         * 返回位置信息
         */
        public float getPosition() {
            return position;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ticks are drawn after the SeekBar so they appear over its track and thumb.
        drawTicks(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after measuring, so the measured width and height read by computeLayout are
        // current.
        computeLayout();
    }
}
