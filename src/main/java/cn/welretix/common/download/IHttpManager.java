/*
 * Contract for downloading a URL to a directory and file name with extra request headers. Progress
 * and outcome are reported through DownloadCallback's start, progress, finish, error and cancel
 * methods, and cancel() is exposed separately.
 */
package cn.welretix.common.download;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public interface IHttpManager {
    interface DownloadCallback extends Serializable {
        void onStart(String downloadId);
        void onProgress(long bytesReceived, long totalBytes);
        void onFinish(File file);
        void onError(Exception e);
        void onCancel();
    }

    void download(String urlString, String dirPath, String fileName, Map<String, String> headers, DownloadCallback callback);

    void cancel();
}
