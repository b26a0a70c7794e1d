// Stand-in for XXPermissions OnPermissionCallback (shortened com.hjq.permissions.d).
package com.hjq.permissions;

import java.util.List;

public interface d_2 {
    void a(List<String> permissions, boolean never);

    void b(List<String> permissions, boolean all);
}
