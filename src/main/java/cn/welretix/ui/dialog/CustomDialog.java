/*
 * Wraps a layout resource in a title-less dialog whose window background is transparent, so only
 * the layout's own drawing shows. setWidth fixes the window width, keeps the height at wrap
 * content and returns the dialog for chaining.
 */
package cn.welretix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

public class CustomDialog extends Dialog {

    private CustomDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static CustomDialog newInstance(Context context, int layoutId) {
        return new CustomDialog(context, layoutId);
    }

    public CustomDialog setWidth(int width) {
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }
}
