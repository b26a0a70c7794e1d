/*
 * Gson model for tag choices: two lists of tag groups, each group having an id, a name and nested
 * tags, plus a list of bpm names. Nested tags carry a client-side selection flag and compare by id
 * and name.
 */
package cn.welretix.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class LyricTagResponse {
    @SerializedName("tags")
    public List<Tags> tags;
    @SerializedName("tagArrange")
    public List<Tags> tagArrange;
    @SerializedName("bpm")
    public List<Bpm> bpm;

    public static class Tags {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("tags")
        public List<TagsDTO> tags;

        public static class TagsDTO {
            @SerializedName("id")
            public String id;
            @SerializedName("name")
            public String name;
            /**
             * No SerializedName, so Gson maps it by its field name; it is false whenever the JSON
             * lacks it.
             */
            @Expose
            public boolean isSelected;

            /**
             * Equality needs both name and id to match, while hashCode uses id alone; equal
             * objects therefore always share a hash. Example: ids "1" with names "a" and "b" hash
             * the same but are not equal.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                TagsDTO tagsDTO = (TagsDTO) o;
                return Objects.equals(name, tagsDTO.name) && Objects.equals(id, tagsDTO.id);
            }

            @Override
            public int hashCode() {
                return Objects.hash(id);
            }
        }
    }

    public static class Bpm {
        @SerializedName("name")
        public String name;
    }
}
