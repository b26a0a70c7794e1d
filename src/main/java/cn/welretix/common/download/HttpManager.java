package cn.welretix.common.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a directory on OkHttp's own thread; every callback runs on the main thread.
 */
public class HttpManager implements IHttpManager {
    private static final HttpManager INSTANCE = new HttpManager();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Call call;

    public static HttpManager instance() {
        return INSTANCE;
    }

    @Override
    public void download(String urlString, String dirPath, String fileName, Map<String, String> headers, DownloadCallback callback) {
        Request.Builder request = new Request.Builder().url(urlString);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        Call current = client.newCall(request.build());
        call = current;
        main.post(() -> callback.onStart(urlString));
        new Thread(() -> {
            File file = new File(dirPath, fileName);
            try (Response response = current.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " " + urlString);
                }
                file.getParentFile().mkdirs();
                long total = body.contentLength();
                long read = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        read += n;
                        long done = read;
                        main.post(() -> callback.onProgress(done, total));
                    }
                }
                main.post(() -> callback.onFinish(file));
            } catch (IOException e) {
                file.delete();
                main.post(() -> {
                    if (current.isCanceled()) {
                        callback.onCancel();
                    } else {
                        callback.onError(e);
                    }
                });
            }
        }).start();
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
