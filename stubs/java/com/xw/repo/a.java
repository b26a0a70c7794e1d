// Stand-in for BubbleSeekBar's BubbleConfigBuilder (shortened com.xw.repo.a): sets the range and progress of the seek bar.
package com.xw.repo;

public class a {
    private final BubbleSeekBar seekBar;
    private float min;
    private float max;
    private float progress;

    a(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
        min = seekBar.getMin();
        max = seekBar.getMax();
        progress = seekBar.getProgress();
    }

    public a c(float min) {
        this.min = min;
        return this;
    }

    public a b(float max) {
        this.max = max;
        return this;
    }

    public a d(float progress) {
        this.progress = progress;
        return this;
    }

    public a e() {
        return this;
    }

    public void a() {
        // Values are truncated to int here, unlike the library, which keeps float ranges.
        seekBar.setMax((int) max);
        seekBar.setMin((int) min);
        seekBar.setProgress((int) progress);
    }
}
