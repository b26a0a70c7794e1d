/*
 * Groups free-mode lyric lines under a title, a tag and a tempo. The constructor fixes type to
 * "free", and afterwards only the line list and the tempo can change.
 */
package cn.welretix.common.model;

import java.util.List;

public class LyricFreeModeBean {

    private String tag;
    private String type;
    private int paragraphBpm;
    private List<LyricFreeBean> paragraphArr;
    private String lyricTitle;

    /**
     * Argument order differs from field order: the title comes first, then the tag, the bpm and
     * the lines. There is no type parameter because type is always set to "free".
     */
    public LyricFreeModeBean(String lyricTitle, String tag, int paragraphBpm, List<LyricFreeBean> paragraphArr) {
        this.tag = tag;
        this.type = "free";
        this.paragraphBpm = paragraphBpm;
        this.paragraphArr = paragraphArr;
        this.lyricTitle = lyricTitle;
    }

    public String getLyricTitle() {
        return lyricTitle;
    }

    public List<LyricFreeBean> getParagraphArr() {
        return paragraphArr;
    }

    public int getParagraphBpm() {
        return paragraphBpm;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public void setParagraphArr(List<LyricFreeBean> paragraphArr) {
        this.paragraphArr = paragraphArr;
    }

    public void setParagraphBpm(int paragraphBpm) {
        this.paragraphBpm = paragraphBpm;
    }


}
