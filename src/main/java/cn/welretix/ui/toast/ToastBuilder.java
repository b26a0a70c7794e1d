/*
 * Fluent wrapper around a Toast showing a custom view inflated from toast_default, short duration
 * by default; with() creates one, setters configure it and show() displays it.
 */
package cn.welretix.ui.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.welretix.ui.R;

public class ToastBuilder {
    private final Toast toast;
    private final View view;

    private ToastBuilder(Context context) {
        toast = new Toast(context);
        view = LayoutInflater.from(context).inflate(R.layout.toast_default, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public static ToastBuilder with(Context context) {
        return new ToastBuilder(context);
    }

    /**
     * viewId must name a TextView inside the inflated layout, or the cast or lookup fails.
     */
    public ToastBuilder setText(int viewId, CharSequence text) {
        ((TextView) view.findViewById(viewId)).setText(text);
        return this;
    }

    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public ToastBuilder setDuration(int duration) {
        toast.setDuration(duration);
        return this;
    }

    public void show() {
        toast.show();
    }
}
