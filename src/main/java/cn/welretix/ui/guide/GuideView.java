/*
 * Spotlight overlay for onboarding. It is added over an activity's whole decor view, darkens the
 * window except for a rounded cut-out around a target view, and places one inflated hint layout
 * above or below that cut-out. GuideViewBuilder fills in the target, padding, corner radius,
 * activity and layout, and build hands back the same instance, so setters called afterwards still
 * change it. The cut-out is recomputed during both layout and drawing from the target's current
 * window position, so it follows the target while the overlay is attached.
 */
package cn.welretix.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GuideView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF spot = new RectF();
    private final int[] padding = new int[4];
    private View target;
    private float radius;
    private Activity activity;
    private int layoutId;
    private GuideInflater inflater;

    private GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        // Being clickable, the overlay consumes taps on the dimmed area instead of letting them
        // reach the views below.
        setClickable(true);
        paint.setColor(0xB3000000);
        // The even-odd fill turns the inner rounded shape into a hole in the outer rectangle.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    public void show() {
        // Repeated show calls while the overlay is attached do nothing.
        if (getParent() != null) {
            return;
        }
        // The layout is inflated only on the first show; later shows reuse the child and do not
        // call the inflater again. The activity must be set before show.
        if (getChildCount() == 0 && layoutId != 0) {
            View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            addView(view);
            if (inflater != null) {
                inflater.onInflate(this, view);
            }
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showGuide() {
        show();
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void dismiss() {
        hide();
    }

    public void dismissGuide() {
        hide();
    }

    private void updateSpot() {
        int[] at = new int[2];
        int[] own = new int[2];
        // Both positions are in window coordinates. Subtracting this view's origin gives the
        // target's box inside the overlay, then padding widens it on the left, top, right and
        // bottom sides.
        target.getLocationInWindow(at);
        getLocationInWindow(own);
        float left = at[0] - own[0];
        float top = at[1] - own[1];
        spot.set(left - padding[0], top - padding[1], left + target.getWidth() + padding[2],
                top + target.getHeight() + padding[3]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null || getChildCount() == 0) {
            return;
        }
        updateSpot();
        View child = getChildAt(0);
        int h = child.getMeasuredHeight();
        // A child taller than the overlay keeps the frame layout's position. Otherwise it goes
        // below the spot when the spot's centre is in the upper half, and above it when not: in a
        // 1000-pixel overlay, a spot centred at 300 with its bottom at 350 puts the child's top at
        // 350.
        if (h < getHeight()) {
            int y = (int) (spot.centerY() < getHeight() / 2f ? spot.bottom : spot.top - h);
            child.layout(child.getLeft(), y, child.getRight(), y + h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        path.reset();
        // The outer rectangle covers the overlay; with no target there is no hole, and the whole
        // window is dimmed.
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null) {
            updateSpot();
            path.addRoundRect(spot, radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
        // Children are drawn after the mask, so the hint layout is not dimmed.
        super.dispatchDraw(canvas);
    }

    public static class GuideViewBuilder {
        private final GuideView guide;

        public GuideViewBuilder(Context context) {
            guide = new GuideView(context);
        }

        public void setTargetView(View target) {
            guide.target = target;
        }

        public void setRadius(float radius) {
            guide.radius = radius;
        }

        public void setPadding(int left, int top, int right, int bottom) {
            guide.padding[0] = left;
            guide.padding[1] = top;
            guide.padding[2] = right;
            guide.padding[3] = bottom;
        }

        public void setActivity(Activity activity) {
            guide.activity = activity;
        }

        public void attach(Activity activity) {
            setActivity(activity);
        }

        public void setLayout(int layoutId, GuideInflater inflater) {
            guide.layoutId = layoutId;
            guide.inflater = inflater;
        }

        public void addLayout(int layoutId, GuideInflater inflater) {
            setLayout(layoutId, inflater);
        }

        public void addGuideLayout(int layoutId, GuideInflater inflater) {
            setLayout(layoutId, inflater);
        }

        public GuideView build() {
            return guide;
        }
    }
}
