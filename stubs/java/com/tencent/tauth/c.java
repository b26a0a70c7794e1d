// Stand-in for the QQ OpenSDK IUiListener (shortened com.tencent.tauth.c).
package com.tencent.tauth;

public interface c {
    void c(Object response);

    void a(e_2 error);

    void onCancel();

    void b(int code);
}
