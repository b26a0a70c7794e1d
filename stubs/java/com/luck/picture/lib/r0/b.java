// Stand-in for PictureSelector's ImageEngine (shortened r0.b).
package com.luck.picture.lib.r0;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.u0.e_2;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public interface b {
    void a(Context context, String url, ImageView imageView);

    void b(Context context, String url, ImageView imageView);

    void c(Context context, String url, ImageView imageView);

    void d(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, e_2 callback);

    void e(Context context, String url, ImageView imageView);
}
