/*
 * Draws the latest recorded PCM frame as 32 bars, each the peak of its slice of samples, drawn
 * above and below the vertical middle according to the two styles. setWaveData may be called from
 * any thread: it swaps a volatile reference and posts a redraw, and onDraw reads that reference
 * once so a single frame is used throughout.
 */
package cn.welretix.lyrics.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.welretix.lyrics.R;

/**
 * Live waveform of the recorder's 16-bit PCM frames: hollow lumps above (up style) and below (down style) the middle.
 */
public class AudioView extends View {
    public enum ShowStyle { STYLE_HOLLOW_LUMP }

    private static final int LUMPS = 32;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile byte[] waveData;
    private ShowStyle upStyle = ShowStyle.STYLE_HOLLOW_LUMP;
    private ShowStyle downStyle = ShowStyle.STYLE_HOLLOW_LUMP;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.skin_color));
    }

    public void setStyle(ShowStyle upStyle, ShowStyle downStyle) {
        this.upStyle = upStyle;
        this.downStyle = downStyle;
        invalidate();
    }

    public void setWaveData(byte[] data) {
        waveData = data;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] data = waveData;
        // Frames shorter than 64 bytes draw nothing, since each of the 32 bars needs at least one
        // 16-bit sample.
        if (data == null || data.length < 2 * LUMPS) {
            return;
        }
        int samples = data.length / 2;
        float width = getWidth() / (float) LUMPS;
        float middle = getHeight() / 2f;
        for (int i = 0; i < LUMPS; i++) {
            int peak = 0;
            // Slice bounds split the samples evenly: a 4096-byte frame has 2048 samples, so bar 1
            // covers samples 64 to 127.
            for (int j = i * samples / LUMPS; j < (i + 1) * samples / LUMPS; j++) {
                // Little-endian sample: the low byte is masked to unsigned, and the high byte
                // keeps the sign.
                peak = Math.max(peak, Math.abs((short) ((data[2 * j] & 0xff) | (data[2 * j + 1] << 8))));
            }
            // The peak is scaled so full scale reaches the edge: a peak of 16384 in a
            // 200-pixel-tall view gives a 50-pixel bar. A quiet slice still gets one stroke width.
            float height = Math.max(peak / 32768f * middle, paint.getStrokeWidth());
            // Each bar takes the middle half of its slot, leaving a quarter of the slot free on
            // each side.
            float left = i * width + width / 4;
            float right = left + width / 2;
            if (upStyle == ShowStyle.STYLE_HOLLOW_LUMP) {
                canvas.drawRect(left, middle - height, right, middle, paint);
            }
            if (downStyle == ShowStyle.STYLE_HOLLOW_LUMP) {
                canvas.drawRect(left, middle, right, middle + height, paint);
            }
        }
    }
}
