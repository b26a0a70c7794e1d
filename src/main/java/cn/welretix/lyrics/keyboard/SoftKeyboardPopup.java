/*
 * Measures the soft keyboard's height with a zero-width, full-height popup that resizes with the
 * input method. Each global layout of the popup's content view reads the visible display frame. It
 * keeps the largest bottom seen so far as the keyboard-closed baseline and reports the gap between
 * that baseline and the current bottom to the listener. Nothing is reported until show() has put
 * the popup on screen, and the listener can be set before or after that.
 */
package cn.welretix.lyrics.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class SoftKeyboardPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private Activity activity;
    private View contentView;
    /**
     * Largest visible-frame bottom seen so far. It starts at 0 and only grows, so the first layout
     * sets the baseline.
     */
    private int maxBottom;
    private KeyboardHeightListener listener;

    public SoftKeyboardPopup(Activity context) {
        super(context);
        activity = context;
        contentView = new View(activity);
        setContentView(contentView);

        // The listener is registered before the popup is shown, so the very first layout pass is
        // observed.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the popup's window shrink when the
        // keyboard opens, and that shrink is what moves the visible frame's bottom.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    public SoftKeyboardPopup show() {
        if (!isShowing()) {
            final View decorView = activity.getWindow().getDecorView();
            // Deferred to the decor view's message queue, so the popup is shown only once the
            // decor view is attached.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
                }
            });
        }
        return this;
    }

    public SoftKeyboardPopup setKeyboardListener(KeyboardHeightListener listener){
        this.listener = listener;
        return this;
    }


    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int bottom = r.bottom;
        if(bottom >maxBottom){
            maxBottom = bottom;
        }

        // 软键盘高度 = 记录到的最大可见底部 - 当前可见底部
        int height = maxBottom - bottom;
        // Example: a baseline of 2340 and a bottom of 1500 while the keyboard is open give 840.
        // After the keyboard closes, the bottom returns to 2340 and 0 is reported. The listener is
        // called on every layout, even when the height has not changed.
        KeyboardHeightListener listener = this.listener;
        if(listener != null){
            listener.onHeightChanged(height);
        }
    }

    public interface KeyboardHeightListener{
        void onHeightChanged(int height);
    }
}
