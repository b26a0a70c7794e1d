/*
 * Account screen that shows the logged-in user's masked phone number, bound email and WeChat/QQ
 * binding state. It lets the user bind an email or start third-party binding. Every displayed
 * value is read from UserCenter's login user: initListener fills them in, and it runs again after
 * a pull-to-refresh stores a fresh user from refreshLogin. The binding buttons are also refreshed
 * when a FlaggedCodeEvent with code 1 arrives on the main thread. WeChat and QQ binding open the
 * /my/login/third route with isBind set to true.
 */
package cn.welretix.lyrics.activitys

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.welretix.common.UserCenter
import cn.welretix.common.event.FlaggedCodeEvent
import cn.welretix.common.net.ApiError
import cn.welretix.common.net.RetrofitClient
import cn.welretix.common.model.RefreshLoginResponse
import cn.welretix.common.util.ToastUtil
import cn.welretix.lyrics.R
import cn.welretix.lyrics.base.BaseActivity
import cn.welretix.lyrics.net.ApiErrorObserver
import cn.welretix.lyrics.net.ApiObserver
import cn.welretix.push.PushManager
import cn.welretix.ui.dialog.DialogBuilder
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/my/bind/account")
class UserAccountActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    override fun initListener() {
        super.initListener()
        // Masks everything except the first three and last two digits. For an 11-digit phone,
        // length - 5 gives six stars, and replaceRange(3, 9) swaps indices 3 to 8, so 13812345678
        // becomes 138******78.
        findViewById<TextView>(R.id.tv_phone).text =
            UserCenter.getInstance().loginUser.let {
                val phone = it.phone!!
                val stars = (0 until phone.length - 5).asSequence()
                    .map { "*" }.joinToString("").toString()
                phone.replaceRange(3, phone.length - 2, stars)
            }
        UserCenter.getInstance().loginUser.let {
            // A non-empty email turns the field into fixed grey text with no background and
            // wrap-content width, so it can no longer be edited. An empty email leaves the field
            // as laid out.
            if (it.email.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_email).apply {
                    isEnabled = false
                    setTextColor(ColorUtils.string2Int("#999999"))
                    text = it.email
                    setBackground(null)
                    layoutParams = layoutParams.apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
                }
            }
        }
        refreshAccountBindings()
    }

    /**
     * 刷新绑定信息
     */
    private fun refreshAccountBindings() {
        // Each accountCenter entry whose key contains "Wechat" or "QQ" sets the matching button. A
        // true value disables the button and shows it as bound; false keeps it enabled for
        // binding. A button with no matching key keeps its current state.
        UserCenter.getInstance().loginUser.accountCenter.apply {
            entries.forEach { entry ->
                entry.key.let {
                    val checked = entry.value
                    if (it.contains("Wechat") == true) {
                        findViewById<Button>(R.id.btn_wechat).apply {
                            isEnabled = !checked
                            text = if (!checked) "绑定" else "已绑定"
                        }
                    }
                    if (it.contains("QQ") == true) {
                        findViewById<Button>(R.id.btn_qq).apply {
                            isEnabled = !checked
                            text = if (!checked) "绑定" else "已绑定"
                        }
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        ImmersionBar.with(this).titleBar(R.id.cl_title_bar).statusBarDarkFont(true).init()
    }

    override fun useEventBus() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FlaggedCodeEvent) {
        // Only code 1 triggers a fresh read of the bindings; other codes are ignored.
        if (event?.getCode() == 1) {
            refreshAccountBindings()
        }
    }

    override fun getLayoutId() = R.layout.act_user_account

    /**
     * Connects pull-to-refresh to this activity, whose onRefresh reloads the user.
     */
    override fun initToolbar() {
        super.initToolbar()
        findViewById<SwipeRefreshLayout>(R.id.sw_refresh).setOnRefreshListener(this)
    }

    fun onClickWeChat(view: View?) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/my/login/third")
            .withString("action", "wechat")
            .withBoolean("isBind", true)
            .navigation()
    }

    fun onClickQQ(view: View?) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/my/login/third")
            .withString("action", "QQ")
            .withBoolean("isBind", true)
            .navigation()
    }

    @SuppressLint("MissingPermission", "SetTextI18n")
    fun onClickEmail(view: View?) {
        val customDialog = DialogBuilder.create(this, R.layout.dialog_bind_email)
        customDialog.setWidth(SizeUtils.dp2px(305F))
        // Focus is requested and the window asks for the soft keyboard to stay visible, so the
        // user can type at once.
        val et = customDialog.getView<EditText>(R.id.et_code).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            setSingleLine(true)
        }
        customDialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        customDialog.setClickListener(object : DialogBuilder.DialogClickListener {
            override fun onClick(view: View?, clickDialog: DialogBuilder?) {
                // Checks for empty input first, then for email format; either failure shows a
                // toast and keeps the dialog open. The format check uses the raw text, while the
                // request sends it with leading and trailing characters at or below a space
                // removed.
                if (view?.id == R.id.tv_confirm) {
                    if (TextUtils.isEmpty(et.text.toString())) {
                        ToastUtil.showText("邮箱不能为空")
                        return
                    }
                    if (!RegexUtils.isEmail(et.text.toString())) {
                        ToastUtil.showText("邮箱格式不正确")
                        return
                    }
                    clickDialog?.dismiss()
                    RetrofitClient.getApiService()
                        .bindEmail(JsonObject().apply {
                        addProperty("email", et.text.toString().trim { it <= ' ' })
                    })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(object : ApiObserver<Any>() {
                            override fun onSuccess(data: Any) {
                                loadingDialog.dismiss()
                                ToastUtil.showText("发送验证成功，请前往邮箱进行验证。")
                            }

                            override fun onFailure(apiError: ApiError) {
                                loadingDialog.dismiss()
                                ToastUtil.showText("发送验证失败")
                            }
                        })
                }
            }
        }, R.id.tv_confirm)
        customDialog.setDismissId(R.id.tv_cancel)
        customDialog.show()
        // Moves the cursor to the end of any text already in the field.
        et.setSelection(et.text.length)
    }

    fun onClickBack(view: View?) {
        this.finish()
    }

    /**
     * Reloads the user from the server using the stored uid, adding pushtoken only when
     * PushManager returns a non-empty token. On success the saved user is replaced and
     * initListener runs again to redraw the phone, email and bindings. The refresh spinner is
     * stopped on both outcomes.
     */
    override fun onRefresh() {
        RetrofitClient.getApiService().refreshLogin(JsonObject().apply {
            addProperty("uid", UserCenter.getInstance().uid)
            PushManager.getDeviceToken().apply {
                if (isNotEmpty()) addProperty("pushtoken", this)
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiErrorObserver<RefreshLoginResponse>() {
                override fun onSuccess(response: RefreshLoginResponse?) {
                    loadingDialog.dismiss()
                    UserCenter.getInstance().saveLoginUser(response?.user)
                    initListener()
                    findViewById<SwipeRefreshLayout>(R.id.sw_refresh).setRefreshing(false)
                }

                override fun onFailure(apiError: ApiError?) {
                    findViewById<SwipeRefreshLayout>(R.id.sw_refresh).setRefreshing(false)
                }
            })
    }
}
