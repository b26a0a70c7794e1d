// Stand-in for BasePopup 3.x (razerdp.basepopup.BasePopupWindow): shows its content view in an android.widget.PopupWindow over the activity.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class BasePopupWindow {
    private final Context context;
    private final PopupWindow window;
    private View contentView;
    private int gravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this(context, 0, 0, 0);
    }

    /**
     * Width, height and flag are ignored in this stub, so the window starts match-parent wide and
     * wrap-content high, unlike BasePopup, which sizes the popup from width and height.
     */
    protected BasePopupWindow(Object ownerAnchorParent, int width, int height, int flag) {
        context = (Context) ownerAnchorParent;
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    public Context getContext() {
        return context;
    }

    public void setContentView(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        window.setContentView(contentView);
        window.setWidth(contentView.getLayoutParams().width);
        window.setHeight(contentView.getLayoutParams().height);
        P(contentView);
    }

    public void T(int layoutId) {
        setContentView(layoutId);
    }

    public void P(View contentView) {
        onViewCreated(contentView);
    }

    public void onViewCreated(View contentView) {
    }

    protected Animation C() {
        return onCreateShowAnimation();
    }

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation y() {
        return onCreateDismissAnimation();
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public <T extends View> T l(int id) {
        return findViewById(id);
    }

    public void setViewClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public void c0(View.OnClickListener listener, View... views) {
        setViewClickListener(listener, views);
    }

    public void X(boolean outSideDismiss) {
        window.setOutsideTouchable(outSideDismiss);
    }

    /**
     * Here this only makes the window unfocusable, unlike BasePopup, where it lets touches outside
     * reach the views underneath.
     */
    public void Y(boolean outSideTouchable) {
        window.setFocusable(!outSideTouchable);
    }

    public void a0(int popupGravity) {
        gravity = popupGravity;
    }

    public void V(int height) {
        window.setHeight(height);
    }

    public void W(g_2 listener) {
        window.setOnDismissListener(listener);
    }

    public void e0() {
        window.showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, 0, 0);
        Animation animation = C();
        if (animation != null) {
            contentView.startAnimation(animation);
        }
    }

    public void dismiss() {
        Animation animation = y();
        if (animation == null || !window.isShowing()) {
            window.dismiss();
            return;
        }
        contentView.startAnimation(animation);
        contentView.postDelayed(window::dismiss, animation.getDuration());
    }

    public void i() {
        dismiss();
    }

    public abstract static class g_2 implements PopupWindow.OnDismissListener {
    }
}
