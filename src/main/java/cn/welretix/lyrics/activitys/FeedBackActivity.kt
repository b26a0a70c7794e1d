/*
 * Collects up to 200 characters of feedback and posts them to the server. An optional lyric id and
 * title arrive as routed extras. When the id is present, a label names the work and the id goes
 * into the request body. Text changes drive the save label's colour and a live counter.
 * onClickSave validates the trimmed text, shows the loading dialog, builds a JSON body and closes
 * the screen on success.
 */
package cn.welretix.lyrics.activitys

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import cn.welretix.common.net.ApiError
import cn.welretix.common.net.RetrofitClient
import cn.welretix.common.util.ToastUtil
import cn.welretix.lyrics.R
import cn.welretix.lyrics.base.BaseActivity
import cn.welretix.lyrics.net.ApiObserver
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ColorUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_feed_back.*

@Route(path = "/my/feedback")
class FeedBackActivity : BaseActivity() {

    // This value is what decides whether the work label is shown and whether "lid" is added to the
    // feedback body. A null or empty value skips both.
    @JvmField
    @Autowired(name = "lid")
    var lyricId: String? = null

    // Only used in the label text.
    @JvmField
    @Autowired(name = "lyricTitle")
    var lyricTitle: String? = null

    override fun getLayoutId(): Int {
        return R.layout.act_feed_back
    }

    override fun initViews() {
        super.initViews()

        ImmersionBar.with(this)
                .titleBar(R.id.title_bar)
                .statusBarDarkFont(true)
                .init()

    }

    override fun initToolbar() {
        super.initToolbar()

        // The field starts empty, so the counter starts at zero.
        findViewById<TextView>(R.id.tv_size).text = "0/200"

        findViewById<EditText>(R.id.ed_about).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Called after every edit. An empty field dims the save label to half-transparent red.
            // The counter shows the untrimmed length, for example "37/200".
            override fun afterTextChanged(et: Editable?) {
                val hasText = et!!.length != 0
                findViewById<TextView>(R.id.tv_save).setTextColor(ColorUtils.string2Int(if (hasText) "#FF3A39" else "#7fFF3A39"))
                findViewById<TextView>(R.id.tv_size).text = String.format("%d/200", et.length)
            }
        })

        // The label shows only when a lyric id was routed in; feedback without an id has no work
        // label.
        if (!lyricId.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_lid).apply {
                setVisibility(View.VISIBLE)
                text = "作品：${lyricTitle}"
            }
        }
    }

    fun onClickBack(view: View?) {
        finish()
    }

    // Gives the field focus with the cursor at the end, then asks the input method to show the
    // keyboard.
    fun onClickNickName(view: View?) {
        ed_about.setFocusable(true)
        ed_about.requestFocus()
        ed_about.setFocusableInTouchMode(true)
        ed_about.setSelection(ed_about.text.length)

        ed_about.getContext().getSystemService(Context.INPUT_METHOD_SERVICE).run {
            val imm = this as InputMethodManager
            imm.showSoftInput(ed_about, 0)
        }

    }

    fun onClickSave(view: View?) {
        // Whitespace-only text is rejected as empty. The 200 limit applies to the trimmed length,
        // so leading and trailing spaces do not count against it.
        val content = ed_about.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.showText("反馈为空！")
            return
        }
        if (content.length > 200) {
            ToastUtil.showText("内容长度不得大于200")
            return
        }
        loadingDialog.showLoading()
        // The body is {"desc": text}, plus "lid" only when an id exists, for example
        // {"desc":"wrong line","lid":<id>}.
        val json = JsonObject()
        json.addProperty("desc", content)
        if (!lyricId.isNullOrEmpty()) {
            json.addProperty("lid", lyricId)
        }
        RetrofitClient.getApiService()
                .addFeedback(json)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<Any>() {
                    override fun onFailure(apiErrorModel: ApiError?) {
                        loadingDialog.hideLoading()
                        ToastUtil.showText("上传反馈失败，请重新填写")
                    }

                    override fun onSuccess(obj: Any?) {
                        loadingDialog.hideLoading()
                        ToastUtil.showText("上传反馈成功")
                        finish()
                    }
                })
    }

}
