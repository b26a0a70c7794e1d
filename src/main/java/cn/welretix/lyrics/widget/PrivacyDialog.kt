/*
 * Builds a privacy consent dialog whose body text makes the two bracketed agreement titles
 * tappable. Each title opens its own page through UserLicenseSpan or PrivacyPolicySpan. The init
 * block prepares the text and the dialog. Callers then attach button listeners through the chained
 * setters and call show, which also logs a tracking event.
 */
package cn.welretix.lyrics.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.welretix.lyrics.R
import cn.welretix.lyrics.track.Tracker
import cn.welretix.ui.dialog.CustomDialog
import com.blankj.utilcode.util.SizeUtils

class PrivacyDialog(context: Context) {
    private val dialog: CustomDialog
    private val privacyText = "我们非常重视您的隐私保护和个人信息保护, 我们特别提示您在使用写首好歌服务前，阅读隐私协议，以了解我们在收集和使用您相关个人信息时的处理规则。\n" +
            "\n" +
            "请仔细阅读并确认《隐私政策》和《用户协议》（特别是加粗或下划线标注的内容），我们将严格按照政策内容使用和保护您的个人信息，为您提供更好的服务，感谢您的信任！"
    private val userLicenseText = "《用户协议》"
    private val privacyPolicyText = "《隐私政策》"

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * The button is looked up in the dialog's view on each call. Returning this lets calls chain,
     * as in PrivacyDialog(ctx).setOnConfirmListener(a).setOnCancelListener(b).show().
     */
    fun setOnConfirmListener(listener: View.OnClickListener): PrivacyDialog {
        val btnConfirm = dialog.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.setOnClickListener(listener)
        return this
    }

    fun setOnCancelListener(listener: View.OnClickListener): PrivacyDialog {
        val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        btnCancel.setOnClickListener(listener)
        return this
    }

    fun show(): PrivacyDialog {
        // Outside touches don't close the dialog, so it only closes when a listener calls dismiss.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        Tracker.onEventWithLabel("privacy", "show")
        return this
    }

    /**
     * Property initializers and init run in declaration order, so the three strings are set before
     * this block reads them and dialog is assigned before any method can use it.
     */
    init {
        // Both titles must appear verbatim in privacyText. If one is missing, indexOf returns -1,
        // and setSpan rejects the negative start.
        val uLicenseIndex = privacyText.indexOf(userLicenseText)
        val privacyIndex = privacyText.indexOf(privacyPolicyText)
        val stringBuilder: SpannableStringBuilder = SpannableStringBuilder(privacyText)
        // EXCLUSIVE_EXCLUSIVE keeps each span to exactly the title's characters.
        stringBuilder.setSpan(
            UserLicenseSpan(),
            uLicenseIndex,
            uLicenseIndex + userLicenseText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        stringBuilder.setSpan(
            PrivacyPolicySpan(),
            privacyIndex,
            privacyIndex + privacyPolicyText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        dialog = CustomDialog.newInstance(context, R.layout.dlg_privacy_policy)
            .setWidth(SizeUtils.dp2px(305f))
        val tvPrivacy = dialog.findViewById<TextView>(R.id.tv_content)
        tvPrivacy.text = stringBuilder
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // the titles would not respond.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
    }
}
