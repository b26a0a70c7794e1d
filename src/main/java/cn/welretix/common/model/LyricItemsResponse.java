/*
 * Describes one lyric as Gson reads it. Its paragraphs sit one level down, under "lyric_mode"
 * inside LyricModeDTO. LyricListResponse holds a list of these objects.
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LyricItemsResponse {


    @SerializedName("lid")
    public String lid;
    @SerializedName("lyricTitle")
    public String lyricTitle;
    @SerializedName("uid")
    public String uid;
    @SerializedName("lyric_mode")
    public LyricModeDTO lyricMode;
    @SerializedName("tagTitle")
    public String tagTitle;
    @SerializedName("compose_tag_name")
    public String composeTagName;
    @SerializedName("create_at")
    public Long createAt;
    /**
     * Primitive, so a missing "bpm" reads as 0 rather than null, unlike the boxed createAt.
     */
    @SerializedName("bpm")
    public int bpm;
    @SerializedName("bpm_range")
    public List<Integer> bpmRange;
    @SerializedName("type")
    public String type;
    @SerializedName("arrange_tag_names")
    public List<String> arrangeTagNames;

    public String getLid() {
        return lid;
    }

    public LyricModeDTO getLyricMode() {
        return lyricMode;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Exists only to unwrap the "paragraphArr" array of the "lyric_mode" object.
     */
    public static class LyricModeDTO {
        @SerializedName("paragraphArr")
        public List<LyricParagraphArrBean> paragraphArr;

        public List<LyricParagraphArrBean> getParagraphArr() {
            return paragraphArr;
        }

    }
}
