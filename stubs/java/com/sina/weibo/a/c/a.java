// Stand-in for the Weibo SDK UiError (shortened com.sina.weibo.a.c.a).
package com.sina.weibo.a.c;

public class a {
    public final int a;
    public final String b;
    public final String c;

    public a(int errorCode, String errorMessage, String errorDetail) {
        a = errorCode;
        c = errorMessage;
        b = errorDetail;
    }
}
