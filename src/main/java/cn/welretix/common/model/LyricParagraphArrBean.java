/*
 * Holds one lyric paragraph: its id, a lock flag, a URL, a label, a string pattern and an ordered
 * list of SeqArrBean lines, and moves all of it through an Android Parcel. writeToParcel fixes the
 * field order, and both the Parcel constructor and readFromParcel read back in exactly that order.
 * Any field that is added or moved must change all three together, or later fields will be read
 * from the wrong bytes.
 */
package cn.welretix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LyricParagraphArrBean implements Parcelable {

    private String paragraph;
    private int id;
    private boolean itemParagraphlock;
    private String itemParagraphurl;
    private List<String> pattern;
    private List<SeqArrBean> seqArr;

    public LyricParagraphArrBean() {
    }


    public int getId() {
        return id;
    }

    public String getItemParagraphurl() {
        return itemParagraphurl;
    }

    public String getParagraph() {
        return paragraph;
    }

    public List<String> getPattern() {
        return pattern;
    }

    public List<SeqArrBean> getSeqArr() {
        return seqArr;
    }

    public boolean isItemParagraphlock() {
        return itemParagraphlock;
    }


    /**
     * Refills an existing instance from the parcel's current position, reading in the same order
     * as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        this.itemParagraphlock = source.readByte() != 0;
        this.itemParagraphurl = source.readString();
        this.paragraph = source.readString();
        // createStringArrayList returns null when null was written, so a missing pattern survives
        // the round trip as null.
        this.pattern = source.createStringArrayList();
        // readList appends to the list it is given, so a fresh empty list is made first; a null
        // seqArr that was written out comes back as this empty list, not as null.
        this.seqArr = new ArrayList<SeqArrBean>();
        source.readList(this.seqArr, SeqArrBean.class.getClassLoader());
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemParagraphlock(boolean itemParagraphlock) {
        this.itemParagraphlock = itemParagraphlock;
    }

    public void setItemParagraphurl(String itemParagraphurl) {
        this.itemParagraphurl = itemParagraphurl;
    }

    public void setParagraph(String paragraph) {
        this.paragraph = paragraph;
    }

    public void setPattern(List<String> pattern) {
        this.pattern = pattern;
    }

    public void setSeqArr(List<SeqArrBean> seqArr) {
        this.seqArr = seqArr;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeByte(this.itemParagraphlock ? (byte) 1 : (byte) 0);
        dest.writeString(this.itemParagraphurl);
        dest.writeString(this.paragraph);
        dest.writeStringList(this.pattern);
        // SeqArrBean is not Parcelable, so writeList stores each element through Java
        // serialization. This relies on SeqArrBean being Serializable and holding only String, int
        // and boolean fields.
        dest.writeList(this.seqArr);
    }

    protected LyricParagraphArrBean(Parcel in) {
        this.id = in.readInt();
        this.itemParagraphlock = in.readByte() != 0;
        this.itemParagraphurl = in.readString();
        this.paragraph = in.readString();
        this.pattern = in.createStringArrayList();
        this.seqArr = new ArrayList<SeqArrBean>();
        in.readList(this.seqArr, SeqArrBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<LyricParagraphArrBean> CREATOR = new Parcelable.Creator<LyricParagraphArrBean>() {
        @Override
        public LyricParagraphArrBean createFromParcel(Parcel source) {
            return new LyricParagraphArrBean(source);
        }

        @Override
        public LyricParagraphArrBean[] newArray(int size) {
            return new LyricParagraphArrBean[size];
        }
    };


    public static class SeqArrBean implements Serializable {

        private String part;
        private String lyricurl;
        private int seq;
        private String lyric;
        private boolean lock;

        /**
         * Argument order is lock, lyric, lyricurl, part, seq, which differs from the field order.
         * For example, new SeqArrBean(false, "text", null, "verse", 2) gives an unlocked line at
         * seq 2.
         */
        public SeqArrBean(boolean lock, String lyric, String lyricurl, String part, int seq) {
            this.lock = lock;
            this.lyric = lyric;
            this.lyricurl = lyricurl;
            this.part = part;
            this.seq = seq;
        }

        public boolean isLock() {
            return lock;
        }

        public String getLyric() {
            return lyric;
        }

        public String getLyricurl() {
            return lyricurl;
        }

        public String getPart() {
            return part;
        }

        public int getSeq() {
            return seq;
        }

        public void setLock(boolean lock) {
            this.lock = lock;
        }

        public void setLyric(String lyric) {
            this.lyric = lyric;
        }

        public void setLyricurl(String lyricurl) {
            this.lyricurl = lyricurl;
        }

        public void setPart(String part) {
            this.part = part;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }
    }
}
