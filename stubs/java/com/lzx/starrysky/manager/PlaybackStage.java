// Stand-in for StarrySky PlaybackStage under its own name; the same stage as com.lzx.starrysky.i.c.
package com.lzx.starrysky.manager;

import com.lzx.starrysky.i.c;

public class PlaybackStage extends c {
    public PlaybackStage(String stage, String errorMsg) {
        super(stage, errorMsg);
    }
}
