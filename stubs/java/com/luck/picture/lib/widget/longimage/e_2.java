// Stand-in for PictureSelector's long-image ImageSource (shortened widget.longimage.e).
package com.luck.picture.lib.widget.longimage;

import android.graphics.Bitmap;

public final class e_2 {
    final Bitmap bitmap;

    private e_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static e_2 b(Bitmap bitmap) {
        return new e_2(bitmap);
    }
}
