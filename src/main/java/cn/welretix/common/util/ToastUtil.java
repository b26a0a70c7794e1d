/*
 * Shows centered toasts through ToastBuilder, using a static context set by init, which must run
 * before any show call. Each show call writes the text into the tv_content_default view of the
 * toast's layout.
 */
package cn.welretix.common.util;

import android.content.Context;
import android.view.Gravity;

import cn.welretix.common.R;
import cn.welretix.ui.toast.ToastBuilder;

public class ToastUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static void showResource(int resId) {
        // Resolves the string through the same static context and then shows it exactly as
        // showText does.
        showText(appContext.getResources().getString(resId));
    }

    public static void showText(String text) {
        ToastBuilder.with(appContext)
                .setText(R.id.tv_content_default, text)
                .setGravity(Gravity.CENTER, 0, 0)
                .show();
    }

    public static void showTextWithDuration(String text, int duration) {
        ToastBuilder.with(appContext)
                .setText(R.id.tv_content_default, text)
                .setDuration(duration)
                .setGravity(Gravity.CENTER, 0, 0)
                .show();
    }

}
