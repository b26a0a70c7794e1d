// Stand-in for XXPermissions OnPermissionCallback under its own name; the same callback as com.hjq.permissions.d_2.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback extends d_2 {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);

    @Override
    default void a(List<String> permissions, boolean never) {
        onDenied(permissions, never);
    }

    @Override
    default void b(List<String> permissions, boolean all) {
        onGranted(permissions, all);
    }
}
