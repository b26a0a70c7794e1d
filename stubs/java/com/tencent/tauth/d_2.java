// Stand-in for the QQ OpenSDK Tencent entry (shortened com.tencent.tauth.d): answers as a phone without QQ, where no web login is possible.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class d_2 {
    private final QQToken token;

    private d_2() {
        token = new QQToken();
    }

    public static d_2 b(String appId, Context context) {
        return new d_2();
    }

    /**
     * Login never starts: it reports an error on the main looper and returns -1, where the QQ SDK
     * would open QQ.
     */
    public int f(Activity activity, String scope, c listener) {
        notInstalled(listener);
        return -1;
    }

    /**
     * Always returns false and never calls the listener.
     */
    public static boolean h(int requestCode, int resultCode, Intent data, c listener) {
        return false;
    }

    public void i(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public void j(String openId) {
        token.openId = openId;
    }

    public QQToken e() {
        return token;
    }

    public void k(Activity activity, Bundle params, c listener) {
        notInstalled(listener);
    }

    public void l(Activity activity, Bundle params, c listener) {
        notInstalled(listener);
    }

    private static void notInstalled(c listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new e_2()));
    }
}
