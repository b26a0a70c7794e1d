// Stand-in for XXPermissions Permission (shortened com.hjq.permissions.e): its storage group.
package com.hjq.permissions;

public final class e_2 {
    public static final class a {
        public static final String[] a = Permission.Group.STORAGE;
    }
}
