/*
 * Turns the RspModel stream of an RxJava call into two callbacks: onSuccess with the unwrapped
 * data and onFailure with an ApiError. onNext splits on the model's success flag. onError
 * classifies network exceptions and HTTP errors, and for HTTP errors it parses the error body as
 * an RspModel to recover the server's code. Two specific codes instead log the user out and open
 * the phone login route in a new, cleared task, and onFailure is not called for them. Subclasses
 * supply onSuccess and onFailure.
 */
package cn.welretix.lyrics.net;

import android.content.Intent;
import android.util.Log;

import cn.welretix.common.UserCenter;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.model.RspModel;
import cn.welretix.common.util.ResourceUtil;
import cn.welretix.lyrics.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public abstract class ApiObserver<T> implements Observer<RspModel<T>> {
    static final String TAG = "a";

    /**
     * Returns the error_server_error string for every code.
     */
    private static String getErrorMessage(int code) {
        return ResourceUtil.getString(R.string.error_server_error);
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(RspModel<T> rspModel) {
        // A null model is reported as networkError. A model without success becomes a failure that
        // carries the server's code and the message from getErrorMessage.
        if (rspModel != null) {
            if (rspModel.success()) {
                onSuccess(rspModel.getData());
            } else {
                onFailure(new ApiError(0, rspModel.getError().getCode(), getErrorMessage(rspModel.getError().getCode())));
            }
        }else{
            onFailure(ApiError.networkError());
        }

    }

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
                ResponseBody body = ((HttpException) e).response().errorBody();
                // When the HTTP error has no body, the result is unknownError and no parse is
                // attempted.
                if (body != null) {
                    // Example: a body whose error code is 40001 yields ApiError(0, 40001). A null
                    // parse result yields code 500.
                    RspModel errorResponse = GsonUtils.fromJson(body.string(), RspModel.class);
                    if (errorResponse == null) {
                        error = new ApiError(0, 500);
                    } else {
                        error = new ApiError(0, errorResponse.getError().getCode());
                    }
                } else {
                    error = ApiError.unknownError();
                }
            } catch (IOException ioEx) {
                error = ApiError.networkError();
            }
            // 5.未知错误
        } else {
            error = ApiError.unknownError();
        }

        // For these two codes, onFailure is skipped. The user center is logged out, and the login
        // route opens with NEW_TASK|CLEAR_TASK so the existing back stack is dropped. is_show_back
        // is passed as false.
        if(error.getCode() == 230002 || error.getCode() == 230001){
            UserCenter.getInstance().logout();
            ARouter.getInstance().build("/my/login/phone")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .withBoolean("is_show_back", false)
                    .navigation();
        }else{
            onFailure(error);
        }
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(ApiError err);


}
