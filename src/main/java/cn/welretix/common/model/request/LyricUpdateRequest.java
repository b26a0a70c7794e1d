/*
 * Holds a lid, lyric text, title, bpm and paragraph list, all set once by the constructor with no
 * accessors. The list is kept by reference, so later edits to it appear when the request is
 * serialized.
 */
package cn.welretix.common.model.request;

import cn.welretix.common.model.LyricParagraphArrBean;

import java.util.List;

/**
 * 更新模型请求
 */
public class LyricUpdateRequest {
    private String lid, lyric, lyricTitle;
    private int paragraphBpm;
    private List<LyricParagraphArrBean> paragraphArr;

    public LyricUpdateRequest(String lid, String lyric, String lyricTitle, int paragraphBpm, List<LyricParagraphArrBean> paragraphArr) {
        this.lid = lid;
        this.lyric = lyric;
        this.lyricTitle = lyricTitle;
        this.paragraphBpm = paragraphBpm;
        this.paragraphArr = paragraphArr;
    }
}
