/*
 * Request body with a list of LyricFreeBean lyric entries plus tag, bpm, lid and an arrange flag,
 * all fixed at construction; the list is kept by reference.
 */
package cn.welretix.common.model.request;

import cn.welretix.common.model.LyricFreeBean;

import java.util.List;

public class LyricUrlFreeRequest {
    private List<LyricFreeBean> lyric;
    private String tag;
    private int bpm;
    private String lid;
    private boolean arrange;

    public LyricUrlFreeRequest(List<LyricFreeBean> lyric, String tag, int bpm, String lid, boolean arrange) {
        this.lyric = lyric;
        this.tag = tag;
        this.bpm = bpm;
        this.lid = lid;
        this.arrange = arrange;
    }
}
