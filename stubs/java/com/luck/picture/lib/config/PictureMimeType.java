// Stand-in for PictureSelector's PictureMimeType: the image choose mode.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int q() {
        return 1;
    }
}
