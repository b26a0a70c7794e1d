package cn.welretix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LyricFontsResponse implements Parcelable {
    public String id;
    public String name;
    public String voiceAvatar;
    private String desc;
    private String demoVoice;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDemoVoice() {
        return demoVoice;
    }

    protected LyricFontsResponse(Parcel in) {
        id = in.readString();
        name = in.readString();
        voiceAvatar = in.readString();
        desc = in.readString();
        demoVoice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(voiceAvatar);
        dest.writeString(desc);
        dest.writeString(demoVoice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LyricFontsResponse> CREATOR = new Parcelable.Creator<LyricFontsResponse>() {
        @Override
        public LyricFontsResponse createFromParcel(Parcel source) {
            return new LyricFontsResponse(source);
        }

        @Override
        public LyricFontsResponse[] newArray(int size) {
            return new LyricFontsResponse[size];
        }
    };
}
