// Stand-in for the QQ OpenSDK UiError (shortened com.tencent.tauth.e).
package com.tencent.tauth;

public class e_2 {
    public final int a;
    public final String b;
    public final String c;

    public e_2(int errorCode, String errorMessage, String errorDetail) {
        a = errorCode;
        c = errorMessage;
        b = errorDetail;
    }
}
