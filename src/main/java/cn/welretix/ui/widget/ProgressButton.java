/*
 * A button whose background doubles as a progress bar. Attributes set up three rounded drawables:
 * the button, the track and the bar. setProgress swaps in the track background and asks for a
 * redraw, and onDraw then paints a bar sized by the progress fraction beneath the button text.
 * When a draw finds progress equal to maxProgress, the plain button background comes back and
 * setProgress is ignored until reset is called.
 */
package cn.welretix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import cn.welretix.ui.R;

/**
 * 进度条效果的Button
 */
public class ProgressButton extends AppCompatButton {
    /**底层进度背景 */
    private GradientDrawable progressBackDrawable;
    /**上层进度背景 */
    private GradientDrawable progressDrawable;
    /**最底层背景 */
    private GradientDrawable buttonDrawable;

    private float cornerRadius = 0;
    /**
     * Gap in pixels between the track edge and the filled bar on the top, bottom, left and right
     * of the bar.
     */
    private float progressMargin = 0;
    private int progress;
    private int maxProgress = 100;
    private int minProgress = 0;
    /**
     * Set by onDraw once progress reaches maxProgress; while it is true, setProgress does nothing
     * and onDraw paints no bar.
     */
    private boolean finished;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 读取属性
     * @param context 上下文
     * @param attrs 属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        progressBackDrawable = new GradientDrawable();
        progressDrawable = new GradientDrawable();
        buttonDrawable = new GradientDrawable();

        int defaultButtonColor = ContextCompat.getColor(context, R.color.red_600);
        int defaultProgressColor = ContextCompat.getColor(context, R.color.green_600);
        int defaultProgressBackColor = ContextCompat.getColor(context, R.color.brown_200);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        try {
            progressMargin = ta.getDimension(R.styleable.ProgressButton_progressMargin, progressMargin);
            cornerRadius = ta.getDimension(R.styleable.ProgressButton_cornerRadius, cornerRadius);

            int buttonDefaultColor = ta.getColor(R.styleable.ProgressButton_buttonColor, defaultButtonColor);
            buttonDrawable.setColor(buttonDefaultColor);

            int backColor = ta.getColor(R.styleable.ProgressButton_progressBackColor, defaultProgressBackColor);
            progressBackDrawable.setColor(backColor);

            int progressColor = ta.getColor(R.styleable.ProgressButton_progressColor, defaultProgressColor);
            progressDrawable.setColor(progressColor);

            progress = ta.getInteger(R.styleable.ProgressButton_progress, progress);
            minProgress = ta.getInteger(R.styleable.ProgressButton_minProgress, minProgress);
            maxProgress = ta.getInteger(R.styleable.ProgressButton_maxProgress, maxProgress);

        } finally {
            ta.recycle();
        }

        buttonDrawable.setCornerRadius(cornerRadius);
        progressBackDrawable.setCornerRadius(cornerRadius);
        // The bar is inset by progressMargin, so its corner radius is reduced by the same amount
        // to follow the track's curve.
        progressDrawable.setCornerRadius(cornerRadius - progressMargin);
        setBackgroundDrawable(buttonDrawable);
        finished = false;
    }

    /**
     * This only changes state and neither redraws nor swaps the background, so the result shows
     * once setProgress is called again.
     */
    public void reset(){
        finished = false;
        progress = minProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setProgress(int progress){
        if (!finished) {
            this.progress = progress;
            // Switching to the track background makes the unfilled part visible behind the bar
            // that onDraw paints.
            setBackgroundDrawable(progressBackDrawable);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A progress at or below minProgress paints no bar and leaves only the background.
        if (progress > minProgress && progress <= maxProgress && !finished){
            // The bar width is the progress fraction of the measured width; for example, width
            // 300, min 0, max 100 and progress 40 give 120 px.
            float w = getMeasuredWidth() *
                    ((float)(progress - minProgress) / (maxProgress - minProgress));

            // This keeps the bar at least two corner radii wide so its rounded ends fit; with
            // radius 10, progress 2 on width 300 (6 px) is widened to 20 px.
            if (w < cornerRadius * 2f){
                w = cornerRadius * 2f; //非圆角边
            }

            progressDrawable.setBounds((int) progressMargin, (int) progressMargin,
                    (int) (w - progressMargin), getMeasuredHeight() - (int)progressMargin);
            progressDrawable.draw(canvas);

            // Reaching the maximum during a draw restores the plain button background and sets
            // finished, so this frame's bar is the last one painted.
            if (progress == maxProgress) {
                setBackgroundDrawable(buttonDrawable);
                finished = true;
            }
        }
        // Called last so the button text is drawn over the bar.
        super.onDraw(canvas);
    }
}
