/*
 * Scrolling lyric display: loadLrc parses text into lines, buildLayouts wraps each to the view
 * width and records its vertical centre, and updateTime highlights the latest line whose time has
 * passed and animates it to the middle. When dragging is enabled the user can scroll freely; an
 * indicator then shows the time of the line nearest the centre beside a play button whose tap
 * hands that time to the listener. One Scroller drives both snaps and flings through the shared
 * offset, and a delayed task hides the indicator four seconds after release.
 */
package cn.welretix.ui.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LrcView extends View {

    /**
     * Returning true accepts the time: the indicator hides and the tapped line becomes current at
     * once.
     */
    public interface OnPlayClickListener {
        boolean onPlayClick(LrcView view, long time);
    }

    public interface OnLrcClickListener {
        boolean onLrcClick(LrcView view, long time);
    }

    public interface OnLrcSeekListener {
        boolean onSeek(LrcView view, long time);
    }

    private final List<LrcLine> lines = new ArrayList<>();
    /**
     * One wrapped layout per line, index-aligned with lines; stays empty while the view has no
     * usable width, which also disables touch handling and line drawing.
     */
    private final List<StaticLayout> layouts = new ArrayList<>();
    /**
     * centres[i] is the vertical middle of line i in pixels, measured from the top of the first
     * line.
     */
    private float[] centres = new float[0];
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path playPath = new Path();
    private final RectF playRect = new RectF();
    private final Scroller scroller;
    private final GestureDetector detector;
    private final float spacing;
    private final float padding;
    private String loadingText = "";
    /**
     * Highlighted line index, or -1 before the first line's time.
     */
    private int current = -1;
    /**
     * Content y coordinate shown at the view's vertical centre; line i is drawn centres[i] -
     * offset away from the middle.
     */
    private float offset;
    private boolean draggable;
    private boolean showIndicator;
    /**
     * True from a fling's start until the scroller finishes it, so release handling in
     * onTouchEvent leaves the snap to computeScroll.
     */
    private boolean flinging;
    private OnPlayClickListener listener;
    /**
     * Ends a browsing session by hiding the indicator and scrolling back to the playing line, or
     * the first line when none is current.
     */
    private final Runnable hideIndicator = new Runnable() {
        @Override
        public void run() {
            showIndicator = false;
            scrollToLine(Math.max(current, 0));
        }
    };

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        indicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        indicatorPaint.setColor(0xFFAAAAAA);
        spacing = dp(16);
        padding = dp(16);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping the scroller and the pending hide lets a touch catch a running fling
                // and keeps the indicator up.
                scroller.forceFinished(true);
                flinging = false;
                removeCallbacks(hideIndicator);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Keeps scrolling parents from stealing the drag; dy is previous minus current
                // finger position, so dragging up grows offset, clamped between the first and last
                // line centres.
                getParent().requestDisallowInterceptTouchEvent(true);
                showIndicator = true;
                offset = Math.max(centres[0], Math.min(centres[centres.length - 1], offset + dy));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling only counts during a drag that has shown the indicator; velocity is
                // negated for the same reason dy is added in onScroll.
                if (!showIndicator) {
                    return false;
                }
                flinging = true;
                scroller.fling(0, (int) offset, 0, (int) -vy, 0, 0, (int) centres[0], (int) centres[centres.length - 1]);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (showIndicator && playRect.contains(e.getX(), e.getY())) {
                    int line = centreLine();
                    if (listener != null && listener.onPlayClick(LrcView.this, lines.get(line).getTime())) {
                        showIndicator = false;
                        removeCallbacks(hideIndicator);
                        current = line;
                        invalidate();
                    }
                }
                return true;
            }
        });
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Resets current and the scroll state because they refer to the old lines; buildLayouts then
     * puts offset on the first line.
     */
    public void loadLrc(String lrc) {
        lines.clear();
        lines.addAll(LrcParser.parse(lrc));
        current = -1;
        showIndicator = false;
        scroller.forceFinished(true);
        removeCallbacks(hideIndicator);
        buildLayouts();
        invalidate();
    }

    public void setLyric(String lrc) {
        loadLrc(lrc);
    }

    public void setLoadingText(String text) {
        loadingText = text;
        invalidate();
    }

    /**
     * The listener is stored regardless of draggable, but touches only reach it while draggable is
     * true.
     */
    public void setDraggable(boolean draggable, OnPlayClickListener listener) {
        this.draggable = draggable;
        this.listener = listener;
    }

    /**
     * Adapts the other listener type by binding its method as an OnPlayClickListener; binding
     * dereferences listener, so it must not be null.
     */
    public void setDraggable(boolean draggable, OnLrcClickListener listener) {
        setDraggable(draggable, (OnPlayClickListener) listener::onLrcClick);
    }

    public void setSeekable(boolean seekable, OnLrcSeekListener listener) {
        setDraggable(seekable, (OnPlayClickListener) listener::onSeek);
    }

    public void updateTime(long time) {
        int line = -1;
        while (line + 1 < lines.size() && lines.get(line + 1).getTime() <= time) {
            line++;
        }
        if (line != current) {
            current = line;
            if (!showIndicator) {
                scrollToLine(Math.max(line, 0));
            }
            invalidate();
        }
    }

    private void buildLayouts() {
        layouts.clear();
        centres = new float[lines.size()];
        // Before the first layout the width is zero, so this returns with layouts empty and
        // onSizeChanged rebuilds later.
        int width = (int) (getWidth() - 2 * padding);
        if (width <= 0) {
            return;
        }
        float y = 0;
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i).getText();
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            layouts.add(layout);
            // Each centre is the running top plus half the height; heights 40 and 60 with spacing
            // 16 px give centres 20 and 56 + 30 = 86.
            centres[i] = y + layout.getHeight() / 2f;
            y += layout.getHeight() + spacing;
        }
        // Jumps without animation to the current line, or the first one.
        offset = layouts.isEmpty() ? 0 : centres[Math.max(current, 0)];
    }

    private void scrollToLine(int line) {
        if (line >= layouts.size()) {
            return;
        }
        scroller.forceFinished(true);
        // Animates over 300 ms from offset to the line's centre; computeScroll copies each step
        // into offset.
        scroller.startScroll(0, (int) offset, 0, (int) (centres[line] - offset), 300);
        invalidate();
    }

    /**
     * Picks the line whose centre is closest to offset, the earlier one on a tie, and 0 when there
     * are no lines.
     */
    private int centreLine() {
        int line = 0;
        for (int i = 1; i < centres.length; i++) {
            if (Math.abs(centres[i] - offset) < Math.abs(centres[line] - offset)) {
                line = i;
            }
        }
        return line;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildLayouts();
        float size = dp(20);
        // The play button is a dp(20) square at the right padding edge, vertically centred; the
        // triangle's left side sits 20% into it.
        playRect.set(w - padding - size, h / 2f - size / 2, w - padding, h / 2f + size / 2);
        playPath.reset();
        playPath.moveTo(playRect.left + size * 0.2f, playRect.top);
        playPath.lineTo(playRect.right, playRect.centerY());
        playPath.lineTo(playRect.left + size * 0.2f, playRect.bottom);
        playPath.close();
    }

    @Override
    public void computeScroll() {
        // Once a fling's animation is over, the view snaps to the nearest line and schedules the
        // indicator to hide.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
        } else if (flinging) {
            flinging = false;
            scrollToLine(centreLine());
            postDelayed(hideIndicator, 4000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable || layouts.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // The detector runs first so onFling can set flinging before the release check; otherwise
        // a fling release would also start a snap that cancels it.
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && showIndicator && !flinging) {
            scrollToLine(centreLine());
            postDelayed(hideIndicator, 4000);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // Without layouts only the loading text is drawn, centred; the width is kept at least 1 so
        // the layout can be built before sizing.
        if (layouts.isEmpty()) {
            if (!TextUtils.isEmpty(loadingText)) {
                paint.setColor(0xFFAAAAAA);
                StaticLayout layout = StaticLayout.Builder.obtain(loadingText, 0, loadingText.length(), paint,
                        Math.max(1, (int) (getWidth() - 2 * padding))).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
                canvas.save();
                canvas.translate(padding, cy - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
            return;
        }
        for (int i = 0; i < layouts.size(); i++) {
            StaticLayout layout = layouts.get(i);
            float top = cy + centres[i] - offset - layout.getHeight() / 2f;
            if (top > getHeight() || top + layout.getHeight() < 0) {
                continue;
            }
            paint.setColor(i == current ? 0xFFFFB400 : 0xFFAAAAAA);
            canvas.save();
            canvas.translate(padding, top);
            layout.draw(canvas);
            canvas.restore();
        }
        if (showIndicator) {
            long time = lines.get(centreLine()).getTime();
            // Minutes and seconds of the centred line, e.g. 62500 ms gives "01:02".
            String label = String.format(Locale.US, "%02d:%02d", time / 60000, time / 1000 % 60);
            // Subtracting half of ascent plus descent centres the glyphs on cy.
            float textY = cy - (indicatorPaint.descent() + indicatorPaint.ascent()) / 2;
            canvas.drawText(label, padding / 4, textY, indicatorPaint);
            // A thin rule runs from 6 dp after the label to 6 dp before the play button.
            float start = padding / 4 + indicatorPaint.measureText(label) + dp(6);
            canvas.drawRect(start, cy - 0.5f, playRect.left - dp(6), cy + 0.5f, indicatorPaint);
            canvas.drawPath(playPath, indicatorPaint);
        }
    }
}
