/*
 * Settings screen that shows the app version and the combined size of three lyric storage
 * directories. From here the user can clear those directories, check for and download an update,
 * log out, or open the about, feedback and account-binding routes. Each onClick method handles one
 * action, and most of them log a Tracker event first. Checking for an update takes two steps:
 * onClickUpgrade fetches an UpdateAppResponse, then showUpdateDialog compares its version with the
 * installed one and connects an Updater download to the dialog. Network calls run on the io
 * scheduler and deliver their results on the main thread, so the callbacks can touch views.
 */
package cn.welretix.lyrics.activitys

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.welretix.common.UserCenter
import cn.welretix.common.net.ApiError
import cn.welretix.common.net.RetrofitClient
import cn.welretix.common.model.UpdateAppResponse
import cn.welretix.common.updater.Updater
import cn.welretix.common.updater.callback.UpdateCallback
import cn.welretix.common.util.ResourceUtil
import cn.welretix.common.util.ToastUtil
import cn.welretix.lyrics.R
import cn.welretix.lyrics.base.BaseActivity
import cn.welretix.lyrics.net.ApiObserver
import cn.welretix.lyrics.track.Tracker
import cn.welretix.lyrics.utli.LyricStorage
import cn.welretix.ui.dialog.DialogBuilder
import cn.welretix.ui.widget.ProgressButton
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import java.io.File

@Route(path = "/my/settings")
class SettingActivity : BaseActivity() {

    /**
     * Observer whose callbacks do nothing, used for requests whose result this screen does not
     * need, such as the server logout call.
     */
    class NoOpCallback : ApiObserver<Any>() {
        override fun onFailure(apiError: ApiError) {
        }

        override fun onSuccess(data: Any) {
        }
    }

