/*
 * Runs the app's launch screen and picks one of three startup paths from two stored values:
 * whether the privacy terms were accepted and whether a user id is saved. After a splash delay it
 * shows the privacy dialog, opens the phone-number auth page, or refreshes the saved session with
 * the server. A login token from the auth page reaches `tokenListener`, which trades it for a user
 * through the login API, saves that user, and opens the main screen or a follow-up login route.
 * The auth helper, the main-thread `handler`, the launch subscription and the inherited loading
 * dialog are shared across these steps, and `onDestroy` releases all of them.
 */
package cn.welretix.lyrics.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.welretix.common.ActivityStack;
import cn.welretix.common.BaseApplication;
import cn.welretix.common.UserCenter;
import cn.welretix.common.event.FlaggedCodeEvent;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.model.RefreshLoginResponse;
import cn.welretix.common.storage.KvStore;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiErrorObserver;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.widget.PrivacyDialog;
import cn.welretix.push.PushManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ColorUtils;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LaunchActivity extends BaseActivity {

    private PrivacyDialog privacyDialog;
    /**
     * Because this field is static, it outlives the activity. The launch check lowers it to 100
     * for a logged-in user, and nothing in this class raises it again, so later launches in the
     * same process also wait 100 ms.
     */
    private static int splashDelayMs = 3000;
    private PhoneNumberAuthHelper authHelper;
    /**
     * The handler is bound to the looper of the thread that builds the activity. The delayed
     * navigations are posted here so that `onDestroy` can drop any that have not run yet.
     */
    private Handler handler = new Handler();
    private Disposable launchDisposable;

    /**
     * With no data Uri, or with a path other than "/launch", this returns true. For "/launch" it
     * forwards one query parameter to the "/app/launch" route and returns false.
     */
    @Override
    protected boolean checkExtras(Bundle extras) {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String path = uri.getPath();
            switch (path) {
                case "/launch":
                    String type = uri.getQueryParameter("");
                    ARouter.getInstance().build("/app/launch").withString("", type).navigation();
                    break;
                default:
                    return true;
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean useNetwork() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initViews() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent_background)
                .init();
    }

    /**
     * The launch check runs only after the base class has finished its own data setup.
     */
    @Override
    protected void initData() {
        super.initData();
        checkLaunchState();
    }

    @Override
    public void onDestroy() {
        // The auth listener is cleared so SDK callbacks stop reaching this destroyed activity. The
        // launch subscription is disposed so its delayed state can no longer open a dialog or
        // start a request.
        super.onDestroy();
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
        if (authHelper != null) {
            authHelper.setAuthListener(null);
            authHelper = null;
        }
        if (launchDisposable != null) {
            launchDisposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Events arrive on the main thread. Code 3 opens the main screen with the event's flag, then
     * closes the auth page and this activity. Code 0 opens the bind route and leaves this screen
     * open. Every other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlaggedCodeEvent event) {
        switch (event.getCode()) {
            case 3:
                MainActivity.startWithShow(this, event.isFlag());
                authHelper.quitLoginPage();
                finish();
                break;
            case 0:
                ARouter.getInstance().build("/my/login/bind").navigation();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * The listener is registered when the helper is obtained, so token results go to
     * `tokenListener`. The auth UI is configured before the SDK info is set.
     */
    public void initAuthHelper() {
        authHelper = PhoneNumberAuthHelper.getInstance(this, tokenListener);
        authHelper.getReporter().setLoggerEnable(false);
        initAuthUi();
        authHelper.setAuthSDKInfo("");
    }

    /**
     * A custom layout is placed on the auth page through a view delegate. When the view is
     * created, the delegate wires three buttons to the phone-login and third-party login routes
     * and fills the small title with the carrier label.
     */
    private void initAuthUi() {
        AbstractPnsViewDelegate viewDelegate = new AbstractPnsViewDelegate() {
            @Override
            public void onViewCreated(View view) {
                findViewById(R.id.mBackClick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ARouter.getInstance().build("/my/login/phone")
                                .withBoolean("is_show_back", true)
                                .navigation();
                    }
                });
                findViewById(R.id.mLoginWxClick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ARouter.getInstance().build("/my/login/third")
                                .withString("action", "wechat")
                                .navigation();
                    }
                });
                findViewById(R.id.mLoginQQClick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ARouter.getInstance().build("/my/login/third")
                                .withString("action", "QQ")
                                .navigation();
                    }
                });
                ((TextView) findViewById(R.id.mItemTitleSmall))
                        .setText(getCarrierText(authHelper.getCurrentCarrierName()));
            }
        };
        WeakReference<AbstractPnsViewDelegate> viewRef = new WeakReference<>(viewDelegate);

        // Any earlier layout and view registrations are removed first, so a second call to
        // `initAuthHelper` does not stack the custom layout twice.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_other_login, viewRef.get())
                .build());

        // The SDK's own navigation bar, logo, slogan, switch-account link and checkbox are all
        // hidden. The login button and number field are placed by vertical offsets, so they sit
        // among the custom layout's buttons.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(true)
                .setCheckboxHidden(true)
                .setLightColor(true)
                .setLogBtnTextSize(16)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnBackgroundPath("shape_button_phone_login_pressed")
                .setLogBtnHeight(44).setLogBtnWidth(285)
                .setLogBtnOffsetY(265)
                .setStatusBarColor(ColorUtils.getColor(R.color.white))
                .setNumberSize(24)
                .setNumberColor(ColorUtils.getColor(R.color.dark_text))
                .setNumFieldOffsetY(180)
                .setPrivacyState(false)
                .setVendorPrivacyPrefix("")
                .setVendorPrivacySuffix("")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                .create());
    }

    /**
     * Both callbacks first dismiss the loading dialog that the privacy confirmation shows.
     */
    private final TokenResultListener tokenListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String ret) {
            loadingDialog.dismiss();
            try {
                final TokenRet tokenRet = TokenRet.fromJson(ret);
                // Only a result with this specific code is exchanged for a user. The listener is
                // then detached so that no later callback triggers a second login. A parse failure
                // is only printed.
                if ("".equals(tokenRet.getCode())) {
                    loginWithAliyunToken(tokenRet.getToken());
                    authHelper.setAuthListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTokenFailed(String ret) {
            loadingDialog.dismiss();
            final TokenRet tokenRet = TokenRet.fromJson(ret);

            String code = tokenRet.getCode();
            // One failure code opens the phone-login page with no back button, closes the auth
            // page, detaches the listener and finishes. The other listed code only finishes. Every
            // remaining code behaves like the first.
            if (code.equals("")) {
                ARouter.getInstance().build("/my/login/phone")
                        .withBoolean("is_show_back", false)
                        .navigation();
                authHelper.quitLoginPage();
                authHelper.setAuthListener(null);
                finish();
            } else if (code.equals("")) {
                finish();
            } else {
                ARouter.getInstance().build("/my/login/phone")
                        .withBoolean("is_show_back", false)
                        .navigation();
                authHelper.quitLoginPage();
                authHelper.setAuthListener(null);
                finish();
            }
        }
    };


    /**
     * This sends the token as login type 1. The request runs on the io scheduler, and its result
     * is handled on the main thread.
     */
    private void loginWithAliyunToken(String aliyunToken) {
        JsonObject params = new JsonObject();
        params.addProperty("type_login", 1);
        params.addProperty("aliyun_token", aliyunToken);
        RetrofitClient.getApiService().login(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<RefreshLoginResponse>() {
                    @Override
                    public void onFailure(ApiError error) {
                        // When the login fails, the user falls back to the phone-login page, and
                        // both the auth page and this activity close.
                        ToastUtil.showText("");
                        ARouter.getInstance().build("/my/login/phone")
                                .withBoolean("is_show_back", false)
                                .navigation();
                        authHelper.quitLoginPage();
                        finish();
                    }

                    @Override
                    public void onSuccess(final RefreshLoginResponse response) {
                        // Analytics records the login before the user is saved. The next screen
                        // then opens through the handler after 100 ms.
                        TCAgent.onLogin(response.user.getUid(),
                                TDAccount.AccountType.TYPE1 , response.user.getName());
                        Tracker.onEvent("aliyun_login");
                        Tracker.onEventWithLabel("login", "aliyun");
                        UserCenter.getInstance().saveLoginUser(response.user);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A user with both an avatar and a name goes to the main screen.
                                // If either is empty, the profile route opens instead. For the
                                // flag, lyricSize 0 and publishSize 0 give true, lyricSize 0 and
                                // publishSize 2 give false, and lyricSize 3 gives true whatever
                                // publishSize is.
                                if (!TextUtils.isEmpty(response.user.getAvatarUrl()) && !TextUtils.isEmpty(response.user.getName())) {
                                    MainActivity.startWithShow(LaunchActivity.this, response.lyric.lyricSize != 0 || response.lyric.publishSize == 0);
                                } else {
                                    ARouter.getInstance().build("/my/login/profile").navigation();
                                }
                                authHelper.quitLoginPage();
                                finish();
                            }
                        }, 100);
                    }
                });
    }

    /**
     * Each of the three carrier codes maps to a label naming its provider. Any other name returns
     * an empty string, which leaves the title blank.
     */
    static String getCarrierText(String name) {
        String text = "";
        switch (name) {
            case "CMCC":
                text = "中国移动提供认证服务";
                break;
            case "CUCC":
                text = "中国联通提供认证服务";
                break;
            case "CTCC":
                text = "中国电信提供认证服务";
                break;
        }
        return text;
    }

    // 1: privacy terms not yet accepted, 2: no logged-in user, 3: logged in
    private void checkLaunchState() {
        // Both sources are `just`, so `combineLatest` emits one pair during subscribe, and `apply`
        // runs on the calling thread. The privacy flag is checked before the user id. When either
        // is missing, the auth helper is created here, so `requestLoginToken` can use it later.
        launchDisposable = io.reactivex.Observable.combineLatest(
                io.reactivex.Observable.just(KvStore.getInstance().getStore().getBoolean("first_enter_app", false)),
                io.reactivex.Observable.just(TextUtils.isEmpty(UserCenter.getInstance().getUid())),
                new BiFunction<Boolean, Boolean, Integer>() {
                    @Override
                    public Integer apply(Boolean privacyAccepted, Boolean noUser) throws Exception {
                        if (!privacyAccepted) {
                            initAuthHelper();
                            return 1;
                        }
                        if (noUser) {
                            initAuthHelper();
                            return 2;
                        }
                        // The delay selector below reads this field after `apply` returns. A
                        // logged-in user therefore waits 100 ms, while states 1 and 2 wait 3000 ms
                        // unless an earlier launch already lowered the value.
                        splashDelayMs = 100;
                        return 3;
                    }
                })
                .delay(state -> io.reactivex.Observable.timer(splashDelayMs, TimeUnit.MILLISECONDS))
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer state) throws Exception {
                        // The state is handled on the main thread after the delay. The privacy
                        // dialog is skipped when the activity is already finishing, so it is never
                        // attached to a closing window.
                        switch (state) {
                            case 1:
                                if (!isFinishing()) {
                                    showPrivacyDialog();
                                }
                                break;
                            case 2:
                                requestLoginToken();
                                break;
                            case 3:
                                refreshSession();
                                break;
                            default:
                                finish();
                                break;
                        }
                    }
                });
    }

    /**
     * This sends the stored uid and, only when one exists, the push token.
     */
    private void refreshSession() {
        JsonObject params = new JsonObject();
        params.addProperty("uid", UserCenter.getInstance().getUid());
        String pushtoken = PushManager.getDeviceToken();
        if (!TextUtils.isEmpty(pushtoken)) {
            params.addProperty("pushtoken", pushtoken);
        }
        RetrofitClient.getApiService().refreshLogin(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<RefreshLoginResponse>() {
                    @Override
                    public void onFailure(ApiError error) {
                        // On failure the message is shown and the user is logged out. The launch
                        // check then runs again, so the next state is recomputed from the stored
                        // values.
                        ToastUtil.showText(error.getMessage());
                        UserCenter.getInstance().logout();

                        checkLaunchState();
                    }

                    @Override
                    public void onSuccess(final RefreshLoginResponse response) {
                        Tracker.onEvent("refresh_login");
                        // The refreshed user replaces the stored one before the delayed navigation
                        // runs.
                        UserCenter.getInstance().saveLoginUser(response.user);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A user without a phone number is sent to the bind route.
                                // Otherwise the main screen opens, using the same flag rule as the
                                // token login.
                                if (TextUtils.isEmpty(response.user.getPhone())) {
                                    ARouter.getInstance().build("/my/login/bind").navigation();
                                } else {
                                    MainActivity.startWithShow(LaunchActivity.this, response.lyric.lyricSize != 0 || response.lyric.publishSize == 0);
                                }
                                finish();
                            }
                        }, 100);
                    }
                });
    }

    /**
     * The intent carries no data Uri, so `checkExtras` takes its default path.
     */
    public static void start(Activity act) {
        Intent intent = new Intent(act, LaunchActivity.class);
        act.startActivity(intent);
    }

    private void requestLoginToken() {
        // The page gets a 5000 ms timeout, and the result arrives in `tokenListener`. This needs
        // `authHelper`, which states 1 and 2 create in the launch check before this call can run.
        authHelper.getLoginToken(LaunchActivity.this, 5000);
    }

    /**
     * Confirming stores the acceptance flag, so the next launch skips the dialog. It also clears
     * any saved user, initialises tracking and shows the loading dialog, which the token callbacks
     * dismiss. It then asks for a token.
     */
    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onEventWithLabel("privacy", "confirm");

                KvStore.getInstance().getStore().putBoolean("first_enter_app", true);
                UserCenter.getInstance().logout();
                Tracker.init(BaseApplication.getInstance(), "");

                loadingDialog.show();
                requestLoginToken();
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onEventWithLabel("privacy", "exit");
                // Declining closes every activity in the stack.
                ActivityStack.getInstance().finishAllSafely();
            }
        });
        dialog.show();
        // The dialog is kept so that `onDestroy` can dismiss it.
        privacyDialog = dialog;
    }
}
