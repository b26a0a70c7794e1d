// Stand-in for XXPermissions (shortened com.hjq.permissions.i): asks the platform for what is not granted yet, then answers the callback.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class i {
    private static int requests;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    i(Context context) {
        this.context = context;
    }

    public static i i(Context context) {
        return new i(context);
    }

    public i d(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * This does not check that the permissions are declared in the manifest, which XXPermissions
     * does before asking.
     */
    public void e(d_2 callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.b(permissions, true);
            return;
        }
        Context activity = context;
        while (!(activity instanceof ComponentActivity)) {
            activity = ((ContextWrapper) activity).getBaseContext();
        }
        ResultCallback result = new ResultCallback((ComponentActivity) activity, callback);
        // This asks through the activity's result registry under a new key per request, while
        // XXPermissions asks from a hidden fragment it adds to the activity.
        result.launcher = ((ComponentActivity) activity).getActivityResultRegistry().register("XXPermissions#" + ++requests,
                new ActivityResultContracts.RequestMultiplePermissions(), result);
        result.launcher.launch(denied.toArray(new String[0]));
    }

    public static void f(Activity activity, List<String> permissions) {
        h(activity, permissions);
    }

    public static void h(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private class ResultCallback implements ActivityResultCallback<Map<String, Boolean>> {
        private final ComponentActivity activity;
        private final d_2 callback;
        private ActivityResultLauncher<String[]> launcher;

        ResultCallback(ComponentActivity activity, d_2 callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            launcher.unregister();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
            }
            if (!granted.isEmpty()) {
                callback.b(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.a(denied, never);
            }
        }
    }
}
