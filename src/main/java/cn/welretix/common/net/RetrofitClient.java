package cn.welretix.common.net;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import cn.welretix.common.ApiConfig;

import okhttp3.a0;

import retrofit2.adapter.rxjava2.g_2;
import retrofit2.r;

public class RetrofitClient {
    private static RetrofitClient instance = new RetrofitClient();
    private r retrofit;

    private RetrofitClient() {
    }


    public static a0 createHttpClient() {
        a0.a mHttpClientBuilder = new a0.a();

        mHttpClientBuilder.a(new HeaderInterceptor());
        mHttpClientBuilder.F(Proxy.NO_PROXY);

        mHttpClientBuilder.H(true);
        //timeout
        mHttpClientBuilder.c(2L, TimeUnit.MINUTES);
        mHttpClientBuilder.I(2L, TimeUnit.MINUTES);
        mHttpClientBuilder.G(2L, TimeUnit.MINUTES);

        return mHttpClientBuilder.b();
    }

    private static r getRetrofit() {
        // Once built, the cached instance is returned without taking the lock.
        if (instance.retrofit != null) {
            return instance.retrofit;
        }

        if (instance.retrofit == null) {
            synchronized (r.class) {
                // Checked again under the lock so that two threads that both pass the first check
                // build only one instance.
                if (instance.retrofit == null) {
                    r.b builder = new r.b();

                    //create http client
                    builder.g(createHttpClient());
                    //baseUrl
                    String baseURL = ApiConfig.getBaseUrl();
                    // The base URL is read only here, so a later ApiConfig change has no effect
                    // once the instance is built.
                    builder.c(baseURL);
                    //converter
                    builder.b(retrofit2.u.a.a.f());
                    //rxjava adapter
                    builder.a(g_2.d());
                    instance.retrofit = builder.e();
                }
            }
        }
        return instance.retrofit;
    }

    public static ApiService getApiService() {
        return getRetrofit().b(ApiService.class);
    }
}
