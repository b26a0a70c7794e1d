// Stand-in for PictureSelector's SubsamplingScaleImageView: a plain image view that shows the whole bitmap, without zoom.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubsamplingScaleImageView extends ImageView {
    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void Q0(boolean enabled) {
    }

    public void T0(boolean enabled) {
    }

    public void F0(int duration) {
    }

    public void O0(int scaleType) {
    }

    public void E0(int dpi) {
    }

    public void K0(e_2 source, ImageViewState state) {
        setImageBitmap(source.bitmap);
    }
}
