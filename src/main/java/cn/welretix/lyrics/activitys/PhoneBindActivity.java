/*
 * Lets the current user attach a phone number to their account with an SMS code. initToolbar looks
 * up the views and wires the watchers that gate the send and bind buttons by input length.
 * onClickLoginSms requests a code and starts a resend countdown, and submitBind posts the number
 * and code, saves the returned user and moves on to the profile or main screen. Both network calls
 * run on an io thread and report back on the main thread, with the loading dialog shown from
 * request to reply. Leaving by back logs the user out.
 */
package cn.welretix.lyrics.activitys;

import android.os.CountDownTimer;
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
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.popup.PopupCountryCode;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.LyricTextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import razerdp.basepopup.BasePopupWindow;

@Route(path = "/my/login/bind")
public class PhoneBindActivity extends BaseActivity {
    private EditText phoneInput, codeInput;
    private Button bindButton, sendCodeButton;

    private TextView countryCodeView;
    /**
     * Holds at most one running timer: startCountdown cancels and replaces it, and onDestroy
     * cancels and clears it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Gson target for a non-null send-code reply. Only timestamp is read, and it is subtracted
     * from the current time in milliseconds to find how long ago the last code was sent.
     */
    static class SmsTime {
        long timestamp;
    }

    /**
     * Set on every countdown tick and cleared in onFinish. While it is true the phone watcher
     * leaves the send button alone, so typing cannot re-enable it before the countdown ends.
     */
    private boolean isCounting = false;

