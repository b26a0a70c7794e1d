/*
 * Shows a bare spinner over a transparent window as a blocking progress indicator. Touches outside
 * never close it, and setDismissible decides whether the back key can cancel it.
 */
package cn.welretix.lyrics.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The screens' loading indicator: a small undecorated dialog with a spinner.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    public void showLoading() {
        show();
    }

    /**
     * hideLoading and dismissLoading both end in dismiss, so callers may use either one.
     */
    public void hideLoading() {
        dismiss();
    }

    public void dismissLoading() {
        dismiss();
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }
}
