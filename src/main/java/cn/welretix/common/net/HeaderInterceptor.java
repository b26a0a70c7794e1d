package cn.welretix.common.net;

import android.text.TextUtils;

import cn.welretix.common.UserCenter;

import com.blankj.utilcode.util.k;

import java.io.IOException;

import okhttp3.c0;
import okhttp3.e0;
import okhttp3.x;

public class HeaderInterceptor implements x {
    private String getToken() {
        return UserCenter.getInstance().getToken();
    }

    @Override
    public e0 a(x.a chain) throws IOException {
        //获取原始请求
        c0 originRequest = chain.e();
        //设置请求体
        c0.a builder = originRequest.h();
        // The token is read on every request, so a new login applies without rebuilding the
        // client. An empty token skips x-token.
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.a("x-token", token);
        }
        //设备 os
        builder.a("x-device", "android");
        //设备型号
        builder.a("x-device-name", k.a() + " " + k.b());
        //安卓版本号
        builder.a("x-device-version", String.valueOf(k.c()));

        //瞄歌版本
        builder.a("x-version-code", String.valueOf(com.blankj.utilcode.util.d_2.a()));
        c0 request = builder.b();
        return chain.c(request);
    }
}
