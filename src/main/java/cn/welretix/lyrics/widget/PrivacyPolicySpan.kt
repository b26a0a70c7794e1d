/*
 * A clickable span for the privacy policy title. A tap records a "privacy_url" tracking event,
 * then routes to "/app/privacy" with the privacy page address as "url". The span is drawn in the
 * link color with no underline.
 */
package cn.welretix.lyrics.widget

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import cn.welretix.lyrics.R
import cn.welretix.lyrics.track.Tracker
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ColorUtils

class PrivacyPolicySpan internal constructor() : ClickableSpan() {
    override fun onClick(widget: View) {
        Tracker.onEventWithLabel("privacy", "privacy_url")
        ARouter.getInstance()
            .build("/app/privacy")
            .withString(
                "url",
                "https://app.example/privacy/app_privacy.html")
            .navigation()
    }

    override fun updateDrawState(ds: TextPaint) {
        // This replaces the default ClickableSpan styling, which would use the theme's link color
        // with an underline.
        ds.color = ColorUtils.getColor(R.color.privacy_link_color)
        ds.isUnderlineText = false
    }
}
