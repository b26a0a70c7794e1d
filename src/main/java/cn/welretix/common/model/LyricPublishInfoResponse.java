/*
 * Holds the "info", "arrange_info" and "info_voice" parts of a JSON object as Gson reads them, and
 * lets the whole tree travel through an Android Parcel. Each Parcelable level writes its fields in
 * writeToParcel and reads them back, in the same order, in both its Parcel constructor and
 * readFromParcel. The top level hands off to the nested DTOs' own writeToParcel methods and
 * CREATORs, so a change to one DTO's field order only requires keeping that DTO's three methods in
 * step.
 */
package cn.welretix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LyricPublishInfoResponse implements Parcelable {

    @SerializedName("info")
    public LyricPublishResponse info;
    @SerializedName("arrange_info")
    public ArrangeInfoDTO arrangeInfo;
    @SerializedName("info_voice")
    public List<InfoVoiceDTO> infoVoice;

    public static class ArrangeInfoDTO implements Parcelable {

        @SerializedName("arrange_mp3_url")
        public String arrangeMp3Url;
        @SerializedName("key_nodes")
        public List<KeyNodesDTO> keyNodes;

        public static class KeyNodesDTO implements Parcelable {
            /**
             * part : Intro
             * start : 0.3
             */

            @SerializedName("part")
            public String part;
            @SerializedName("start")
            public float start;


            /**
             * Refills this node from the parcel's current position, reading the part string first
             * and then the float, to match writeToParcel.
             */
            public void readFromParcel(Parcel source) {
                this.part = source.readString();
                this.start = source.readFloat();
            }

            public KeyNodesDTO() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.part);
                dest.writeFloat(this.start);
            }

            protected KeyNodesDTO(Parcel in) {
                this.part = in.readString();
                this.start = in.readFloat();
            }

            /**
             * Parcel looks up this static CREATOR by reflection when readList meets a KeyNodesDTO,
             * using the class loader passed there.
             */
            public static final Parcelable.Creator<KeyNodesDTO> CREATOR = new Parcelable.Creator<KeyNodesDTO>() {
                @Override
                public KeyNodesDTO createFromParcel(Parcel source) {
                    return new KeyNodesDTO(source);
                }

                @Override
                public KeyNodesDTO[] newArray(int size) {
                    return new KeyNodesDTO[size];
                }
            };
        }

        public void readFromParcel(Parcel source) {
            this.arrangeMp3Url = source.readString();
            // readList adds to the supplied list, so a new one is made first; a null keyNodes that
            // was written out comes back as this empty list.
            this.keyNodes = new ArrayList<KeyNodesDTO>();
            source.readList(this.keyNodes, KeyNodesDTO.class.getClassLoader());
        }

        public ArrangeInfoDTO() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.arrangeMp3Url);
            // writeList tags each element with its type. Because KeyNodesDTO is Parcelable, each
            // node is written with its class name by its own writeToParcel.
            dest.writeList(this.keyNodes);
        }

        protected ArrangeInfoDTO(Parcel in) {
            this.arrangeMp3Url = in.readString();
            this.keyNodes = new ArrayList<KeyNodesDTO>();
            in.readList(this.keyNodes, KeyNodesDTO.class.getClassLoader());
        }

        public static final Creator<ArrangeInfoDTO> CREATOR = new Creator<ArrangeInfoDTO>() {
            @Override
            public ArrangeInfoDTO createFromParcel(Parcel source) {
                return new ArrangeInfoDTO(source);
            }

            @Override
            public ArrangeInfoDTO[] newArray(int size) {
                return new ArrangeInfoDTO[size];
            }
        };
    }

    public static class InfoVoiceDTO implements Parcelable {

        @SerializedName("name")
        public String name;
        @SerializedName("key")
        public String key;
        @SerializedName("key_mode")
        public String keyMode;
        @SerializedName("pitch_range")
        public List<String> pitchRange;




        public void readFromParcel(Parcel source) {
            this.name = source.readString();
            this.key = source.readString();
            this.keyMode = source.readString();
            // A null pitchRange written by writeStringList reads back as null here, unlike the
            // lists read with readList.
            this.pitchRange = source.createStringArrayList();
        }

        public InfoVoiceDTO() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.key);
            dest.writeString(this.keyMode);
            dest.writeStringList(this.pitchRange);
        }

        protected InfoVoiceDTO(Parcel in) {
            this.name = in.readString();
            this.key = in.readString();
            this.keyMode = in.readString();
            this.pitchRange = in.createStringArrayList();
        }

        public static final Creator<InfoVoiceDTO> CREATOR = new Creator<InfoVoiceDTO>() {
            @Override
            public InfoVoiceDTO createFromParcel(Parcel source) {
                return new InfoVoiceDTO(source);
            }

            @Override
            public InfoVoiceDTO[] newArray(int size) {
                return new InfoVoiceDTO[size];
            }
        };
    }

    public void readFromParcel(Parcel source) {
        // readParcelable returns null when writeParcelable was given null, so a missing info stays
        // null after the round trip. It needs LyricPublishResponse's class loader to find that
        // type's CREATOR.
        this.info = source.readParcelable(LyricPublishResponse.class.getClassLoader());
        this.infoVoice = new ArrayList<InfoVoiceDTO>();
        source.readList(this.infoVoice, InfoVoiceDTO.class.getClassLoader());
        this.arrangeInfo = source.readParcelable(ArrangeInfoDTO.class.getClassLoader());
    }

    public LyricPublishInfoResponse() {
    }

    @Override
    public int describeContents() {
        // Zero at every level here, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is info, infoVoice, arrangeInfo, which differs from the JSON field order.
        // The constructor and readFromParcel read in this same order, so swapping any two of these
        // lines would hand the wrong bytes to each reader.
        dest.writeParcelable(this.info, flags);
        dest.writeList(this.infoVoice);
        // flags is passed on to the nested writeToParcel, which these DTOs ignore.
        dest.writeParcelable(this.arrangeInfo, flags);
    }

    /**
     * Used by CREATOR; it fills a new object the same way readFromParcel refills an existing one.
     */
    protected LyricPublishInfoResponse(Parcel in) {
        this.info = in.readParcelable(LyricPublishResponse.class.getClassLoader());
        // Starts empty because readList appends; a null infoVoice that was written out returns as
        // an empty list.
        this.infoVoice = new ArrayList<InfoVoiceDTO>();
        in.readList(this.infoVoice, InfoVoiceDTO.class.getClassLoader());
        this.arrangeInfo = in.readParcelable(ArrangeInfoDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<LyricPublishInfoResponse> CREATOR = new Parcelable.Creator<LyricPublishInfoResponse>() {
        @Override
        public LyricPublishInfoResponse createFromParcel(Parcel source) {
            return new LyricPublishInfoResponse(source);
        }

        @Override
        public LyricPublishInfoResponse[] newArray(int size) {
            return new LyricPublishInfoResponse[size];
        }
    };
}
