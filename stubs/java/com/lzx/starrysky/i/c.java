// Stand-in for StarrySky PlaybackStage (shortened com.lzx.starrysky.i.c): "IDEA", "PLAYING", "PAUSE" or "ERROR" with its message.
package com.lzx.starrysky.i;

public class c {
    private final String stage;
    private final String errorMsg;

    public c(String stage, String errorMsg) {
        this.stage = stage;
        this.errorMsg = errorMsg;
    }

    public String b() {
        return stage;
    }

    public String a() {
        return errorMsg;
    }
}
