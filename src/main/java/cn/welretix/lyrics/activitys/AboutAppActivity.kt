package cn.welretix.lyrics.activitys

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welretix.lyrics.R
import cn.welretix.lyrics.base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.TimeUtils
import com.gyf.immersionbar.ImmersionBar
import java.util.Date

@Route(path = "/app/about")
class AboutAppActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.act_about_app
    }

    override fun initViews() {
        super.initViews()

        ImmersionBar.with(this)
                .titleBar(findViewById<Toolbar>(R.id.toolbar))
                .statusBarDarkFont(true)
                .init()

    }

    override fun initToolbar() {
        super.initToolbar()
        // Each view is looked up as nullable, so a layout without that id skips the step instead
        // of crashing.
        val tvVersion: TextView? = findViewById(R.id.tv_version_code)
        tvVersion?.text = "版本号 ${AppUtils.getAppVersionName()}"

        val tvInfo: TextView? = findViewById(R.id.app_info)
        // The year comes from the device clock when the screen is built, so the line always shows
        // the current year.
        tvInfo?.text = "©${TimeUtils.date2String(Date(), "yyyy")} songbook.example"

        val mailLayout: ConstraintLayout? = findViewById(R.id.cl_email)
        mailLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val data = Uri.parse("mailto:support@songbook.example")
                // ACTION_SENDTO with a mailto: URI is only offered to email apps.
                val intent = Intent(Intent.ACTION_SENDTO, data)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No mail app is installed, so the tap does nothing.
                }
            }
        })
    }

    fun onClickBack(view: View) {
        finish()
    }

    fun onClickPrivacy(view: View?) {
        // PrivacyActivity's injector copies this "url" extra into its url field, and that page is
        // then loaded.
        ARouter.getInstance().build("/app/privacy")
                .withString("url", "https://lyric.songbook.example/privacy/app_privacy.html")
                .navigation()
    }

    fun onClickUser(view: View?) {
        ARouter.getInstance().build("/app/privacy")
                .withString("url", "https://lyric.songbook.example/licence/user_licence.html")
                .navigation()
    }
}
