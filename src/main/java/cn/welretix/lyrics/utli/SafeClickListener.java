package cn.welretix.lyrics.utli;

import android.view.View;

/**
 * 防止频繁点击
 * 基于 {@code System#currentTimeMillis} 记录上一次点击时间（所有实例共享），
 * 间隔 < 1500ms 直接忽略（不回调 {@link #onSafeClick}）。
 */
public abstract class SafeClickListener implements View.OnClickListener {

    /** 上次触发安全点击的时间戳（单位：ms） */
    private static long lastClickTime = 0;
    /**
     * 点击事件的时间间隔不能小于 1500ms
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        // lastClickTime is static, so an accepted click on any instance blocks every instance for
        // 1500 ms. Ignored clicks do not move the timestamp.
        if (curClickTime - lastClickTime >= 1500) {
            lastClickTime = curClickTime;
            onSafeClick(v);
        }
    }

    /**
     * 距上次点击不少于 1500ms 时回调
     * @param v
     */
    public abstract void onSafeClick(View v);
}
