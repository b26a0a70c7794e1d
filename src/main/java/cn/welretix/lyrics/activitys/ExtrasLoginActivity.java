/*
 * Runs a QQ or WeChat sign-in, or binds one of those accounts, on a blank screen that closes
 * itself when done. initListener picks the provider from loginAction. For QQ, the Tencent auth
 * call reports to QqLoginListener, which stores the token and requests the profile.
 * QqUserInfoListener then sends openid, avatar and name to bindQq or loginQq, depending on isBind.
 * For WeChat, an auth request is sent, and a TextEvent with code 1 later carries the token to
 * bindWechat or loginWechat. Each server callback hides the loading dialog, shows a toast and
 * finishes; successful calls also save the user and post a FlaggedCodeEvent.
 */
package cn.welretix.lyrics.activitys;

import android.content.Intent;
import android.text.TextUtils;

import cn.welretix.common.UserCenter;
import cn.welretix.common.event.FlaggedCodeEvent;
import cn.welretix.common.event.TextEvent;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.model.RefreshLoginResponse;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.util.EventBusUtil;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.AppApplication;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.track.Tracker;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.e_2;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/my/login/third")
public class ExtrasLoginActivity extends BaseActivity {
    /**
     * Filled from the "action" extra. Only "QQ" and "wechat" start a flow; any other value,
     * including the default empty string, closes the screen at once.
     */
    @Autowired
    String loginAction = "";
    /**
     * Filled from the "isBind" extra. When it is false, the default, the user is logged in rather
     * than bound.
     */
    @Autowired
    boolean isBind;

