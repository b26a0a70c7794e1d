// Stand-in for Aliyun one-click login PhoneNumberAuthHelper: a phone with no SIM, so every token request fails.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PhoneNumberAuthHelper {
    private static final String NO_SIM = "{\"code\":\"600007\",\"msg\":\"No SIM card detected\"}";
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void quitLoginPage() {
    }

    public String getCurrentCarrierName() {
        return "";
    }

    /**
     * Ignores the context and timeout and always fails, posting the no-SIM answer on the main
     * looper; the real helper asks the carrier for a token.
     */
    public void getLoginToken(Context context, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reporter.loggerEnabled) {
                Log.d("PhoneNumberAuthHelper", NO_SIM);
            }
            if (listener != null) {
                listener.onTokenFailed(NO_SIM);
            }
        });
    }
}
