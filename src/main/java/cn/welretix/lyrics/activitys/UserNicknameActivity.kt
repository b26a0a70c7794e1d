/*
 * Lets the signed-in user edit their nickname: the field starts with the stored user name, shows a
 * live count out of 10 and dims the save label while the field is empty. On save, the trimmed text
 * is checked, then sent with the user's other profile fields. The call runs on an IO thread, and
 * the result comes back on the main thread. On success the returned login data is stored and the
 * screen closes; on failure the user stays on the screen to try again.
 */
package cn.welretix.lyrics.activitys

import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import kotlinx.android.synthetic.main.activity_my_nickname.*

@Route(path = "/my/login/nickname_profile")
class UserNicknameActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_nickname
    }

    override fun initViews() {
        super.initViews()
        ImmersionBar.with(this)
            .titleBar(R.id.title_bar)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initToolbar() {
        val userName = UserCenter.getInstance().userName
        // The counter starts at the stored name's length, so it matches the prefilled text before
        // any edits.
        tv_size.text = String.format("%d/10", userName.length)
        ed_nickname.setText(userName)
        ed_nickname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An empty field shows the same red at about half opacity (alpha 7f). The save
                // label is not disabled, so onClickSave still handles the empty case itself.
                tv_save.setTextColor(ColorUtils.string2Int(if (s.isEmpty()) "#7fFF3A39" else "#FF3A39"))
                // The counter counts raw characters, spaces included, while onClickSave checks the
                // trimmed length. For example, "ab  " shows 4/10 but is saved as "ab".
                tv_size.text = String.format("%d/10", s.length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun onClickBack(view: View) {
        finish()
    }

    fun onClickSave(view: View) {
        // Trimming first means a field of only spaces counts as empty, and surrounding spaces
        // don't count toward the 10-character limit.
        val nickname = ed_nickname.text.toString().trim()
        // 昵称为空判断
        if (nickname.isEmpty()) {
            ToastUtil.showText("昵称为空！")
            return
        }
        // 昵称长度判断
        if (nickname.length > 10) {
            ToastUtil.showText("昵称长度不得大于10")
            return
        }
        loadingDialog.show()
        // The other profile fields come from the record refreshLoginUser returns, so the request
        // carries them along with the new nickname.
        val userInfo = UserCenter.getInstance().refreshLoginUser()
        RetrofitClient.getApiService().updateProfile(
            ProfileRequest(
                nickname,
                userInfo.about,
                userInfo.gender,
                userInfo.birthDate,
                ""
            )
        )
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<LoginResponse>() {
                // The dialog shown before the request is dismissed in both callbacks, so neither
                // outcome leaves it on screen.
                override fun onSuccess(response: LoginResponse?) {
                    loadingDialog.dismiss()
                    ToastUtil.showText("更新资料成功")
                    // The stored login user is replaced with the server's response before finish,
                    // so screens that read UserCenter afterward see the new nickname.
                    UserCenter.getInstance().saveLoginUser(response)
                    finish()
                }

                override fun onFailure(error: ApiError?) {
                    loadingDialog.dismiss()
                    ToastUtil.showText("更新资料失败，请重新填写")
                }
            })
    }
}
