/*
 * Application base class that sets up the toast, resource and utility helpers and the logger. It
 * then records itself as the global instance and registers lifecycle callbacks that mirror live
 * activities into ActivityStack.
 */
package cn.welretix.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

import cn.welretix.common.util.ResourceUtil;
import cn.welretix.common.util.ToastUtil;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.Objects;

public class BaseApplication extends Application {
    private static BaseApplication instance = null;

    public static BaseApplication getInstance() {
        // Throws a NullPointerException with this message while instance is still null, that is,
        // until onCreate has reached init; subclasses therefore depend on super.onCreate()
        // running.
        return Objects.requireNonNull(instance, "please inherit baseApplication or call setApplication");
    }

    private void init(BaseApplication application) {
        instance = application;

        // keep track of every open activity so they can be finished together
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Paired with the removal in onActivityDestroyed, so the stack holds the
                // activities that were created and have not yet been destroyed.
                ActivityStack.getInstance().push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.init(this);
        ResourceUtil.setContext(this);
        Utils.init(this);

        Logger.addLogAdapter(new AndroidLogAdapter());

        // Runs last, after the helper initialisers, so instance is only set and the callbacks only
        // registered once those helpers are ready.
        init(this);
    }


}
