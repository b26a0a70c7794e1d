/*
 * Request body whose lyric_mode accepts any type T, so different mode objects are sent through one
 * class. Note the constructor takes url before lid and lyric.
 */
package cn.welretix.common.model.request;

public class LyricPublishRequest<T> {
    private String lyric, url, lid, name, avatar, tag;
    private long music_duration;
    private T lyric_mode;

    public LyricPublishRequest(String url, String lid, String lyric, String name, String avatar, String tag, T lyric_mode, long music_duration) {
        this.lyric = lyric;
        this.url = url;
        this.lid = lid;
        this.name = name;
        this.avatar = avatar;
        this.tag = tag;
        this.lyric_mode = lyric_mode;
        this.music_duration = music_duration;
    }
}
