// Stand-in for Taobao agoo TaobaoRegister: no push channel here.
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {
    public static void setAccsConfigTag(Context context, String tag) {
    }
}
