// Stand-in for PictureSelector 2.x's PictureSelectionModel: records the options, then takes one image from the platform camera or gallery.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.r0.b;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PictureSelectionModel {
    private static int requests;
    private final Activity activity;
    private final boolean camera;
    private final Map<String, Object> options = new HashMap<>();

    PictureSelectionModel(Activity activity, boolean camera, int chooseMode) {
        this.activity = activity;
        this.camera = camera;
        options.put("chooseMode", chooseMode);
    }

    /**
     * Options set through these methods are only stored, and forResult reads none of them but
     * imageFormat. Cropping, compression, counts, zoom and styles have no effect here, while
     * PictureSelector applies them in its own picker.
     */
    private PictureSelectionModel set(String name, Object value) {
        options.put(name, value);
        return this;
    }

    public PictureSelectionModel a(boolean on) { return set("circleDimmedLayer", on); }
    public PictureSelectionModel b(boolean on) { return set("closeAndroidQChangeVideoWH", on); }
    public PictureSelectionModel c(boolean on) { return set("closeAndroidQChangeWH", on); }
    public PictureSelectionModel d(int quality) { return set("compressQuality", quality); }
    public PictureSelectionModel e(int quality) { return set("cutOutQuality", quality); }
    public PictureSelectionModel g(boolean on) { return set("freeStyleCropEnabled", on); }
    public PictureSelectionModel h(int width, int height) { return set("glideOverride", width + "x" + height); }
    public PictureSelectionModel i(b engine) { return set("imageEngine", engine); }
    public PictureSelectionModel j(String format) { return set("imageFormat", format); }
    public PictureSelectionModel k(int count) { return set("imageSpanCount", count); }
    public PictureSelectionModel l(boolean on) { return set("isCamera", on); }
    public PictureSelectionModel m(boolean on) { return set("isCompress", on); }
    public PictureSelectionModel n(boolean on) { return set("isEnableCrop", on); }
    public PictureSelectionModel o(boolean on) { return set("isGif", on); }
    public PictureSelectionModel p(boolean on) { return set("isPreviewImage", on); }
    public PictureSelectionModel q(boolean on) { return set("isReturnEmpty", on); }
    public PictureSelectionModel r(boolean on) { return set("isSingleDirectReturn", on); }
    public PictureSelectionModel s(boolean on) { return set("isWeChatStyle", on); }
    public PictureSelectionModel t(boolean on) { return set("isZoomAnim", on); }
    public PictureSelectionModel u(PictureParameterStyle style) { return set("pictureStyle", style); }
    public PictureSelectionModel v(int count) { return set("maxSelectNum", count); }
    public PictureSelectionModel w(int count) { return set("minSelectNum", count); }
    public PictureSelectionModel x(int kb) { return set("minimumCompressSize", kb); }
    public PictureSelectionModel y(boolean on) { return set("y", on); }
    public PictureSelectionModel z(int mode) { return set("selectionMode", mode); }
    public PictureSelectionModel A(int color) { return set("circleDimmedBorderColor", color); }
    public PictureSelectionModel B(int color) { return set("circleDimmedColor", color); }
    public PictureSelectionModel C(int width) { return set("circleStrokeWidth", width); }
    public PictureSelectionModel E(int orientation) { return set("requestedOrientation", orientation); }
    public PictureSelectionModel F(boolean on) { return set("showCropFrame", on); }
    public PictureSelectionModel G(boolean on) { return set("showCropGrid", on); }
    public PictureSelectionModel H(boolean on) { return set("synOrAsy", on); }
    public PictureSelectionModel I(int x, int y) { return set("aspectRatio", x + ":" + y); }

    public PictureSelectionModel setPictureCropStyle(PictureCropParameterStyle style) {
        return set("pictureCropStyle", style);
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        // This hands off to the platform camera or a GET_CONTENT chooser instead of
        // PictureSelector's own camera and picker screens. At most one image comes back, whatever
        // maxSelectNum says.
        Intent intent = camera ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResultCallback callback = new ResultCallback(listener);
        callback.launcher = ((ComponentActivity) activity).getActivityResultRegistry()
                .register("PictureSelector#" + ++requests, new ActivityResultContracts.StartActivityForResult(), callback);
        callback.launcher.launch(intent);
    }

    private String save(Intent data) throws IOException {
        Uri uri = data == null ? null : data.getData();
        // No EXTRA_OUTPUT is given to the camera, so it returns only a small thumbnail in this
        // extra. Camera shots saved here are thumbnails, while PictureSelector writes the full
        // photo to a file.
        Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
        if (uri == null && bitmap == null) {
            return null;
        }
        String format = (String) options.getOrDefault("imageFormat", ".jpg");
        File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + format);
        try (OutputStream out = new FileOutputStream(file)) {
            if (uri == null) {
                bitmap.compress(".png".equals(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return file.getAbsolutePath();
    }

    private class ResultCallback implements ActivityResultCallback<ActivityResult> {
        private final OnResultCallbackListener<LocalMedia> listener;
        private ActivityResultLauncher<Intent> launcher;

        ResultCallback(OnResultCallbackListener<LocalMedia> listener) {
            this.listener = listener;
        }

        @Override
        public void onActivityResult(ActivityResult result) {
            launcher.unregister();
            String path = null;
            try {
                // A failed copy is reported through onCancel in this stub, the same as a cancelled
                // pick.
                path = result.getResultCode() == Activity.RESULT_OK ? save(result.getData()) : null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (path == null) {
                listener.onCancel();
            } else {
                listener.onResult(Collections.singletonList(new LocalMedia(path)));
            }
        }
    }
}
