/*
 * Lazily builds the single Retrofit instance behind ApiService. Its OkHttp client carries
 * HeaderInterceptor, bypasses any system proxy, retries on connection failure and allows two
 * minutes each to connect, write and read. Gson converts bodies, and the RxJava2 adapter turns
 * calls into Observables.
 */
package cn.welretix.common.net;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import cn.welretix.common.ApiConfig;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

public class RetrofitClient {
    private static RetrofitClient instance = new RetrofitClient();
    private Retrofit retrofit;

    private RetrofitClient() {
    }


    /**
     * Each call builds a new client with its own connection pool; getRetrofit calls it only while
     * building the instance.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        clientBuilder.addInterceptor(new HeaderInterceptor());
        clientBuilder.proxy(Proxy.NO_PROXY);

        clientBuilder.retryOnConnectionFailure(true);
        //timeout
        clientBuilder.connectTimeout(2L, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(2L, TimeUnit.MINUTES);
        clientBuilder.readTimeout(2L, TimeUnit.MINUTES);

        return clientBuilder.build();
    }

    /**
     * The fast path returns the cached instance without locking. Otherwise the null check is
     * repeated inside the lock, so two threads racing on first use build a single instance. The
     * base URL is read only here, so a later change in ApiConfig does not reach the Retrofit
     * already built.
     */
    private static Retrofit getRetrofit() {
        if (instance.retrofit != null) {
            return instance.retrofit;
        }

        if (instance.retrofit == null) {
            synchronized (Retrofit.class) {
                if (instance.retrofit == null) {
                    Retrofit.Builder builder = new Retrofit.Builder();

                    //create http client
                    builder.client(createHttpClient());
                    //baseUrl
                    String baseURL = ApiConfig.getBaseUrl();
                    builder.baseUrl(baseURL);
                    //converter
                    builder.addConverterFactory(GsonConverterFactory.create());
                    //rxjava adapter
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    instance.retrofit = builder.build();
                }
            }
        }
        return instance.retrofit;
    }

    /**
     * Each call has Retrofit create a new proxy, but every proxy shares the one Retrofit and its
     * client.
     */
    public static ApiService getApiService() {
        return getRetrofit().create(ApiService.class);
    }
}
