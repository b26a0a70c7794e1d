/*
 * A lazily created singleton that implements com.luck.picture.lib.r0.b by loading images with
 * Glide into views supplied by the caller. a loads a path as a GIF, c loads a URL with Glide's
 * defaults, e loads a 200x200 centre-cropped image with a placeholder, and b loads a small rounded
 * thumbnail. d loads a full bitmap and, based on a check of its width and height, shows it either
 * in a SubsamplingScaleImageView or in the plain ImageView. Along the way d notifies the optional
 * callback.
 */
package cn.welretix.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.welretix.common.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.u0.e_2;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideImageLoader implements com.luck.picture.lib.r0.b {
    private static GlideImageLoader instance;

    private GlideImageLoader() {

    }

    public static GlideImageLoader getInstance() {
        // Double-checked locking: the outer test avoids taking the lock once the instance exists,
        // and the inner test stops two racing threads from both constructing one.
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
        // asGif makes Glide decode the source as a GifDrawable rather than a static bitmap.
        RequestBuilder<GifDrawable> gif = Glide.with(context).asGif();
        gif.load(path);
        gif.into(imageView);
    }

    @Override
    public void b(Context context, String url, ImageView imageView) {
        // Requested as a Bitmap so that setResource below receives raw pixels it can wrap in a
        // rounded drawable.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(url);
        // small thumbnail with rounded corners
        requestBuilder.override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // The 180x180 override times a sizeMultiplier of 0.5 asks for a bitmap of
                        // about 90x90, centre-cropped, and a corner radius of 8 is applied to that
                        // bitmap.
                        roundedDrawable.setCornerRadius(8f);
                        // The drawable is set directly instead of calling super, so the unrounded
                        // bitmap never replaces it.
                        imageView.setImageDrawable(roundedDrawable);
                    }
                });
    }

    @Override
    public void c(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void d(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, e_2 callback) {
        // Loaded as a Bitmap because setResource needs its width and height to choose a view, and
        // passes the bitmap on to longImageView.
        RequestBuilder<Bitmap> sourceBuilder = Glide.with(context).asBitmap();
        sourceBuilder.load(url);
        sourceBuilder.into(
                new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // Calls super first so that ImageViewTarget's own failure handling still
                        // runs before the callback is notified.
                        super.onLoadFailed(drawable);
                        if (callback != null) {
                            callback.b();
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        // a is invoked only here, when the request starts; b is invoked both on
                        // failure and when a bitmap arrives.
                        super.onLoadStarted(drawable);
                        if (callback != null) {
                            callback.a();
                        }
                    }

                    @Override
                    protected void setResource(Bitmap resource) {
                        if (callback != null) {
                            callback.b();
                        }
                        // A null resource leaves the visibility of both views unchanged.
                        if (resource != null) {
                            // long images are shown in the subsampling view, others in the plain view
                            boolean eqLongImg = com.luck.picture.lib.a1.h_2.r(resource.getWidth(), resource.getHeight());
                            // Exactly one of the two views ends up visible; for example, when r
                            // returns true the subsampling view is VISIBLE and the ImageView is
                            // GONE.
                            longImageView.setVisibility(eqLongImg ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(eqLongImg ? View.GONE : View.VISIBLE);
                            if (eqLongImg) {
                                // These calls run only on this branch, before K0 receives the
                                // bitmap wrapped by e_2.b together with a new ImageViewState built
                                // from zeros and the origin point.
                                longImageView.Q0(true);
                                longImageView.T0(true);
                                longImageView.F0(100);
                                longImageView.O0(2);
                                longImageView.E0(2);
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
        // Like b's thumbnail, but with no bitmap conversion or rounding: the 200x200 request is
        // centre-cropped and shows the placeholder while it loads.
        Glide.with(context).load(url)
                .override(200, 200)
                .centerCrop()
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(imageView);
    }
}
