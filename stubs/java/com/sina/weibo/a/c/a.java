// Stand-in for the Weibo SDK UiError (shortened com.sina.weibo.a.c.a).
package com.sina.weibo.a.c;

public class a {
    public final int a;

    public a(int errorCode) {
        a = errorCode;
    }
}
