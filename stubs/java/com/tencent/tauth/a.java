// Stand-in for the QQ OpenSDK DefaultUiListener (shortened com.tencent.tauth.a): an IUiListener that ignores every answer.
package com.tencent.tauth;

public class a implements c {
    @Override
    public void c(Object response) {
    }

    @Override
    public void a(e_2 error) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void b(int code) {
    }
}
