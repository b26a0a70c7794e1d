/*
 * Static wrapper over TCAgent for analytics. init stores the context and initialises TCAgent with
 * the app id and the channel id from LyricTextUtils. Each event and page method then passes that
 * stored context, with its own arguments, to the matching TCAgent call. init must run first,
 * because every other method reads the static context.
 */
package cn.welretix.lyrics.track;

import android.content.Context;

import cn.welretix.lyrics.utli.LyricTextUtils;

import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class Tracker {
    /**
     * Holds the context passed to init and stays null until init runs.
     */
    private static Context context;

    public static void init(Context appContext, String appId){
        context = appContext;
        TCAgent.init(appContext, appId, LyricTextUtils.getChannelId(appContext));
        // Turns on TCAgent's logging output.
        TCAgent.LOG_ON = true;
        // 异常捕获，如果不需要统计Crash数据，设置为false即可
        TCAgent.setReportUncaughtExceptions(true);
    }

    public static void onEvent(String eventId){
        TCAgent.onEvent(context, eventId);
    }

    public static void onEventWithLabel(String eventId, String label){
        TCAgent.onEvent(context, eventId, label);
    }

    /**
     * Unwraps the builder to its map and forwards it along with the label.
     */
    public static void onEventWithParams(String eventId, String label, Params.Builder params){
        onEventWithMap(eventId, label, params.getMap());
    }

    public static void onEventWithMap(String eventId, String label, Map<String, Object> params){
        TCAgent.onEvent(context, eventId, label, params);
    }

    public static void onPageEnd(String pageId){
        TCAgent.onPageEnd(context, pageId);
    }

    public static void onPageStart(String pageId){
        TCAgent.onPageStart(context, pageId);
    }


}
