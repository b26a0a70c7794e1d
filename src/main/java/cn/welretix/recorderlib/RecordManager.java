/*
 * Process-wide singleton that starts takes and forwards pause, resume and stop to the current
 * RecordHelper, which reads the package-visible callback fields and log flag directly. start is
 * ignored while a take is recording or paused; otherwise it creates the record directory and
 * starts a new helper writing a fresh file named by the current millisecond time. Before any take,
 * the other controls do nothing and getState reports IDLE.
 */
package cn.welretix.recorderlib;

import android.app.Application;

import java.io.File;

/**
 * Entry point of the recorder: one take at a time, each take recorded by its own RecordHelper.
 */
public class RecordManager {
    private static final RecordManager instance = new RecordManager();
    boolean showLog;
    RecordCallback recordCallback;
    VolumeCallback volumeCallback;
    FileCallback fileCallback;
    AudioFrameCallback audioFrameCallback;
    private String recordDir;
    private RecordHelper helper;

    public static RecordManager getInstance() {
        return instance;
    }

    public void init(Application application, boolean showLog) {
        this.showLog = showLog;
    }

    public void setRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setVolumeCallback(VolumeCallback volumeCallback) {
        this.volumeCallback = volumeCallback;
    }

    public void setFileCallback(FileCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    public void setAudioFrameCallback(AudioFrameCallback audioFrameCallback) {
        this.audioFrameCallback = audioFrameCallback;
    }

    public void start() {
        RecordHelper.RecordState state = getState();
        if (state == RecordHelper.RecordState.RECORDING || state == RecordHelper.RecordState.PAUSE) {
            return;
        }
        // recordDir must be set with setRecordDir before the first start.
        new File(recordDir).mkdirs();
        // A finished, stopped or failed helper is replaced, so each take gets its own file.
        helper = new RecordHelper(this, new File(recordDir, "record_" + System.currentTimeMillis() + ".wav"));
        helper.start();
    }

    public void pause() {
        if (helper != null) {
            helper.pause();
        }
    }

    public void resume() {
        if (helper != null) {
            helper.resume();
        }
    }

    public void stop() {
        if (helper != null) {
            helper.stop();
        }
    }

    public RecordHelper.RecordState getState() {
        return helper == null ? RecordHelper.RecordState.IDLE : helper.getState();
    }
}
