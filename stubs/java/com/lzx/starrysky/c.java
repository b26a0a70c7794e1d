// Stand-in for StarrySky OnPlayProgressListener (shortened com.lzx.starrysky.c).
package com.lzx.starrysky;

public interface c {
    void a(long currPos, long duration);
}
