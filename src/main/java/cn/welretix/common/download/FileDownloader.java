package cn.welretix.common.download;

/**
 * The downloader under the name the lyric loader uses.
 */
public class FileDownloader {

    public static IHttpManager getInstance() {
        return HttpManager.instance();
    }
}
