/*
 * Immutable pair of a lyric line's start time in milliseconds and the text shown from that moment.
 */
package cn.welretix.ui.lrcview;

public class LrcLine {
    private final long time;
    private final String text;

    public LrcLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
