/*
 * Signs the user in with a phone number and SMS code, and offers QQ and WeChat entries that hand
 * off to another route. initToolbar looks up the views, shows one of two back controls according
 * to showBackButton and wires watchers that gate the send and login buttons by input length.
 * onClickLoginSms requests a code and starts the resend countdown, and submitLogin posts the
 * number and code as an SMS login. On success the response is stored and, after a short delay, the
 * user is sent to phone binding, profile completion or the main screen. Event bus events can also
 * open the bind route or the main screen.
 */
package cn.welretix.lyrics.activitys;

import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welretix.common.UserCenter;
import cn.welretix.common.event.FlaggedCodeEvent;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.model.RefreshLoginResponse;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.popup.PopupCountryCode;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.LyricTextUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;

import app.auth.token.TokenStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

@Route(path = "/my/login/phone")
public class PhoneLoginActivity extends BaseActivity {




    private EditText phoneInput, codeInput;
    private Button loginButton, sendCodeButton;
    /**
     * Created with the constructing thread's looper, which is the main one for an activity, and
     * used only to delay post-login navigation by 100 ms.
     */
    private Handler handler=new Handler();
    private TextView countryCodeView;

    /**
     * Holds at most one running timer: startCountdown replaces it and onDestroy cancels and clears
     * it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Gson target for a non-null send-code reply. timestamp is treated as epoch milliseconds
     * because it is subtracted from TimeUtils.getNowMills().
     */
    static class SmsTime {
        long timestamp;
    }

    /**
     * True from the first countdown tick until onFinish. While it is set, the phone watcher does
     * not touch the send button.
     */
    private boolean isCounting = false;

    /**
     * Replaces any running timer with one that lasts millis and ticks each second. Ticks lock the
     * send button and show whole seconds left (30,400 ms shows 30s), and onFinish unlocks it; a
     * zero or negative millis finishes at once.
     */
    private void startCountdown(long millis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(String.format("%ds后获取", millisUntilFinished / 1000));
                isCounting = true;
            }

