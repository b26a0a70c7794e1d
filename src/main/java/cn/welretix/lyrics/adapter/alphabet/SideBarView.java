package cn.welretix.lyrics.adapter.alphabet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

/**
 * A to Z down the side of the country list; touching a letter reports it, and the current letter
 * is drawn in red.
 */
public class SideBarView extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String currentLetter = "";
    private OnLetterChangedListener listener;

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(SizeUtils.sp2px(11));
    }

    public void setCurrentLetter(String letter) {
        currentLetter = letter;
        invalidate();
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            String letter = String.valueOf(LETTERS.charAt(i));
            paint.setColor(letter.equals(currentLetter) ? 0xFFFF3A39 : 0xFF666666);
            canvas.drawText(letter, getWidth() / 2f, cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        if (index >= 0 && index < LETTERS.length()) {
            String letter = String.valueOf(LETTERS.charAt(index));
            if (!letter.equals(currentLetter)) {
                setCurrentLetter(letter);
                if (listener != null) {
                    listener.onLetterChanged(letter);
                }
            }
        }
        return true;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