    /**
     * Turns the keyboard's search or done action, or an Enter key-down, into a bind button click
     * and consumes the event. Any other action returns false so the editor handles it itself.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Shift+Enter is passed back to the editor instead of submitting.
            if (event != null && event.isShiftPressed()) {
                return false;
            }

            // Going through performClick runs the same click listener as a tap, so submitBind's
            // checks still apply.
            bindButton.performClick();
            return true;

        }
        return false;
    }

    /**
     * Checks the input, then posts the code and full number to the bind API. The length checks run
     * only for +86, which needs an 11-character number and a 6-character trimmed code; with any
     * other country code the fields are sent without checks.
     */
    private void submitBind() {
        if (countryCodeView.getText().equals("+86")) {
            if (phoneInput.getText().length() != 11) {
                ToastUtil.showText("请输入正确的手机号");
                return;
            }

            if (codeInput.getText().toString().trim().length() != 6) {
                ToastUtil.showText("请输入正确验证码个数");
                return;
            }
        }

        // Both callbacks below dismiss this dialog.
        loadingDialog.show();

        //发送数据
        JsonObject jsonObjcet = new JsonObject();
        jsonObjcet.addProperty("code", codeInput.getText().toString());
        if (countryCodeView.getText().equals("+86")) {
            jsonObjcet.addProperty("phone", phoneInput.getText().toString());
        } else {
            // A non-86 number is sent as the country code without its plus sign followed by the
            // digits, e.g. "+852" and "61234567" give "85261234567"; for +86 the bare number is
            // sent.
            jsonObjcet.addProperty("phone", countryCodeView.getText().toString().substring(1) + phoneInput.getText().toString());
        }
        // The request runs on an io thread and both callbacks run on the main thread, so they can
        // touch views directly.
        RetrofitClient.getApiService()
                .bindPhone(jsonObjcet)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LoginResponse>() {
                    @Override
                    public void onFailure(ApiError apiError) {
                        loadingDialog.dismiss();
                        // Every bind failure shows the same message; the error code is not
                        // inspected.
                        ToastUtil.showText("绑定失败");
                    }

                    @Override
                    public void onSuccess(LoginResponse userResponse) {

                        Tracker.onEvent("bind_phone");
                        loadingDialog.dismiss();
                        ToastUtil.showText("绑定成功");
                        // The returned user is saved first, then checked for routing: an empty
                        // avatar URL or name opens the profile route, otherwise the main screen
                        // opens.
                        UserCenter.getInstance().saveLoginUser(userResponse);
                        if (TextUtils.isEmpty(userResponse.getAvatarUrl()) || TextUtils.isEmpty(userResponse.getName())) {
                            ARouter.getInstance().build("/my/login/profile").navigation();
                        } else {
                            MainActivity.start(PhoneBindActivity.this);
                        }
                        // This screen closes after either route, so back from the next screen does
                        // not return here.
                        finish();
                    }
                });
    }

    /**
     * Each call cancels the running countDownTimer and replaces it with a new timer built for the
     * given millis.
     */
    private void startCountdown(long millis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks once a second, and the label shows whole seconds left by integer division, e.g.
        // 42,700 ms left shows 42s. If millis is zero or less, Android's CountDownTimer goes
        // straight to onFinish and the button is re-enabled.
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //倒计时进行
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(String.format("%ds后获取", millisUntilFinished / 1000));
                isCounting = true;

            }

            @Override
            public void onFinish() {
                //倒计时结束时调用
                isCounting = false;
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("点击获取");
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Prompts the user to bind a number each time this setup step runs.
        ToastUtil.showText("请绑定手机号");
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Fits the title bar below the status bar and switches the status bar text to dark.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.title_bar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.lyric_activity_bind_phone;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The views are looked up here rather than in initViews, and every listener and callback
        // below relies on these fields being set.
        phoneInput = findViewById(R.id.phone_number);
        codeInput = findViewById(R.id.verify_code);
        bindButton = findViewById(R.id.btn_login_submit);
        sendCodeButton = findViewById(R.id.btn_send_code);
        countryCodeView = findViewById(R.id.tv_area_code);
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
                // While no countdown runs, the send button follows the number: it needs exactly 11
                // characters for +86 and any non-empty text otherwise. The check runs only on text
                // changes, so picking a new country code does not re-evaluate it.
                if (!isCounting && countryCodeView.getText().equals("+86")) {
                    sendCodeButton.setEnabled(s.length() == 11);
                }else if (!isCounting){
                    sendCodeButton.setEnabled(s.length() > 0);
                }
            }
        });

        // The bind button is enabled only when the code field holds exactly 6 characters, spaces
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
                bindButton.setEnabled(s.length() == 6);
            }
        });

        // A keyboard submit on the code field goes through handleEditorAction.
        codeInput.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBind();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Both the system back and onClickBack log the user out before closing this screen.
        UserCenter.getInstance().logout();
        finish();
    }

    public void onClickBack(View view) {
       UserCenter.getInstance().logout();
        finish();
    }

    /**
     * Requests an SMS code for the entered number. The daily quota check comes first and sends
     * nothing when it fails, and the 11-character check applies only to +86.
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
        if (countryCodeView.getText().equals("+86")) {
            // Only +86 requests carry is_cn, with the bare number; any other code sends the
            // country digits and number joined.
            jsonObjcet.addProperty("is_cn", true);
            jsonObjcet.addProperty("phone", phoneInput.getText().toString());
        }else{
            jsonObjcet.addProperty("phone",countryCodeView.getText().toString().substring(1) + phoneInput.getText().toString());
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
                        // Each known error code shows its own message and any other code shows a
                        // general one; the dialog is dismissed before either.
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
                    public void onSuccess(Object result) {

                        loadingDialog.dismiss();
                        // A null reply starts a full 60,000 ms countdown. A non-null one is read
                        // as the time of an earlier send.
                        if (null == result) {
                            startCountdown(1000 * (60));
                        } else {
                            // The wait is 63,000 ms minus the time since that send, e.g. a
                            // timestamp 20,000 ms ago leaves 43,000 ms, shown as 43s.
                            SmsTime smsTime = GsonUtils.fromJson(result.toString(), SmsTime.class);
                            long ago = TimeUtils.getNowMills() - smsTime.timestamp;
                            long left = (1000 * 63) - ago;
                            startCountdown(left);
                            ToastUtil.showText("请稍后进行获取验证码");
                        }
                        //设置可以键盘输入
                        codeInput.setFocusable(true);
                        //获得焦点
                        codeInput.requestFocus();
                        // On both success paths, focus moves to the code field and the soft
                        // keyboard opens.
                        codeInput.setFocusableInTouchMode(true);
                        KeyboardUtils.showSoftInput(codeInput);

                    }
                });

    }


    public void onClickSelectCode(View view) {
        //设置一个监听
        BasePopupWindow basePopupWindow = new PopupCountryCode(this, new PopupCountryCode.CountrySelectListener() {

            @Override
            public void onCountrySelected(int code) {
                // The label becomes "+" followed by the number, e.g. 852 gives "+852"; the request
                // builders strip the plus again with substring(1).
                countryCodeView.setText("+" + code);
            }
        });

        basePopupWindow.Y(false);
        basePopupWindow.e0();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the buttons after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }


    }
}
