/*
 * Holds one shared item as Gson reads it from JSON; each public field takes the value of the
 * lowercase key in its annotation, so lrcId reads "lrcid".
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

public class DeepShareResponse {
    @SerializedName("pid")
    public String pid;
    @SerializedName("lid")
    public String lid;
    @SerializedName("sid")
    public String sid;
    @SerializedName("lrcid")
    public String lrcId;
    @SerializedName("uid")
    public Integer uid;
    @SerializedName("url")
    public String url;
    @SerializedName("sing")
    public String sing;
    @SerializedName("tagtitle")
    public String tagtitle;
    @SerializedName("bg")
    public String bg;
    @SerializedName("lyrictitle")
    public String lyrictitle;
    @SerializedName("lyric")
    public String lyric;
    @SerializedName("nikename")
    public String nikename;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("createat")
    public Long createat;
}
