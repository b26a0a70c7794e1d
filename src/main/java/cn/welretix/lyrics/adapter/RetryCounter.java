/*
 * Counter that callers increment, test for zero and reset; maxCount, 30 by default, is never
 * checked here.
 */
package cn.welretix.lyrics.adapter;

public class RetryCounter {
    public int maxCount = 30;
    public int count = 0;

    public boolean isEmpty() {
        return count == 0;
    }

    public void increment() {
        count++;
    }

    public void reset() {
        count = 0;
    }
}
