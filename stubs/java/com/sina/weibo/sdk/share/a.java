// Stand-in for the Weibo SDK WbShareCallback (shortened com.sina.weibo.sdk.share.a).
package com.sina.weibo.sdk.share;

public interface a {
    void onComplete();

    void a(com.sina.weibo.a.c.a error);

    void onCancel();
}
