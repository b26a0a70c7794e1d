/*
 * A clickable span for the user agreement title. A tap records a "licence_url" tracking event,
 * then routes to "/app/privacy" with the agreement page address as "url". The span is drawn in the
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

class UserLicenseSpan internal constructor() : ClickableSpan() {
    override fun onClick(widget: View) {
        Tracker.onEventWithLabel("privacy", "licence_url")
        ARouter.getInstance()
            .build("/app/privacy")
            .withString(
                "url",
                "https://app.example/licence/user_licence.html")
            .navigation()
    }

    override fun updateDrawState(ds: TextPaint) {
        // This matches PrivacyPolicySpan, so both titles look the same in the dialog.
        ds.color = ColorUtils.getColor(R.color.privacy_link_color)
        ds.isUnderlineText = false
    }
}
