/*
 * Wraps a list of lyric paragraphs so it can travel in an Android Parcel. writeToParcel, the
 * Parcel constructor and readFromParcel all move that one list with LyricParagraphArrBean.CREATOR,
 * so the writer and every reader must keep the same element type.
 */
package cn.welretix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LyricClassicModeBean implements Parcelable {
    private List<LyricParagraphArrBean> paragraphArr;

    public List<LyricParagraphArrBean> getParagraphArr() {
        return paragraphArr;
    }


    public void readFromParcel(Parcel source) {
        this.paragraphArr = source.createTypedArrayList(LyricParagraphArrBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores only each element's own data and no class name, which is why the
        // readers must supply the CREATOR; a null list is read back as null.
        dest.writeTypedList(this.paragraphArr);
    }

    public LyricClassicModeBean() {
    }

    protected LyricClassicModeBean(Parcel in) {
        this.paragraphArr = in.createTypedArrayList(LyricParagraphArrBean.CREATOR);
    }

    public static final Parcelable.Creator<LyricClassicModeBean> CREATOR = new Parcelable.Creator<LyricClassicModeBean>() {
        @Override
        public LyricClassicModeBean createFromParcel(Parcel source) {
            return new LyricClassicModeBean(source);
        }

        @Override
        public LyricClassicModeBean[] newArray(int size) {
            return new LyricClassicModeBean[size];
        }
    };
}
