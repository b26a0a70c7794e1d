/*
 * Receives each recorded frame's loudness level on the main thread.
 */
package cn.welretix.recorderlib;

public interface VolumeCallback {
    void onVolumeChange(int volume);
}
