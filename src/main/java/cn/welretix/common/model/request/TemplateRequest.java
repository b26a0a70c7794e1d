/*
 * Template request body with explicit keys for title, bpm, compose and arrange tags, a check flag,
 * a lyric type and a paragraph count.
 */
package cn.welretix.common.model.request;

import com.google.gson.annotations.SerializedName;

public class TemplateRequest {
    @SerializedName("lyricTitle")
    public String lyricTitle;
    /**
     * The bpm value is sent under the key "index", not "bpm".
     */
    @SerializedName("index")
    public int bpm;
    @SerializedName("composeTag")
    public String composeTag;
    @SerializedName("composeTagName")
    public String composeTagName;
    @SerializedName("arrangeTag")
    public String arrangeTag;
    @SerializedName("check")
    public int check;
    @SerializedName("lyric_type")
    public int lyricType;
    @SerializedName("paragraph_number")
    public int paragraphNumber;

    /**
     * bpm is taken as an Integer and unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public TemplateRequest(String lyricTitle, Integer bpm, String composeTag, String composeTagName, String arrangeTag, int check, int lyricType, int paragraphNumber) {
        this.lyricTitle = lyricTitle;
        this.bpm = bpm;
        this.composeTag = composeTag;
        this.composeTagName = composeTagName;
        this.arrangeTag = arrangeTag;
        this.check = check;
        this.lyricType = lyricType;
        this.paragraphNumber = paragraphNumber;
    }
}
