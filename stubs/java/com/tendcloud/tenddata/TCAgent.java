// Stand-in for TalkingData TCAgent: nothing is sent; with LOG_ON each call goes to the log.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON;

    public static void init(Context context, String appId, String channel) {
        log("init " + appId + " " + channel);
    }

    /**
     * The flag is ignored, so no crash is reported, unlike TalkingData.
     */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        log("event " + eventId + " " + label + " " + params);
    }

    public static void onPageStart(Context context, String page) {
        log("page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        log("page end " + page);
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
        log("login " + accountId + " " + type + " " + name);
    }

    private static void log(String text) {
        if (LOG_ON) {
            Log.d("TCAgent", text);
        }
    }
}
