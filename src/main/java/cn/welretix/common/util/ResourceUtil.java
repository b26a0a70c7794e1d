/*
 * Resolves string resources through a static context; setContext must be called first, because
 * getString fails while the context is still null.
 */
package cn.welretix.common.util;

import android.content.Context;

public class ResourceUtil {

    private static Context appContext;

    public static String getString(int id) {
        return appContext.getResources().getString(id);
    }

    public static void setContext(Context context) {
        appContext = context;
    }
}
