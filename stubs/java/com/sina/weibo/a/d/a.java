// Stand-in for the Weibo SDK IWBAPI (shortened com.sina.weibo.a.d.a): a phone without Weibo, the share comes back as an error.
package com.sina.weibo.a.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.ShareTransActivity;

public class a {
    public void b(Context context, AuthInfo authInfo) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    /**
     * Ignores the message and the flag, and opens the local activity that answers with an error
     * instead of handing the share to Weibo.
     */
    public void c(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
        activity.startActivityForResult(new Intent(activity, ShareTransActivity.class), 10001);
    }

    public void a(Intent data, com.sina.weibo.sdk.share.a callback) {
        if (data == null) {
            return;
        }
        int code = data.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.onComplete();
        } else if (code == 1) {
            callback.onCancel();
        } else if (code == 2) {
            callback.a(new com.sina.weibo.a.c.a(code));
        }
    }
}
