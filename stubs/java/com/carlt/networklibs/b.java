// Stand-in for the networklibs network monitor (com.carlt.networklibs, shortened b): keeps the application it is started with.
package com.carlt.networklibs;

import android.app.Application;

public class b {
    private static final b instance = new b();
    private Application application;

    public static b b() {
        return instance;
    }

    public void c(Application application) {
        this.application = application;
    }
}
