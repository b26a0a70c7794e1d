/*
 * Application subclass whose onCreate brings up shared services in one fixed order: ARouter, MMKV,
 * the StarrySky e_2 object, b.b().c, UserCenter and the lyric folders, then Tracker, Bugly crash
 * reporting, the Tencent and WeChat handles, Umeng push and the RecordManager. The Tencent and
 * WeChat handles live in static fields read through static getters, so they stay null until
 * onCreate has run. Push is initialised in every process that runs onCreate, but registered only
 * from the main process.
 */
package cn.welretix.lyrics;

import cn.welretix.common.BaseApplication;
import cn.welretix.common.TaskExecutor;
import cn.welretix.common.UserCenter;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.push.PushClickHandler;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.lyrics.utli.LyricTextUtils;
import cn.welretix.push.PushManager;
import cn.welretix.recorderlib.RecordManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.PathUtils;
import com.carlt.networklibs.b;
import com.lzx.starrysky.e_2;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.tauth.d_2;
import com.umeng.commonsdk.UMConfigure;

public class AppApplication extends BaseApplication {

    private static IWXAPI wxApi;
    private static d_2 tencentAuth;

    public static d_2 getTencentAuth() {
        return tencentAuth;
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    private void initArouter() {
        ARouter.init(this);
    }

    private void initMmkv() {
        // The MMKV root is an "mmkv" folder joined onto PathUtils.getFilesPathExternalFirst(),
        // which uses external app files storage when available and internal storage otherwise.
        MMKV.o(PathUtils.join(PathUtils.getFilesPathExternalFirst(), "mmkv"));
    }

    private void initPush() {
        // One click handler instance is shared by init and the later register call, and both pass
        // the same key, secret and channel id.
        PushClickHandler clickHandler = new PushClickHandler();
        UMConfigure.setLogEnabled(true);
        PushManager.init(this,
                "YOUR_UMENG_APP_KEY",
                "YOUR_UMENG_MESSAGE_SECRET",
                LyricTextUtils.getChannelId(BaseApplication.getInstance()),
                clickHandler);
        // Only the main process hands registration to TaskExecutor; other processes stop after
        // init.
        if (PushManager.isMainProcess(this)) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PushManager.register(getApplicationContext(),
                            "YOUR_UMENG_APP_KEY",
                            "YOUR_UMENG_MESSAGE_SECRET",
                            LyricTextUtils.getChannelId(BaseApplication.getInstance()),
                            clickHandler);
                }
            });
        }
    }

    private void initStarrySky() {
        e_2 starrySky = e_2.y(this);
        starrySky.C(false);
        starrySky.B(false);
        starrySky.D(false);
        starrySky.s(false);
        starrySky.q();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initArouter();
        initMmkv();
        initStarrySky();
        b.b().c(this);
        UserCenter.init();
        LyricStorage.initDirs();
        // Tracker.init runs only when KvStore's c lookup of first_enter_app, given false, returns
        // true.
        if (KvStore.getInstance().getStore().c("first_enter_app", false)) {
            Tracker.init(this, "YOUR_ANALYTICS_APP_ID");
        }
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        //Tencent腾讯 appId 初始化
        tencentAuth = d_2.b("YOUR_QQ_APP_ID", this);
        //微信分享 appId 初始化
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Registration uses the same app id the WeChat handle was created with.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initPush();
        RecordManager.getInstance().init(BaseApplication.getInstance(), false);
        // The record folder is read from LyricStorage.recordDir after LyricStorage.initDirs has
        // run earlier in this method.
        RecordManager.getInstance().setRecordDir(LyricStorage.recordDir);
    }
}
