/*
 * Sets up push messaging on the Umeng push SDK. init configures the ACCS client under the
 * "default" tag and pre-initializes UMConfigure, and it calls register itself only outside the
 * main process. register fully initializes UMConfigure, installs the message and click handlers,
 * sets the resource package and registers the agent. A successful registration stores the token in
 * a static field that getDeviceToken reads.
 */
package cn.welretix.push;

import android.content.Context;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 推送初始化，判断是否主进程
 */

public class PushManager {

    /**
     * Stays an empty string until a registration succeeds, and each later success overwrites it.
     */
    private static String deviceToken = "";//保存设备标识码

    public static void register(final Context context, String appKey, String msgSecret, String channel, UmengNotificationClickHandler clickHandler) {
        // Full init reuses the key and channel given to preInit in init, and adds the message
        // secret.
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, msgSecret);
        //注册推送服务， 每次调用register方法都会回调该接口
        final PushAgent mPushAgent = PushAgent.getInstance(context);

        setupMessageHandler(mPushAgent, clickHandler);

        //设置推送通知展示内容布局文件使用的资源包
        mPushAgent.setResourcePackageName("cn.welretix.lyrics");

        // The token arrives only through this callback, so getDeviceToken returns an empty string
        // if it is read before registration succeeds.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                PushManager.deviceToken = deviceToken;
            }

            @Override
            public void onFailure(String code, String desc) {
                // A failure is only logged, and deviceToken keeps its previous value.
                Log.e(TAG, "register failure：--> code:" + code + ",desc:" + desc);
            }
        });
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    public static void init(Context context, String key, String secret, String channel, UmengNotificationClickHandler clickHandler) {
        //sdk集成支持
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            // The ACCS app key is the Umeng key with a prefix, so the key "abc" becomes
            // "umeng:abc".
            builder.setAppKey("umeng:" + key);
            builder.setAppSecret(secret);
            builder.setTag("default");
            AccsClientConfig config = builder.build();
            ACCSClient.init(context, config);
            // This tag has to match the tag set on the builder above.
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            // ACCS setup errors are printed and then swallowed, so preInit and registration still
            // run.
            e.printStackTrace();
        }
        UMConfigure.preInit(context, key, channel);
        //非主进程时在此处完成初始化与注册
        if (!isMainProcess(context)) {
            register(context, key, secret, channel, clickHandler);
        }
    }

    private static void setupMessageHandler(PushAgent agent, UmengNotificationClickHandler clickHandler) {
        agent.setDisplayNotificationNumber(0);
        // Both overrides only call the superclass, so the default handling stays unchanged.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                super.dealWithCustomMessage(context, msg);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
            }
        };
        agent.setMessageHandler(messageHandler);

        agent.setNotificationClickHandler(clickHandler);
    }

    /**
     * Used only by the failure log in the register callback.
     */
    private static final String TAG = "a";

}
