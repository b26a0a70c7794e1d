/*
 * Edits the logged-in user's "about" text. initToolbar pre-fills the field from UserCenter's
 * cached user and keeps a live character counter. onClickSave checks the trimmed text, then sends
 * a profile update that reuses the user's other cached fields. On success it stores the returned
 * user as the new login user and closes the screen. The loading dialog is shown before the request
 * and hidden in both callbacks, so every outcome clears it.
 */
package cn.welretix.lyrics.activitys

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import cn.welretix.common.UserCenter
import cn.welretix.common.model.LoginResponse
import cn.welretix.common.model.request.ProfileRequest
import cn.welretix.common.net.ApiError
import cn.welretix.common.net.RetrofitClient
import cn.welretix.common.util.ToastUtil
import cn.welretix.lyrics.R
import cn.welretix.lyrics.base.BaseActivity
import cn.welretix.lyrics.net.ApiObserver
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ColorUtils
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_nickname_about.*

@Route(path = "/my/login/nickname_about")
class AboutUserActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.act_nickname_about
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
        val user = UserCenter.getInstance().loginUser

        ed_about.setText(user.about)

        // The counter starts from the stored text, for example 12 characters shows "12/150". The
        // 150 limit is only checked on save. Typing past it is not blocked.
        findViewById<TextView>(R.id.tv_size).text = String.format("%d/150", user.about.length)

        ed_about.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            // Runs after every edit. The save label is full red when the field has text and
            // half-transparent red (alpha 7f) when it is empty. The counter uses the raw length,
            // spaces included, while save checks the trimmed length.
            override fun afterTextChanged(et: Editable) {
                val hasText = et.length != 0
                findViewById<TextView>(R.id.tv_save).setTextColor(ColorUtils.string2Int(if (hasText) "#FF3A39" else "#7fFF3A39"))
                findViewById<TextView>(R.id.tv_size).text = String.format("%d/150", et.length)
            }
        })
    }

    fun onClickBack(view: View?) {
        finish()
    }

    // Makes the field focusable, focuses it, moves the cursor to the end and asks the input method
    // to show the keyboard.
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
        // Trimming means whitespace-only input counts as empty. Input of "  hi  " is sent as "hi"
        // and counts as 2 characters against the 150 limit.
        val content = ed_about.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.showText("简介为空！")
            return
        }
        if (content.length > 150) {
            ToastUtil.showText("简介长度不得大于150")
            return
        }
        loadingDialog.showLoading()
        val user = UserCenter.getInstance().loginUser

        // Name, gender and birth date are copied from the cached user, so only the about text
        // changes in the request.
        RetrofitClient.getApiService()
                .updateProfile(ProfileRequest(user.name, content, user.gender, user.birthDate, ""))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<LoginResponse>() {
                    override fun onFailure(apiErrorModel: ApiError) {
                        loadingDialog.hideLoading()
                        ToastUtil.showText("更新资料失败，请重新填写")
                    }

                    override fun onSuccess(response: LoginResponse?) {
                        loadingDialog.hideLoading()
                        ToastUtil.showText("更新资料成功")
                        // The cache is replaced with the server's response before the screen
                        // closes, so later screens read the updated profile.
                        UserCenter.getInstance().saveLoginUser(response)
                        finish()
                    }
                })
    }
}
