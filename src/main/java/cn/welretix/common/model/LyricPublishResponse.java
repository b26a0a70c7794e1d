/*
 * Holds a lyric publish result that Gson fills from JSON, and passes it between Android components
 * as a Parcelable. writeToParcel, the Parcel constructor and readFromParcel all handle the fields
 * in the same fixed order, so adding or reordering a field means changing all three together.
 * getLyric builds plain text from the nested lyricMode paragraphs. The nested XiaobingDTO uses the
 * same ordered write/read pattern for its three fields and is stored in a string-keyed map.
 */
package cn.welretix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LyricPublishResponse implements Parcelable {
    /**
     * These four have no SerializedName, so under Gson's default naming they match JSON keys
     * spelled exactly pid, lid, uid and rid; they are still parcelled like the annotated fields.
     */
    private String pid, lid, uid, rid;
    @SerializedName("rrid")
    public String rrid;
    @SerializedName("url")
    public String url;
    /**
     * A primitive long, so it stays 0 when music_duration is missing from the JSON.
     */
    @SerializedName("music_duration")
    private long duration;
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("start_createat")
    public long startCreateAt;
    @SerializedName("lyricTitle")
    public String lyricTitle;
    @SerializedName("tagTitle")
    public String tagTitle;
    @SerializedName("type")
    public String type;
    @SerializedName("bpm")
    public int bpm;
    @SerializedName("play_size")
    public int playSize;
    @SerializedName("sentence_pattern")
    public String sentencePattern;
    @SerializedName("xiaobing_fonts")
    public List<LyricFontsResponse> xiaobingFonts;
    @SerializedName("compose_tag_name")
    public String composeTagName;
    @SerializedName("arrange_tag_names")
    public List<String> arrangeTagNames;
    @SerializedName("xiaobing")
    private Map<String, XiaobingDTO> xiaobing;
    @SerializedName("lyric_mode")
    private LyricClassicModeBean lyricMode;

    public long getCreateAt() {
        return createAt;
    }

    public long getDuration() {
        return duration;
    }

    public String getLid() {
        return lid;
    }

    /**
     * lyricMode and its paragraph and sequence lists are dereferenced without checks here, so they
     * must be non-null. Each sequence's lyric is appended with a newline, paragraph by paragraph,
     * and trim then drops the final newline. Example: paragraphs [a, b] and [c] give "a\nb\nc".
     */
    public String getLyric() {
        StringBuilder lyric = new StringBuilder();
        for (LyricParagraphArrBean paragraphArrBean : lyricMode.getParagraphArr()) {
            for (LyricParagraphArrBean.SeqArrBean seqArrBean : paragraphArrBean.getSeqArr()) {
                lyric.append(seqArrBean.getLyric()).append("\n");
            }
        }
        return lyric.toString().trim();
    }

    public LyricClassicModeBean getLyricMode() {
        return lyricMode;
    }

    public String getPid() {
        return pid;
    }

    public String getRid() {
        return rid;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, XiaobingDTO> getXiaobing() {
        return xiaobing;
    }

    /**
     * Holds url, rid and status. All three parcel paths use the order url, rid, status and must
     * stay in step.
     */
    public static class XiaobingDTO implements Parcelable {
        private String url;
        private String rid;
        private int status;

        public String getRid() {
            return rid;
        }

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.rid);
            dest.writeInt(this.status);
        }

        /**
         * Refills an existing instance in writeToParcel's order; CREATOR does not call it and uses
         * the Parcel constructor instead.
         */
        public void readFromParcel(Parcel source) {
            this.url = source.readString();
            this.rid = source.readString();
            this.status = source.readInt();
        }

        public XiaobingDTO() {
        }

        protected XiaobingDTO(Parcel in) {
            this.url = in.readString();
            this.rid = in.readString();
            this.status = in.readInt();
        }

        /**
         * Android finds this static field by name when readParcelable rebuilds a XiaobingDTO from
         * its written class name.
         */
        public static final Parcelable.Creator<XiaobingDTO> CREATOR = new Parcelable.Creator<XiaobingDTO>() {
            @Override
            public XiaobingDTO createFromParcel(Parcel source) {
                return new XiaobingDTO(source);
            }

            @Override
            public XiaobingDTO[] newArray(int size) {
                return new XiaobingDTO[size];
            }
        };
    }

    /**
     * Creates an instance with every field at its default: null references, 0 numbers.
     */
    public LyricPublishResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format; the Parcel constructor and readFromParcel
        // read back in exactly this sequence.
        dest.writeString(this.pid);
        dest.writeString(this.lid);
        dest.writeString(this.uid);
        dest.writeString(this.rid);
        dest.writeString(this.rrid);
        dest.writeString(this.url);
        dest.writeLong(this.duration);
        dest.writeLong(this.createAt);
        dest.writeLong(this.startCreateAt);
        dest.writeString(this.lyricTitle);
        dest.writeString(this.tagTitle);
        dest.writeString(this.type);
        dest.writeInt(this.bpm);
        dest.writeInt(this.playSize);
        dest.writeString(this.sentencePattern);
        dest.writeList(this.xiaobingFonts);
        dest.writeString(this.composeTagName);
        // Paired with createStringArrayList on the read side, which builds a new list instead of
        // filling one.
        dest.writeStringList(this.arrangeTagNames);
        // The map is written as its size followed by key/value pairs; a null map is written as
        // empty. Each value is written with its class name so readParcelable can rebuild it.
        dest.writeInt(this.xiaobing == null ? 0 : this.xiaobing.size());
        if (this.xiaobing != null) {
            for (Map.Entry<String, XiaobingDTO> entry : this.xiaobing.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        // Written last, with its class name, so it must also be read last.
        dest.writeParcelable(this.lyricMode, flags);
    }

    /**
     * Same reads, in the same order, as the Parcel constructor, but into an existing object; every
     * field is overwritten.
     */
    public void readFromParcel(Parcel source) {
        this.pid = source.readString();
        this.lid = source.readString();
        this.uid = source.readString();
        this.rid = source.readString();
        this.rrid = source.readString();
        this.url = source.readString();
        this.duration = source.readLong();
        this.createAt = source.readLong();
        this.startCreateAt = source.readLong();
        this.lyricTitle = source.readString();
        this.tagTitle = source.readString();
        this.type = source.readString();
        this.bpm = source.readInt();
        this.playSize = source.readInt();
        this.sentencePattern = source.readString();
        // readList appends into a list it is given, so a new ArrayList is made first; this also
        // drops any list held before.
        this.xiaobingFonts = new ArrayList<LyricFontsResponse>();
        source.readList(xiaobingFonts,LyricFontsResponse.class.getClassLoader());
        this.composeTagName = source.readString();
        this.arrangeTagNames = source.createStringArrayList();
        int xiaobingSize = source.readInt();
        // The size read just before sets the loop count; a written size of 0 leaves an empty map
        // rather than null.
        this.xiaobing = new HashMap<>(xiaobingSize);
        for (int i = 0; i < xiaobingSize; i++) {
            String key = source.readString();
            // The class loader lets readParcelable resolve the written class name and reach
            // XiaobingDTO.CREATOR.
            XiaobingDTO value = source.readParcelable(XiaobingDTO.class.getClassLoader());
            this.xiaobing.put(key, value);
        }
        this.lyricMode = source.readParcelable(LyricClassicModeBean.class.getClassLoader());
    }

    /**
     * Called by CREATOR to rebuild an instance; its read order must match writeToParcel field for
     * field.
     */
    protected LyricPublishResponse(Parcel in) {
        this.pid = in.readString();
        this.lid = in.readString();
        this.uid = in.readString();
        this.rid = in.readString();
        this.rrid = in.readString();
        this.url = in.readString();
        this.duration = in.readLong();
        this.createAt = in.readLong();
        this.startCreateAt = in.readLong();
        this.lyricTitle = in.readString();
        this.tagTitle = in.readString();
        this.type = in.readString();
        this.bpm = in.readInt();
        this.playSize = in.readInt();
        this.sentencePattern = in.readString();
        this.xiaobingFonts = new ArrayList<LyricFontsResponse>();
        in.readList(xiaobingFonts,LyricFontsResponse.class.getClassLoader());
        this.composeTagName = in.readString();
        this.arrangeTagNames = in.createStringArrayList();
        int xiaobingSize = in.readInt();
        this.xiaobing = new HashMap<>(xiaobingSize);
        for (int i = 0; i < xiaobingSize; i++) {
            String key = in.readString();
            XiaobingDTO value = in.readParcelable(XiaobingDTO.class.getClassLoader());
            this.xiaobing.put(key, value);
        }
        this.lyricMode = in.readParcelable(LyricClassicModeBean.class.getClassLoader());
    }

    /**
     * Android looks this field up by name to unparcel LyricPublishResponse; newArray supports
     * typed array creation.
     */
    public static final Parcelable.Creator<LyricPublishResponse> CREATOR = new Parcelable.Creator<LyricPublishResponse>() {
        @Override
        public LyricPublishResponse createFromParcel(Parcel source) {
            return new LyricPublishResponse(source);
        }

        @Override
        public LyricPublishResponse[] newArray(int size) {
            return new LyricPublishResponse[size];
        }
    };
}
