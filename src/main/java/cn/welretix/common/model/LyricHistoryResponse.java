/*
 * Holds a page of saved lyric entries. The top-level items and size carry no key annotation, while
 * each ItemsBean maps snake_case keys through Gson annotations. Each entry bundles its paragraphs
 * as LyricParagraphArrBean objects and a nested LyricPlayResponse read from "lyric_url".
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LyricHistoryResponse {

    private List<ItemsBean> items;
    private int size;

    public List<ItemsBean> getItems() {
        return items;
    }

    public int getSize() {
        return size;
    }

    /**
     * The only setter here; it lets a caller overwrite the count without touching items.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public static class ItemsBean {

        @SerializedName("did")
        private String did;
        /**
         * Paragraph list read from the "lyric_date" key, with each element built as a
         * LyricParagraphArrBean.
         */
        @SerializedName("lyric_date")
        private List<LyricParagraphArrBean> lyricDate;
        @SerializedName("uid")
        private String uid;
        @SerializedName("lid")
        private String lid;
        @SerializedName("lyric")
        private String lyric;
        /**
         * Boxed, so it stays null when "lyric_bpm" is absent; check getLyricBpm() before unboxing
         * it.
         */
        @SerializedName("lyric_bpm")
        private Integer lyricBpm;
        @SerializedName("lyric_title")
        private String lyricTitle;
        @SerializedName("lyric_tag")
        private String lyricTag;
        @SerializedName("type_mode")
        private String typeMode;
        @SerializedName("create_at")
        private Long createAt;
        @SerializedName("lyric_url")
        private LyricPlayResponse lyricUrl;

        public Long getCreateAt() {
            return createAt;
        }

        public String getDid() {
            return did;
        }

        public String getLid() {
            return lid;
        }

        public String getLyric() {
            return lyric;
        }

        public Integer getLyricBpm() {
            return lyricBpm;
        }

        public List<LyricParagraphArrBean> getLyricDate() {
            return lyricDate;
        }

        public String getLyricTag() {
            return lyricTag;
        }

        public String getLyricTitle() {
            return lyricTitle;
        }

        public LyricPlayResponse getLyricUrl() {
            return lyricUrl;
        }

        public String getTypeMode() {
            return typeMode;
        }

        public String getUid() {
            return uid;
        }
    }
}
