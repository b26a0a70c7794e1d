// Stand-in for PictureSelector's SdkVersionUtils (shortened a1.l).
package com.luck.picture.lib.a1;

import android.os.Build;

public final class l {
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
