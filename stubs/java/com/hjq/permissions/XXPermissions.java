// Stand-in for XXPermissions under its own name; the same request as com.hjq.permissions.i.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class XXPermissions extends i {
    private XXPermissions(Context context) {
        super(context);
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        d(permissions);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        e(callback);
    }

    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // This always opens the app details page; XXPermissions picks a settings page by
        // permission.
        h(activity, permissions);
    }
}
