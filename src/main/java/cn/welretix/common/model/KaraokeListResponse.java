/*
 * Carries a page of karaoke items parsed by Gson: the count from "size" and one ItemsDTO per
 * element of "items", each field mapped by its annotated key.
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KaraokeListResponse {

    @SerializedName("size")
    public Integer size;
    @SerializedName("items")
    public List<ItemsDTO> items;

    public static class ItemsDTO {
        /**
         * Gson matches keys by exact case, so this field fills only from "Pid", not "pid".
         */
        @SerializedName("Pid")
        public String pid;
        @SerializedName("lid")
        public String lid;
        @SerializedName("tag")
        public String tag;
        @SerializedName("tagTitle")
        public String tagTitle;
        @SerializedName("title")
        public String title;
        @SerializedName("sid")
        public String sid;
        @SerializedName("sing_url")
        public String singUrl;
        @SerializedName("create_at")
        public Long createAt;
        @SerializedName("uid")
        public String uid;


    }
}
