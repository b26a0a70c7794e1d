/*
 * Holds lyric, tag, lid, a create_at time and a generic lyric_mode. The constructor takes tag
 * before lid; both are Strings, so swapped arguments still compile.
 */
package cn.welretix.common.model.request;

public class LyricSaveRequest<T> {
    private String lyric, lid, tag;
    private long create_at;
    private T lyric_mode;

    public LyricSaveRequest(String lyric, String tag, String lid, long create_at, T lyric_mode) {
        this.lyric = lyric;
        this.lid = lid;
        this.tag = tag;
        this.create_at = create_at;
        this.lyric_mode = lyric_mode;
    }

    public long getCreate_at() {
        return create_at;
    }

    public String getLid() {
        return lid;
    }

    public String getLyric() {
        return lyric;
    }

    public T getLyric_mode() {
        return lyric_mode;
    }

    public String getTag() {
        return tag;
    }
}
