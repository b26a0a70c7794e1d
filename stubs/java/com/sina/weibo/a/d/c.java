// Stand-in for the Weibo SDK WBAPIFactory (shortened com.sina.weibo.a.d.c).
package com.sina.weibo.a.d;

import android.app.Activity;

public final class c {
    public static a a(Activity activity) {
        return new a();
    }
}
