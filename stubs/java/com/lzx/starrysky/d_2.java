// Stand-in for StarrySky OnPlayerEventListener (shortened com.lzx.starrysky.d).
package com.lzx.starrysky;

import com.lzx.starrysky.i.c;

public interface d_2 {
    void a(c stage);
}
