/*
 * Callback that receives each captured audio frame as raw bytes.
 */
package cn.welretix.recorderlib;

public interface AudioFrameCallback {
    public void onAudioFrame(byte[] mAudioFrame);
}
