/*
 * Pairs a LoginResponse user with lyric counts; the counts are boxed Integers, so they are null
 * rather than 0 when absent.
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

public class RefreshLoginResponse {
    @SerializedName("user")
    public LoginResponse user;

    @SerializedName("lyric")
    public LyricDTO lyric;

    public static class LyricDTO {
        @SerializedName("lyric_size")
        public Integer lyricSize;
        @SerializedName("publish_size")
        public Integer publishSize;
    }
}
