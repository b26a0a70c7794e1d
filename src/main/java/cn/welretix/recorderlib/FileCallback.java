/*
 * Receives each finished take's WAV file on the main thread.
 */
package cn.welretix.recorderlib;

import java.io.File;

public interface FileCallback {
    void onResult(File file);
}
