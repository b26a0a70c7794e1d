/*
 * Observer base that replaces ApiObserver's error handling with one that maps the throwable to an
 * ApiError by exception type and always hands it to onFailure. Unlike ApiObserver, it never logs
 * the user out or navigates to the login screen for particular codes. Successful responses still
 * go through the inherited onNext.
 */
package cn.welretix.lyrics.net;

import android.util.Log;

import cn.welretix.common.net.ApiError;
import cn.welretix.common.model.RspModel;

import com.blankj.utilcode.util.GsonUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class ApiErrorObserver<T> extends ApiObserver<T> {

    /**
     * 描述：重写onError异常捕获方法，使其显示想要显示的错误信息
     */
    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError: "+e.toString() );
        ApiError error;
        // 1.未知主机、服务器地址错误
        if (e instanceof UnknownHostException) {
            error = ApiError.serverError();

            // 2.连接错误
        } else if (e instanceof ConnectException) {
            error = ApiError.networkNotConnected();

            // 3.连接超时
        } else if (e instanceof SocketTimeoutException) {
            error = ApiError.networkError();

            // 4.调用失败
        } else if (e instanceof HttpException) {
            try {
                // For an HTTP error, the error body is read once with string() and parsed as an
                // RspModel JSON. The server's error code becomes the ApiError code, a null parse
                // result becomes code 500, and an IOException while reading becomes networkError.
                RspModel errorResponse = GsonUtils.fromJson(((HttpException) e).response().errorBody().string(), RspModel.class);
                if (errorResponse == null) {
                    error = new ApiError(0, 500);
                } else {
                    error = new ApiError(0, errorResponse.getError().getCode());
                }
            } catch (IOException ioEx) {
                error = ApiError.networkError();
            }
            // 5.未知错误
        } else {
            error = ApiError.unknownError();
        }
        // Every branch assigns error, so onFailure runs exactly once for each onError.
        onFailure(error);
    }
}
