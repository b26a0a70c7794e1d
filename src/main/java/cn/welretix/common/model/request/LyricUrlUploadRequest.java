/*
 * Holds five Strings fixed at construction; parameters come in the order uid, lid, mp3url,
 * currentBpm, lyric, so a misordered call still compiles.
 */
package cn.welretix.common.model.request;

public class LyricUrlUploadRequest {
    private String lid, lyric, currentBpm, uid, mp3url;

    public LyricUrlUploadRequest(String uid,String lid, String mp3url, String currentBpm, String lyric) {
        this.uid = uid;
        this.lid = lid;
        this.mp3url = mp3url;
        this.currentBpm = currentBpm;
        this.lyric = lyric;
    }
}