            @Override
            public void onFinish() {
                //倒计时结束时调用
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("点击获取");
                isCounting = false;

            }
        };
        countDownTimer.start();
    }

    @Override
    protected void initViews() {
        super.initViews();

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.title_bar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();

    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lyric_activity_login_phone;
    }


    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The views are looked up here, and every listener and callback below depends on these
        // fields.
        phoneInput = findViewById(R.id.phone_number);
        codeInput = findViewById(R.id.verify_code);
        loginButton = findViewById(R.id.btn_login_submit);
        sendCodeButton = findViewById(R.id.btn_send_code);
        countryCodeView = findViewById(R.id.tv_area_code);

        // 展示返回按钮
        findViewById(R.id.btn_left).setVisibility(showBackButton ? View.INVISIBLE : View.VISIBLE);
        // showBackButton picks one of two controls: true shows btn_back and hides btn_left, and
        // false does the reverse. INVISIBLE still keeps each control's space in the layout.
        findViewById(R.id.btn_back).setVisibility(showBackButton ? View.VISIBLE : View.INVISIBLE);
        // 可以被点击的文本监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unless a countdown runs, the send button needs exactly 11 characters for +86 and
                // any non-empty text for other codes. A country change alone does not re-run this
                // check.
                if (!isCounting && countryCodeView.getText().equals("+86")) {
                    sendCodeButton.setEnabled(s.length() == 11);
                }else if (!isCounting){
                    sendCodeButton.setEnabled(s.length() > 0);
                }
            }
        });

        // The login button is enabled only at exactly 6 characters in the code field, spaces
        // included.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入完后就能点击
                loginButton.setEnabled(s.length() == 6);
            }
        });

        // The keyboard's search or done action, or an Enter key-down, clicks the login button and
        // consumes the event; other actions go back to the editor.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Shift+Enter is left to the editor rather than submitting.
                    if (event != null && event.isShiftPressed()) {
                        return false;
                    }
                    // performClick reaches submitLogin through the click listener, so its checks
                    // still run.
                    loginButton.performClick();
                    return true;

                }
                return false;

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });
    }

    //提交登录
    public void submitLogin() {
        // Length checks apply only for +86, which needs an 11-character number and a 6-character
        // trimmed code; other country codes go straight to the request.
        if (countryCodeView.getText().equals("+86") ){
            if (phoneInput.getText().length() != 11) {
                ToastUtil.showText("请输入正确的手机号");
                return;
            }
            if (codeInput.getText().toString().trim().length() != 6) {
                ToastUtil.showText("请输入正确验证码个数");
                return;
            }
        }


        loadingDialog.show();
        //发送数据
        JsonObject jsonObjcet = new JsonObject();
        // The body is nested as {"type_login":4,"sms_params":{"phone":...,"code":...}}, with the
        // code trimmed. A non-86 number is the country digits plus the number, e.g. "+1" and
        // "5551234" give "15551234".
        jsonObjcet.addProperty("type_login", 4);
        JsonObject data = new JsonObject();
        if (countryCodeView.getText().equals("+86")) {
            data.addProperty("phone", phoneInput.getText().toString());
        } else {
            data.addProperty("phone", countryCodeView.getText().toString().substring(1) + phoneInput.getText().toString());
        }
        data.addProperty("code", codeInput.getText().toString().trim());
        //添加
        jsonObjcet.add("sms_params", data);

        RetrofitClient.getApiService()
                .login(jsonObjcet)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<RefreshLoginResponse>() {
                    @Override
                    public void onFailure(ApiError apiError) {
                        loadingDialog.dismiss();
                        int code = apiError.getCode();
                        // Known error codes map to their own messages and anything else shows a
                        // general failure, after the dialog is dismissed.
                        switch (code) {
                            case 30001:
                                ToastUtil.showText("获取验证码失败，请稍后尝试");
                                break;
                            case 30002:
                                ToastUtil.showText("输入手机号码不正确请进行检查");
                                break;
                            case 300005:
                                ToastUtil.showText("验证码错误，请重试输入");
                                break;
                            case 310007:
                                ToastUtil.showText("当前手机号已经绑定其他账户");
                                break;
                            default:
                                ToastUtil.showText("验证码校对失败");


                        }
                    }

                    @Override
                    public void onSuccess(RefreshLoginResponse response) {
                        //成功上报
                        Tracker.onEvent("phone_login");
                        Tracker.onEventWithLabel("login","phone");

                        ToastUtil.showText("登录成功");
                        loadingDialog.dismiss();
                        // The whole response goes to TokenStore and its user to UserCenter, both
                        // before the delayed navigation runs.
                        TokenStore.save(response);
                        UserCenter.getInstance().saveLoginUser(response.user);

                        // Navigation waits 100 ms on the main handler, and this activity is not
                        // finished here.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Routing checks the user in order: a missing phone opens the bind
                                // route, then a missing avatar URL or name opens the profile
                                // route, and otherwise the main screen opens.
                                if (TextUtils.isEmpty(response.user.getPhone())) {
                                    ARouter.getInstance().build("/my/login/bind").navigation();
                                } else if (TextUtils.isEmpty(response.user.getAvatarUrl()) || TextUtils.isEmpty(response.user.getName())) {
                                    ARouter.getInstance().build("/my/login/profile").navigation();
                                } else {
                                    // The flag is true when lyric.lyricSize is non-zero or
                                    // lyric.publishSize is zero, e.g. sizes 0 and 3 give false,
                                    // while 0 and 0 give true.
                                    MainActivity.startWithShow(PhoneLoginActivity.this, response.lyric.lyricSize != 0 || response.lyric.publishSize == 0);
                                }
                            }
                        },100);

                    }
                });

    }

    /**
     * Filled from the "is_show_back" intent extra by ARouter injection; it stays true when the
     * extra is absent.
     */
    @ Autowired(name = "is_show_back")
    boolean showBackButton = true;

    @Override
    public void onBackPressed() {
         // Back only closes the screen and leaves the stored login untouched.
         finish();
    }

    public void onClickBack(View v) {
        finish();
    }

    /**
     * Requests an SMS code. The daily quota check runs first and sends nothing on failure, and the
     * 11-character number check applies only to +86.
     */
    public void onClickLoginSms(View view) {
        if (!LyricTextUtils.checkSmsQuota()) {
            ToastUtil.showText("发送信息已超过当天最大次数，请明天重试");
            return;
        }


        if (countryCodeView.getText().equals("+86") && phoneInput.getText().length() != 11) {
            ToastUtil.showText("请输入正确的手机号");
            return;
        }


        loadingDialog.show();

        JsonObject jsonObjcet = new JsonObject();
        // A +86 request adds is_cn true with the bare number; any other request sends the country
        // digits and number joined.
        if (countryCodeView.getText().equals("+86")) {
            jsonObjcet.addProperty("is_cn", true);
            jsonObjcet.addProperty("phone", phoneInput.getText().toString());
        } else {
            jsonObjcet.addProperty("phone", countryCodeView.getText().toString().substring(1) + phoneInput.getText().toString());
        }

        RetrofitClient.getApiService()
                .sendSmsCode(jsonObjcet)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFailure(ApiError apiError) {

                        loadingDialog.dismiss();
                        int code = apiError.getCode();
                        // This switch has its own set of codes, including one for the daily limit;
                        // unknown codes show a general failure.
                        switch (code) {
                            case 30001:
                                ToastUtil.showText("获取验证码失败，请稍后尝试");
                                break;
                            case 30002:
                                ToastUtil.showText("输入手机号码不正确请进行检查");
                                break;
                            case 300006:
                                ToastUtil.showText("输入手机号超出当天限制");
                                break;
                            default:
                                ToastUtil.showText("获取验证码失败");

                                break;

                        }

                    }

                    @Override
                    public void onSuccess(Object response) {
                        loadingDialog.dismiss();
                        // A null reply starts a full 60,000 ms countdown; a non-null one carries
                        // the time of an earlier send.
                        if (null == response) {
                            startCountdown(1000 * (60));
                        } else {
                            SmsTime smsTime = GsonUtils.fromJson(response.toString(), SmsTime.class);
                            long ago = TimeUtils.getNowMills() - smsTime.timestamp;
                            // The remaining wait is 63,000 ms minus the time since that send, e.g.
                            // a send 50,000 ms ago leaves 13,000 ms.
                            long left = (1000 * 63) - ago;
                            startCountdown(left);
                            ToastUtil.showText("请稍后进行获取验证码");
                        }
                        //设置可以键盘输入
                        codeInput.setFocusable(true);
                        //获得焦点
                        codeInput.requestFocus();
                        // On either success path, focus moves to the code field and the soft
                        // keyboard opens.
                        codeInput.setFocusableInTouchMode(true);
                        KeyboardUtils.showSoftInput(codeInput);

                    }
                });

    }


    public void onClickQQ(View view) {
        // QQ and WeChat both open the same route and differ only in the action extra, "QQ" or
        // "wechat".
        ARouter.getInstance().build("/my/login/third").withString("action", "QQ").navigation();
    }

    public void onClickSelectCode(View view) {
        //设置一个监听
        BasePopupWindow basePopupWindow = new PopupCountryCode(this, new PopupCountryCode.CountrySelectListener() {

            @Override
            public void onCountrySelected(int code) {
                // The label becomes "+" followed by the number, and the request builders later
                // strip the plus with substring(1).
                countryCodeView.setText("+" + code);
            }
        });

        basePopupWindow.Y(false);
        basePopupWindow.e0();
    }

    public void onClickWeChat(View v) {
        ARouter.getInstance().build("/my/login/third").withString("action", "wechat").navigation();
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the buttons once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlaggedCodeEvent event) {
        // Runs on the main thread. Code 0 opens the bind route, code 3 opens the main screen with
        // the event's flag, and any other code is ignored.
        switch (event.getCode()) {
            case 0:
                ARouter.getInstance().build("/my/login/bind").navigation();
                break;
            case 3:
                MainActivity.startWithShow(PhoneLoginActivity.this, event.isFlag());
                break;
        }
    }

}
