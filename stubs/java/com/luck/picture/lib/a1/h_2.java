// Stand-in for PictureSelector's MediaUtils (shortened a1.h): the long-image test.
package com.luck.picture.lib.a1;

public final class h_2 {
    public static boolean r(int width, int height) {
        return width > 0 && height > 0 && height > width * 3;
    }
}
