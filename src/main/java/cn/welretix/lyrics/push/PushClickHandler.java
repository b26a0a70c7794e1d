/*
 * Overrides the push SDK's launch action so a notification tap starts LaunchActivity, in a new
 * task because the given context need not be an activity.
 */
package cn.welretix.lyrics.push;

import android.content.Context;
import android.content.Intent;

import cn.welretix.lyrics.activitys.LaunchActivity;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * A tapped notification opens the app through its launch screen.
 */
public class PushClickHandler extends UmengNotificationClickHandler {

    @Override
    public void launchApp(Context context, UMessage msg) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
