/*
 * Shows a web document inside the app. The page address arrives in url through routing, is loaded
 * into the WebView, and the heading is replaced by the page's own title once a load finishes. The
 * same screen serves both the privacy policy and the user licence.
 */
package cn.welretix.lyrics.activitys

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.welretix.lyrics.R
import cn.welretix.lyrics.base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar

@Route(path = "/app/privacy")
class PrivacyActivity : BaseActivity() {

    @JvmField
    @Autowired(name = "url")
    var url: String? = null

    override fun getLayoutId(): Int {
        return R.layout.act_privacy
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

        findViewById<WebView>(R.id.webview).loadUrl(url)

        findViewById<WebView>(R.id.webview).setWebViewClient(object : WebViewClient() {
            // Runs after each finished load, so the heading follows whichever page the view shows
            // last, including pages reached through links.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                findViewById<TextView>(R.id.tv_title).text = view.title
            }
        })
    }

    fun onClickBack(view: View?) {
        finish()
    }
}
