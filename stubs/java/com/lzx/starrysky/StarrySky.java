// Stand-in for StarrySky under its own name; the same entry as com.lzx.starrysky.e_2.
package com.lzx.starrysky;

public final class StarrySky extends e_2 {
    private StarrySky() {
    }
}
