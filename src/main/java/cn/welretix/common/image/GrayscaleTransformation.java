/*
 * A Glide transformation that makes a bitmap greyscale through toGrayscale, ignoring the pool and
 * the requested output size. The disk cache key is just the class name, so every instance shares
 * cached results.
 */
package cn.welretix.common.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GrayscaleTransformation extends BitmapTransformation {

    /**
     * Converts every non-transparent pixel to an opaque grey value.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // The pixels are copied with row stride width, so index y*width+x addresses pixel (x, y).
        int[] pixels = new int[width * height];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                // Only the value 0 is skipped; any other pixel, including transparent ones with
                // colour bits set, becomes opaque grey.
                if (pixels[index] == 0) continue;
                int R = (pixels[index] & 0xff0000) >> 16;
                int G = (pixels[index] & 0xff00) >> 8;
                int B = pixels[index] & 0xff;
                double r = R * 0.44;
                double g = G * 0.45;
                double b = B * 0.11;
                // The weights sum to 1.0, which keeps grey within 0..255; for example, pure red
                // 0xFFFF0000 gives 255*0.44 = 112.2, truncated to 112.
                int grey = (int) (r + g + b);
                // Alpha is forced to 255 and the grey value is copied into R, G and B, so 112
                // becomes 0xFF707070.
                grey = 255 << 24 | grey << 16 | grey << 8 | grey << 0;
                pixels[index] = grey;
            }
        }
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpGrayscale;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return toGrayscale(toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getClass().getName().getBytes(CHARSET));
    }
}
