/*
 * Adds identifying headers to every outgoing OkHttp request: the user token when one exists, plus
 * the device OS, manufacturer and model, SDK level and app version code, all set on a rebuilt copy
 * before it goes down the chain.
 */
package cn.welretix.common.net;

import android.text.TextUtils;

import cn.welretix.common.UserCenter;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class HeaderInterceptor implements Interceptor {
    /**
     * The token is read on every request rather than cached, so a login or logout applies from the
     * next call.
     */
    private String getToken() {
        return UserCenter.getInstance().getToken();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        //获取原始请求
        Request originRequest = chain.request();
        //设置请求体
        Request.Builder builder = originRequest.newBuilder();
        String token = getToken();
        // A null or empty token leaves out x-token entirely rather than sending a blank header.
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("x-token", token);
        }
        //设备 os
        builder.addHeader("x-device", "android");
        //设备型号
        builder.addHeader("x-device-name", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
        //安卓版本号
        builder.addHeader("x-device-version", String.valueOf(DeviceUtils.getSDKVersionCode()));

        //瞄歌版本
        builder.addHeader("x-version-code", String.valueOf(AppUtils.getAppVersionCode()));
        Request request = builder.build();
        return chain.proceed(request);
    }
}