    /**
     * Fills in the version label and the cache size. The size is the sum in bytes of the arrange,
     * music and record directories, divided by 1048576 to get MB and then truncated. For example,
     * 5,767,168 bytes is 5.5 and shows as "5MB", and anything under 1 MB shows as "0MB".
     */
    @SuppressLint("SetTextI18n")
    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tv_version)?.text = "版本 ${AppUtils.getAppVersionName()}"
        val arrangeSize = FileUtils.getLength(LyricStorage.arrangeDir)
        val downloadSize = FileUtils.getLength(LyricStorage.musicDir)
        val recordSize = FileUtils.getLength(LyricStorage.recordDir)
        val allCacheSize = (arrangeSize + downloadSize + recordSize) / 1048576.0
        findViewById<TextView>(R.id.tv_clean).text = "${allCacheSize.toInt()}MB"
    }

    override fun initViews() {
        super.initViews()
        ImmersionBar.with(this).titleBar(R.id.cl_title_bar).statusBarDarkFont(true).init()
    }

    override fun getLayoutId() = R.layout.activity_setting

    /**
     * Shows the loading dialog and posts an empty JSON body to the update check. The loading
     * dialog is hidden on both success and failure; on success the response is handed to
     * showUpdateDialog before the loading dialog closes.
     */
    fun onClickUpgrade(view: View?) {
        Tracker.onEvent("click_upgrade")
        loadingDialog.show()
        RetrofitClient.getApiService().checkUpdate(JsonObject()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<UpdateAppResponse>() {
                override fun onFailure(apiErrorModel: ApiError?) {
                    loadingDialog.dismiss()
                }

                override fun onSuccess(updateAppResponse: UpdateAppResponse) {
                    showUpdateDialog(updateAppResponse)
                    loadingDialog.dismiss()
                }
            })
    }

    /**
     * Asks for confirmation before logging out. On confirm it clears the session through logout,
     * opens LaunchActivity, then finishes this screen and every activity that ActivityUtils
     * tracks.
     */
    fun onClickAppOut(view: View?) {
        Tracker.onEvent("open_user_out_dialog")
        val builder = DialogBuilder.create(this, R.layout.dialog_logout)
        builder.setWidth(SizeUtils.dp2px(305F))
        builder.setClickListener(object : DialogBuilder.DialogClickListener {
            override fun onClick(view: View?, dialogBuilder: DialogBuilder?) {
                Tracker.onEvent("click_user_out")
                dialogBuilder!!.dismiss()
                logout()
                startActivity(Intent(this@SettingActivity, LaunchActivity::class.java))
                finish()
                com.blankj.utilcode.util.ActivityUtils.finishAllActivities()
            }
        }, R.id.tv_confirm)
        builder.setDismissId(R.id.tv_cancel)
        builder.show()
    }

    /**
     * The local session in UserCenter is cleared before the server request is sent. The server
     * result is ignored through NoOpCallback, so a failed request still leaves the user logged out
     * locally.
     */
    fun logout() { //退出登录
        UserCenter.getInstance().logout()
        RetrofitClient.getApiService().logout(JsonObject()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(NoOpCallback())
    }

    fun onClickAppAbout(view: View?) {
        Tracker.onEvent("open_about")
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/about").navigation()
    }

    fun onClickBack(view: View?) {
        this.finish()
    }

    fun onClickFeedBack(view: View?) {
        Tracker.onEvent("open_feedback")
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/my/feedback").navigation()
    }

    fun onClickAccount(view: View?) {
        Tracker.onEvent("open_bind_account")
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/my/bind/account").navigation()
    }

    /**
     * Confirmation dialog for clearing the cache. It deletes the contents of the same three
     * directories that initListener measures, then sets the label to "0MB" without measuring them
     * again.
     */
    @SuppressLint("SetTextI18n")
    fun onClickClean(view: View?) {
        val builder = DialogBuilder.create(this, R.layout.dialog_clean_cache)
        builder.setWidth(SizeUtils.dp2px(305F))
        builder.setClickListener(object : DialogBuilder.DialogClickListener {
            override fun onClick(view: View?, dialogBuilder: DialogBuilder?) {
                dialogBuilder?.dismiss()
                listOf(LyricStorage.arrangeDir, LyricStorage.musicDir, LyricStorage.recordDir).forEach { FileUtils.deleteAllInDir(it) }
                findViewById<TextView>(R.id.tv_clean).text = "0MB"
            }
        }, R.id.tv_confirm)
        builder.setDismissId(R.id.tv_cancel)
        builder.show()
    }

    /**
     * Builds the upgrade dialog from the response but shows it only when appVersion is greater
     * than the installed version code; otherwise it just shows a toast saying the app is already
     * up to date. The version-name line is hidden when appVersionName is empty.
     */
    @SuppressLint("SetTextI18n")
    fun showUpdateDialog(resp: UpdateAppResponse) {
        val appVersion = resp.appVersion
        val downloadUrl = resp.downloadUrl
        val forceUpdate = resp.forceupdate
        val updateText = resp.updateText
        val upgradeDialog = DialogBuilder.create(this, R.layout.dialog_upgrade)
        upgradeDialog.setWidth(SizeUtils.dp2px(305F))
        upgradeDialog.getView<TextView>(R.id.tv_msg).text = updateText
        upgradeDialog.getView<TextView>(R.id.tv_version_code).apply {
            visibility = if (TextUtils.isEmpty(resp.appVersionName)) View.GONE else View.VISIBLE
            if (!TextUtils.isEmpty(resp.appVersionName)) text = "版本:${resp.appVersionName}"
        }
        val tvCancel = upgradeDialog.getView<TextView>(R.id.tv_cancel)
        val btnUpgrade = upgradeDialog.getView<ProgressButton>(R.id.btn_upgrade)
        upgradeDialog
            .setClickListener(object : DialogBuilder.DialogClickListener {
                override fun onClick(view: View?, clickDialog: DialogBuilder?) {
                    //点击升级
                    Tracker.onEvent("update_app")
                    // For a forced update the dialog stays open and its button becomes a 0 to 100
                    // progress bar. For an optional update the dialog is dismissed and the
                    // download goes on with no progress shown here.
                    if (forceUpdate == true) {
                        btnUpgrade.setProgress(0)
                        btnUpgrade.setMinProgress(0)
                        btnUpgrade.setMaxProgress(100)
                    } else clickDialog?.dismiss()
                    Updater
                        .Builder()
                        .apply { setUrl(downloadUrl) }
                        .build(this@SettingActivity)
                        .apply {
                            setCallback(object : UpdateCallback() {
                                override fun onProgress(
                                    progress: Long,
                                    total: Long,
                                    isChanged: Boolean
                                ) {
                                    //下载进度
                                    if (forceUpdate) {
                                        // Turns bytes into a percentage, multiplying before
                                        // dividing so integer maths keeps precision: 512 of 2048
                                        // gives 51200 / 2048 = 25.
                                        val p = (progress * 100 / total).toInt()
                                        btnUpgrade.setProgress(p)
                                        btnUpgrade.text = "$p%"
                                        // At 100 the button leaves progress mode and reads as
                                        // finished.
                                        if (p == 100) {
                                            btnUpgrade.reset()
                                            btnUpgrade.text = "下载完成"
                                        }
                                    }
                                }

                                override fun onError(e: Exception?) {
                                    super.onError(e)
                                    // Closes the dialog if it is still open. This matters for a
                                    // forced update, because that dialog has no cancel button and
                                    // cannot be cancelled.
                                    if (clickDialog!!.isShowing) clickDialog.dismiss()
                                    ToastUtil.showText(ResourceUtil.getString(R.string.fail_download_apk))
                                }

                                override fun onFinish(file: File?) {
                                    /*下载完成*/
                                    ToastUtil.showText(ResourceUtil.getString(R.string.finish_download_apk))
                                }
                            })
                        }
                        .start()
                }
            }, R.id.btn_upgrade)
            .setDismissId(R.id.tv_cancel)
        // Both setCancelable and the cancel button's visibility follow forceUpdate, so a forced
        // update dialog cannot be closed with back or cancel.
        if (appVersion!! > AppUtils.getAppVersionCode()) {
            if (forceUpdate) {
                upgradeDialog.setCancelable(false)
                tvCancel.visibility = View.GONE
            } else {
                upgradeDialog.setCancelable(true)
                tvCancel.visibility = View.VISIBLE
            }
            upgradeDialog.show()
        } else ToastUtil.showText(ResourceUtil.getString(R.string.already_latest_version))
    }
}
