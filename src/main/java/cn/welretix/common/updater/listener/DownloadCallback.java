package cn.welretix.common.updater.listener;

import android.util.Log;

import java.io.File;

/**
 * Progress of an app update download, called on the main thread.
 */
public abstract class DownloadCallback {

    public abstract void onProgress(long read, long count, boolean done);

    public void onError(Exception e) {
        Log.e("Updater", "download failed", e);
    }

    public abstract void onFinish(File file);
}
