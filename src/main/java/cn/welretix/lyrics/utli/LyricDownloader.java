/*
 * Gets a song's LRC text by ID, with KvStore as a cache keyed by the ID. On a hit the text is
 * handed back at once. On a miss the file is downloaded into lrcDir, read, cached and then handed
 * back. LyricStorage.initDirs calls initLrcDir, which turns lrcDir into a full path and creates
 * the folder.
 */
package cn.welretix.lyrics.utli;

import android.content.Context;
import android.text.TextUtils;

import cn.welretix.common.ApiConfig;
import cn.welretix.common.download.FileDownloader;
import cn.welretix.common.download.IHttpManager;
import cn.welretix.common.storage.KvStore;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;

/**
 * 歌词 LRC 下载器 —— 根据歌曲 ID 下载 LRC 文件并缓存其内容
 */
public class LyricDownloader {

    /**
     * Holds a bare folder name until initLrcDir joins it onto the app data path.
     */
    private static String lrcDir = "lyric_lrc";

    /**
     * 根据歌曲 ID 加载 LRC 歌词（先尝试缓存，未命中则下载到本地并写入缓存）
     */
    public static void loadLyric(Context context, final String songId, final LyricCallback callback) {
        // An empty cached value counts as a miss, so a download follows.
        String lyric = KvStore.getInstance().getStore().getString(songId, "");
        if (!TextUtils.isEmpty(lyric)) {
            callback.onLyric(lyric);
            return;
        }
        String url = ApiConfig.rebase(String.format("https://cdn.example/mfl-lrc/%s.lrc", songId));
        // The local name is the URL's last path segment without the query, e.g. ".../123.lrc?x=1"
        // saves as "123.lrc".
        FileDownloader.getInstance().download(url, lrcDir, getFileNameWithoutParams(url), null, new IHttpManager.DownloadCallback() {

            @Override
            public void onStart(String url) {

            }

            @Override
            public void onProgress(long currentByte, long totalByte) {

            }

            @Override
            public void onFinish(File file) {
                // Only finish and error reach the callback, so a cancelled download never calls
                // back.
                String lrcContent = FileIOUtils.readFile2String(file.getPath());
                KvStore.getInstance().getStore().writeString(songId, lrcContent);
                callback.onLyric(lrcContent);
            }

            @Override
            public void onError(Exception e) {
                // Errors are not cached, so the next call for this ID downloads again.
                callback.onLyric("");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * With no "/", lastIndexOf gives -1 and the whole string is kept.
     */
    private static String getFileNameWithoutParams(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        if (fileName.contains("?")) {
            return fileName.substring(0, fileName.indexOf("?"));
        } else {
            return fileName;
        }
    }

    public static void initLrcDir() {
        PathUtils.getInternalAppFilesPath();
        final String dataDir = PathUtils.getAppDataPathExternalFirst();
        lrcDir = PathUtils.join(dataDir, lrcDir);
        FileUtils.createOrExistsDir(lrcDir);
    }

    /**
     * 歌词加载结果回调
     */
    public interface LyricCallback {
        /**
         * @param lyric LRC 格式的歌词文本，下载失败时为空串
         */
        void onLyric(String lyric);
    }
}
