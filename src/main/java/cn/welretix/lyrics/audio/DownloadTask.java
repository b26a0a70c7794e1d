package cn.welretix.lyrics.audio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the local take to the file that is uploaded next, with progress; callbacks run on the main thread.
 */
public class DownloadTask implements Runnable {
    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onComplete();

        void onError();
    }

    private static final String TAG = "DownloadTask";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String src;
    private final String out;
    private final DownloadListener listener;

    public DownloadTask(String src, String out, DownloadListener listener) {
        this.src = src;
        this.out = out;
        this.listener = listener;
    }

    @Override
    public void run() {
        main.post(listener::onStart);
        File source = new File(src);
        try (InputStream in = new FileInputStream(source); OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            long total = Math.max(source.length(), 1);
            long copied = 0;
            int progress = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
                copied += n;
                int percent = (int) (copied * 100 / total);
                if (percent != progress) {
                    progress = percent;
                    main.post(() -> listener.onProgress(percent));
                }
            }
            main.post(listener::onComplete);
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + src, e);
            main.post(listener::onError);
        }
    }
}
