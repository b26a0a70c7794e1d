/*
 * Receives recorder state changes and error text on the main thread.
 */
package cn.welretix.recorderlib;

public interface RecordCallback {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
