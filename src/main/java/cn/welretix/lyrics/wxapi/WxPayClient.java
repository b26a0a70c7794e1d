/*
 * Sends a WeChat payment request after checking that WeChat is installed and recent enough, and
 * holds the caller's callback until onPayResult reports a result. One shared instance keeps the
 * context it was first created with. Each pay call stores its callback, rebuilds the SDK api for
 * the given app ID, then either reports code 1 or sends a PayReq. Only one callback is held at a
 * time, so a second pay before any result replaces the first.
 */
package cn.welretix.lyrics.wxapi;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信支付客户端
 */

public class WxPayClient {

    private static WxPayClient instance;
    private Context context;
    private IWXAPI api;
    private PayHelper.PayCallback callback;

    private WxPayClient(Context context) {
        this.context = context;
    }

    /**
     * 判断微信版本是否支持支付
     */
    private boolean isWxPayAvailable() {
        // All three checks must pass: the package scan finds WeChat, the SDK agrees it is
        // installed, and its supported API level is at least the fixed minimum. This uses the api
        // field, so initApi must run first, as pay does.
        return isWeChatInstalled() && this.api.isWXAppInstalled() && this.api.getWXAppSupportAPI() >= 570425345;
    }

    public static WxPayClient getInstance(Context context) {
        if (instance == null) {
            synchronized (WxPayClient.class) {
                if (instance == null) {
                    // The first caller's context is kept and later arguments are ignored.
                    // PayHelper passes an application context.
                    instance = new WxPayClient(context);
                }
            }
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void initApi(String appId) {
        // Every call replaces the previous api. The app ID is supplied through registerApp, not
        // here.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    public boolean isWeChatInstalled() {
        return isPackageInstalled("com.tencent.mm");
    }

    /**
     * The callback is read into a local and the field is cleared afterwards, so later calls find
     * null. Codes other than ERR_OK, ERR_COMM and ERR_USER_CANCEL clear the field without calling
     * the callback.
     */
    public void onPayResult(int errCode, String errStr) {
        PayHelper.PayCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_COMM) {
            // 3: 其它异常
            callback.onError(3, errStr);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        }
        this.callback = null;
    }

    /**
     * 判断包名是否已安装
     *
     * @param packageName 包名
     * @return 是否安装 true:已安装，false：未安装
     */
    private boolean isPackageInstalled(String packageName) {
        // Scans the installed package list for an exact name match. A null or empty list gives
        // false.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals(packageName))
                    return true;
            }
        }
        return false;
    }

    public void pay(String appId,
                    String partnerId,
                    String prepayId,
                    String nonceStr,
                    String timeStamp,
                    String sign,
                    PayHelper.PayCallback callback) {
        this.callback = callback;
        initApi(appId);
        if (!isWxPayAvailable()) {
            if (null != callback) {
                // 1: 未安装微信或微信版本过低
                callback.onError(1, "未安装微信或者微信版本过低");
            }
            return;
        }

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        // packageValue is a fixed value, and the other fields are copied from the caller
        // unchanged.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        // sendReq only hands the request to WeChat. The outcome is not returned here; the saved
        // callback is answered when onPayResult is called.
        api.sendReq(request);
    }

}
