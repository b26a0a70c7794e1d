package cn.welretix.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.d_2;

import cn.welretix.common.R;

import com.bumptech.glide.f_2;
import com.bumptech.glide.m.h_2;
import com.luck.picture.lib.u0.e_2;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Lazily created singleton; every method starts a fresh request from the context it is given.
 */
public class GlideImageLoader implements com.luck.picture.lib.r0.b {
    private static GlideImageLoader instance;

    private GlideImageLoader() {

    }

    public static GlideImageLoader getInstance() {
        // The outer check skips locking once the instance exists; the inner one keeps two threads
        // from each creating one.
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void a(Context context, String path, ImageView imageView) {
        // Typed request for this path, loaded straight into imageView with no extra options.
        f_2<com.bumptech.glide.load.k.f.c> gif = com.bumptech.glide.c.u(context).m();
        gif.E0(path);
        gif.A0(imageView);
    }

    @Override
    public void b(Context context, String url, ImageView imageView) {
        // Unlike e, this goes through a custom target, so the bitmap can be wrapped in a drawable
        // before it reaches the view.
        f_2<Bitmap> asBitmap = com.bumptech.glide.c.u(context).f();
        asBitmap.E0(url);
        // small thumbnail with rounded corners
        asBitmap.Y(180, 180)
                .c()
                .h0(0.5f)
                .a(new h_2().Z(R.drawable.picture_image_placeholder))
                .x0(new com.bumptech.glide.m.l.b(imageView) {
                    @Override
                    protected void p(Bitmap resource) {
                        // The view receives the wrapped drawable, never the raw bitmap.
                        androidx.core.graphics.drawable.c circularBitmapDrawable =
                                d_2.a(context.getResources(), resource);
                        circularBitmapDrawable.e(8f);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public void c(Context context, String url, ImageView imageView) {
        com.bumptech.glide.c.u(context).t(url).A0(imageView);
    }

    @Override
    public void d(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, e_2 callback) {
        // The bitmap is needed here, not just a drawable, because its width and height decide
        // which of the two views shows it.
        f_2<Bitmap> sourceBuilder = com.bumptech.glide.c.u(context).f();
        sourceBuilder.E0(url);
        sourceBuilder.x0(
                new com.bumptech.glide.m.l.d_2<Bitmap>(imageView) {
                    @Override
                    public void g(Drawable drawable) {
                        super.g(drawable);
                        // The callback is optional; each override first lets the base class handle
                        // the drawable and then notifies it if present.
                        if (callback != null) {
                            callback.b();
                        }
                    }

                    @Override
                    public void i(Drawable drawable) {
                        super.i(drawable);
                        if (callback != null) {
                            callback.a();
                        }
                    }

                    @Override
                    protected void p(Bitmap resource) {
                        // On success the callback is told before the views are switched, and even
                        // when the bitmap is null.
                        if (callback != null) {
                            callback.b();
                        }
                        // A null bitmap leaves both views' visibility unchanged.
                        if (resource != null) {
                            // long images are shown in the subsampling view, others in the plain view
                            boolean eqLongImg = com.luck.picture.lib.a1.h_2.r(resource.getWidth(), resource.getHeight());
                            // Exactly one of the two views ends up visible for a loaded bitmap.
                            longImageView.setVisibility(eqLongImg ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(eqLongImg ? View.GONE : View.VISIBLE);
                            if (eqLongImg) {
                                longImageView.Q0(true);
                                longImageView.T0(true);
                                longImageView.F0(100);
                                longImageView.O0(2);
                                longImageView.E0(2);
                                // A new ImageViewState is built on every load, so no earlier
                                // position carries over to this image.
                                longImageView.K0(com.luck.picture.lib.widget.longimage.e_2.b(resource),
                                        new ImageViewState(0, new PointF(0, 0), 0));
                            } else {
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }
                }
        );
    }


    @Override
    public void e(Context context, String url, ImageView imageView) {
        // Same placeholder as b, but loaded directly into the view with no wrapping drawable.
        com.bumptech.glide.c.u(context).t(url)
                .Y(200, 200)
                .c()
                .a(new h_2().Z(R.drawable.picture_image_placeholder))
                .A0(imageView);
    }
}
