package cn.welretix.recorderlib;

/**
 * Receives recorded audio as raw bytes.
 */
public interface RecordDataCallback {
    /**
     * callback about audio data
     *
     * @param data audio data
     */
    void onAudioData(byte[] data);
}