    /**
     * A single listener instance is given to the QQ auth call and to onActivityResult, so the SDK
     * result is reported to the same object that collects userInfo.
     */
    private final com.tencent.tauth.a qqListener = new QqLoginListener(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_extras_blank;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Shows the loading dialog before dispatching. The provider callbacks hide it again, so every
     * started flow ends in one of them.
     */
    @Override
    protected void initListener() {
        super.initListener();
        loadingDialog.showLoading();
        switch (loginAction) {
            case "QQ":
                AppApplication.getTencentAuth().f(this, "get_simple_userinfo", qqListener);
                Tracker.onEvent("qq_login");
                Tracker.onEventWithLabel("login", "qq");
                break;
            case "wechat":
                startWechatLogin();
                Tracker.onEvent("wx_login");
                Tracker.onEventWithLabel("login", "");
                break;
            // Unknown action: no login is started and the activity finishes.
            default:
                loadingDialog.showLoading();
                finish();
                break;
        }
    }


    @Override
    protected void beforeInit() {
        super.beforeInit();
        setStatusBarStyle(1);
    }

    /**
     * Hands every activity result, together with qqListener, to the QQ SDK's static handler so the
     * QQ login result reaches QqLoginListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.tencent.tauth.d_2.h(requestCode, resultCode, data, qqListener);
    }


    /**
     * Sends the collected QQ profile (openid, avatar, name) to the bind endpoint. The request runs
     * on the io scheduler and the callbacks run on the main thread, so they may touch the dialog
     * and finish. On success the returned LoginResponse becomes the saved user and
     * FlaggedCodeEvent(1, true) is posted. Both outcomes finish the activity.
     */
    final void bindQq(JsonObject json) {
        loadingDialog.showLoading();
        RetrofitClient.getApiService()
                .bindQq(json)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        Tracker.onEventWithLabel("bind_qq", "success");
                        ToastUtil.showText("");
                        UserCenter.getInstance().saveLoginUser(response);
                        EventBusUtil.post(new FlaggedCodeEvent(1, true));
                        loadingDialog.hideLoading();
                        finish();
                    }

                    @Override
                    public void onFailure(ApiError response) {
                        Tracker.onEventWithLabel("bind_qq", "fail");
                        ToastUtil.showText("");
                        loadingDialog.hideLoading();
                        finish();
                    }
                });
    }

    /**
     * Login wraps the QQ profile under "qq_params" with type_login 3. WeChat instead uses
     * type_login 2 with a top-level wx_token.
     */
    final void loginQq(JsonObject params) {
        loadingDialog.showLoading();
        JsonObject json = new JsonObject();
        json.addProperty("type_login", 3);
        json.add("qq_params", params);

        RetrofitClient.getApiService()
                .login(json)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<RefreshLoginResponse>() {
                    @Override
                    public void onSuccess(RefreshLoginResponse response) {
                        // Reports the login to the TalkingData agent with the QQ account type,
                        // using the returned user's uid and name.
                        TCAgent.onLogin(response.user.getUid(), TDAccount.AccountType.QQ, response.user.getName());
                        ToastUtil.showText("");
                        loadingDialog.hideLoading();
                        UserCenter.getInstance().saveLoginUser(response.user);
                        // A user without a phone gets event code 0. Otherwise code 3 is posted,
                        // with a flag that is true when lyricSize is non-zero or publishSize is
                        // zero. For example, lyricSize 0 and publishSize 4 gives false, lyricSize
                        // 0 and publishSize 0 gives true, and lyricSize 2 gives true.
                        if (TextUtils.isEmpty(response.user.getPhone())) {
                            EventBusUtil.post(new FlaggedCodeEvent(0, true));
                        } else {
                            EventBusUtil.post(new FlaggedCodeEvent(3,
                                    response.lyric.lyricSize != 0 || response.lyric.publishSize == 0));

                        }
                        finish();

                    }

                    @Override
                    public void onFailure(ApiError response) {
                        loadingDialog.hideLoading();
                        ToastUtil.showText("");
                        finish();
                    }

                });
    }

    /**
     * Spans the two SDK steps and accumulates userInfo: openid is added here, and avatar and name
     * are added later by QqUserInfoListener through its reference to this object.
     */
    class QqLoginListener extends com.tencent.tauth.a {
        final ExtrasLoginActivity activity;
        JsonObject userInfo = new JsonObject();

        public QqLoginListener(ExtrasLoginActivity activity) {
            this.activity = activity;
        }

        /**
         * Success callback of the QQ auth call. A null result or an empty JSON object counts as a
         * failed login, shows a toast and finishes. Any other result is cast to JSONObject.
         */
        @Override
        public void c(Object obj) {
            activity.loadingDialog.hideLoading();
            if (obj == null) {
                ToastUtil.showText("");
                activity.finish();
                return;
            }
            JSONObject jsonResponse = (JSONObject) obj;
            if (jsonResponse.length() == 0) {
                ToastUtil.showText("");
                activity.finish();
                return;
            }
            handleLoginToken(jsonResponse);
        }

        /**
         * A missing key makes getString throw JSONException. The exception is only printed, so the
         * profile request is never made and the activity stays open.
         */
        protected void handleLoginToken(JSONObject jsonObject) {
            try {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                // The token and openid are stored on the auth object only when all three values
                // are non-empty, but openid is added to userInfo either way.
                if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(expires)
                        || TextUtils.isEmpty(openId))) {
                    AppApplication.getTencentAuth().i(token, expires);
                    AppApplication.getTencentAuth().j(openId);
                }
                userInfo.addProperty("openid", openId);
                // Builds the profile request from this activity and a value taken from the auth
                // object, then asks for the profile with a listener that continues the flow.
                f.b.a.a qqUserInfo = new f.b.a.a(activity, AppApplication.getTencentAuth().e());
                qqUserInfo.k(new QqUserInfoListener(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Error callback of the QQ auth call: hide the dialog, show a toast and finish.
         */
        @Override
        public void a(e_2 e) {
            activity.loadingDialog.hideLoading();
            ToastUtil.showText("");
            activity.finish();
        }

        @Override
        public void onCancel() {
            activity.loadingDialog.hideLoading();
            ToastUtil.showText("");
            activity.finish();
        }
    }

    /**
     * Receives the profile JSON. It adds "figureurl_qq_2" as avatar and "nickname" as name to the
     * shared userInfo, then chooses bind or login from the activity's isBind.
     */
    class QqUserInfoListener extends com.tencent.tauth.a {
        final QqLoginListener loginListener;

        QqUserInfoListener(QqLoginListener loginListener) {
            this.loginListener = loginListener;
        }

        @Override
        public void c(Object obj) {
            JSONObject response = (JSONObject) obj;
            try {
                loginListener.userInfo.addProperty("avatar", response.getString("figureurl_qq_2"));
                loginListener.userInfo.addProperty("name", response.getString("nickname"));
                Logger.json(loginListener.userInfo.toString());
                if (loginListener.activity.isBind) {
                    loginListener.activity.bindQq(loginListener.userInfo);
                } else {
                    loginListener.activity.loginQq(loginListener.userInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Errors and cancellation of the profile request take no action. The loading dialog was
         * already hidden in the auth callback, and the activity stays open.
         */
        @Override
        public void a(e_2 e) {

        }

        @Override
        public void onCancel() {

        }
    }


    /**
     * WeChat counterpart of bindQq. onEvent has already shown the loading dialog and put wx_token
     * into jsonObject. Success posts FlaggedCodeEvent(1, true).
     */
    private void bindWechat(JsonObject jsonObject) {
        RetrofitClient.getApiService()
                .bindWechat(jsonObject)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        Tracker.onEventWithLabel("bind_wx", "success");
                        ToastUtil.showText("");
                        UserCenter.getInstance().saveLoginUser(response);
                        EventBusUtil.post(new FlaggedCodeEvent(1, true));
                        loadingDialog.hideLoading();
                        finish();
                    }

                    @Override
                    public void onFailure(ApiError response) {
                        Tracker.onEventWithLabel("bind_wx", "fail");
                        ToastUtil.showText("");
                        loadingDialog.hideLoading();
                        finish();
                    }
                });
    }

    /**
     * Adds type_login 2 to the object that already holds wx_token. After that it follows the same
     * success path as loginQq, but reports the WEIXIN account type.
     */
    private void loginWechat(JsonObject jsonObject) {
        jsonObject.addProperty("type_login", 2);
        RetrofitClient.getApiService()
                .login(jsonObject)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<RefreshLoginResponse>() {
                    @Override
                    public void onSuccess(RefreshLoginResponse response) {
                        TCAgent.onLogin(response.user.getUid(), TDAccount.AccountType.WEIXIN, response.user.getName());
                        ToastUtil.showText("");
                        loadingDialog.hideLoading();
                        UserCenter.getInstance().saveLoginUser(response.user);
                        if (TextUtils.isEmpty(response.user.getPhone())) {
                            EventBusUtil.post(new FlaggedCodeEvent(0, true));
                        } else {
                            EventBusUtil.post(new FlaggedCodeEvent(3,
                                    response.lyric.lyricSize != 0 || response.lyric.publishSize == 0));

                        }
                        finish();

                    }

                    @Override
                    public void onFailure(ApiError response) {
                        loadingDialog.hideLoading();
                        ToastUtil.showText("");
                        finish();
                    }
                });
    }

    /**
     * Runs on the main thread for each TextEvent posted on the event bus. Code 1 carries the
     * WeChat token in its message. Codes 2 and 3 show a toast and finish. Any other code only
     * hides the dialog and leaves the activity open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextEvent event) {
        // The dialog is hidden first, and only code 1 shows it again while its server request
        // runs.
        loadingDialog.hideLoading();
        switch (event.getCode()) {
            case 1:
                loadingDialog.showLoading();
                JsonObject json = new JsonObject();
                json.addProperty("wx_token", event.getMessage());
                if (isBind) {
                    bindWechat(json);
                } else {
                    loginWechat(json);
                }
                break;
            case 2:
                ToastUtil.showText("");
                loadingDialog.hideLoading();
                finish();
                break;
            case 3:
                ToastUtil.showText("");
                loadingDialog.hideLoading();
                finish();
                break;
        }
    }


    /**
     * If WeChat is not installed, the screen closes at once. Otherwise an auth request with scope
     * "snsapi_userinfo" is sent, and the activity waits for the TextEvent handled in onEvent.
     */
    public void startWechatLogin() {
        final IWXAPI api = AppApplication.getWxApi();
        if (!api.isWXAppInstalled()) {
            ToastUtil.showText("");
            loadingDialog.hideLoading();
            finish();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }
    }

}
