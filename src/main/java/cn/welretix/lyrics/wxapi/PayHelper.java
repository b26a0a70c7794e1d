/*
 * Checks the six WeChat payment fields and passes them on to WxPayClient, which sends the request.
 * It also defines the callback that reports the payment outcome. One shared instance keeps the
 * application context of the first activity it receives and gives that context to WxPayClient.
 */
package cn.welretix.lyrics.wxapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class PayHelper {

    private static PayHelper instance;
    private Context context;

    private PayHelper(Context context){
        this.context =context;
    }

    /**
     * Later calls ignore their activity and reuse the context stored by the first call. Storing
     * the application context keeps the singleton from holding a reference to an activity.
     */
    public static PayHelper getInstance(Activity activity){
        if (instance==null){
            synchronized(PayHelper.class){
                if (instance==null){
                    instance = new PayHelper(activity.getApplicationContext());
                }
            }
        }
        return instance;
    }



    /**
     * 支付
     * @param nonceStr 随机字符串
     */
    public void pay(String appId,
                    String partnerId,
                    String prepayId,
                    String nonceStr,
                    String timeStamp,
                    String sign,
                    PayCallback callback){
        // A null or empty field stops the request before WeChat is involved. Code 2 is then
        // reported at once, or, with a null callback, the method just returns.
        if (TextUtils.isEmpty(appId)
                ||TextUtils.isEmpty(partnerId)
                ||TextUtils.isEmpty(prepayId)
                ||TextUtils.isEmpty(nonceStr)
                ||TextUtils.isEmpty(timeStamp)
                ||TextUtils.isEmpty(sign)){
            if (callback!=null){
                // 2: 调用参数异常
                callback.onError(2,"参数异常");
            }
            return;
        }
        // WxPayClient reports codes 1 and 3 itself, so codes 1 to 3 tell the caller at which stage
        // the payment failed.
        WxPayClient.getInstance(context).pay(appId,partnerId,prepayId,nonceStr,timeStamp,sign,callback);
    }


    public interface PayCallback {
        /**
         * 支付成功
         */
        void onSuccess();

        /**
         * 支付取消
         */
        void onCancel();

        /**
         * 支付失败
         */
        void onError(int code, String msg);

    }

}
