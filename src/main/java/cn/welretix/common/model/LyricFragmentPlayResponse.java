/*
 * Carries the arranged MP3 URL that Gson reads from "arrange_mp3_url".
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

public class LyricFragmentPlayResponse {

    @SerializedName("arrange_mp3_url")
    public String arrangeMp3Url;
}
