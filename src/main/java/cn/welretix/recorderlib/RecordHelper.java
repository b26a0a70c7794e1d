/*
 * Captures one take. start sets the state to RECORDING and spawns a worker thread that reads
 * microphone buffers into a WAV file until the state leaves RECORDING or PAUSE, then patches the
 * header with the real length. pause, resume and stop only change the volatile state, which the
 * worker checks after each read; while paused it keeps reading but drops the data. Each state
 * change, frame level, frame, result and error is posted to the main thread and delivered through
 * whichever callback the RecordManager holds when the post runs.
 */
package cn.welretix.recorderlib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Records one take from the microphone as 44100 Hz mono 16-bit PCM into a WAV file, on its own thread.
 * Callbacks arrive on the main thread.
 */
public class RecordHelper {
    public enum RecordState { IDLE, RECORDING, PAUSE, STOP, FINISH }

    public static final int SAMPLE_RATE = 44100;
    private static final String TAG = "RecordHelper";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RecordManager manager;
    private final File file;
    private volatile RecordState state = RecordState.IDLE;

    RecordHelper(RecordManager manager, File file) {
        this.manager = manager;
        this.file = file;
    }

    /**
     * Builds the 44-byte little-endian PCM WAV header for 16-bit mono at 44100 Hz: byte rate
     * 88200, block align 2, and RIFF size equal to dataLength plus 36. One second of audio gives a
     * data length of 88200 and a RIFF size of 88236.
     */
    public static byte[] wavHeader(long dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (dataLength + 36))
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        return header.array();
    }

    RecordState getState() {
        return state;
    }

    void start() {
        // The state is set before the thread starts, so the worker's loop condition already holds
        // on entry.
        setState(RecordState.RECORDING);
        new Thread(this::record, TAG).start();
    }

    void pause() {
        if (state == RecordState.RECORDING) {
            setState(RecordState.PAUSE);
        }
    }

    void resume() {
        if (state == RecordState.PAUSE) {
            setState(RecordState.RECORDING);
        }
    }

    void stop() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) {
            setState(RecordState.STOP);
        }
    }

    private void record() {
        // The buffer is at least 4096 bytes, even when the device minimum is smaller.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        byte[] buffer = new byte[bufferSize];
        AudioRecord audioRecord = null;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            // A placeholder header with zero length keeps the audio starting at offset 44; it is
            // overwritten once recording ends.
            out.write(wavHeader(0));
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            while (state == RecordState.RECORDING || state == RecordState.PAUSE) {
                int read = audioRecord.read(buffer, 0, bufferSize);
                if (read < 0) {
                    // A negative read is an error code; throwing sends it down the failure path.
                    throw new IOException("AudioRecord.read returned " + read);
                }
                // While paused, reads still drain the device, but their bytes are neither written
                // nor passed on.
                if (read > 0 && state == RecordState.RECORDING) {
                    out.write(buffer, 0, read);
                    // The frame is copied because the next read overwrites the buffer while
                    // main-thread handlers may still hold the data.
                    onFrame(Arrays.copyOf(buffer, read));
                }
            }
            out.seek(0);
            // The data length is the file length minus the 44 header bytes.
            out.write(wavHeader(out.length() - 44));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "record failed", e);
            file.delete();
            setState(RecordState.IDLE);
            main.post(() -> {
                if (manager.recordCallback != null) {
                    manager.recordCallback.onError(e.toString());
                }
            });
            return;
        } finally {
            if (audioRecord != null) {
                // The recorder is released on success and on failure alike.
                audioRecord.release();
            }
        }
        setState(RecordState.FINISH);
        main.post(() -> {
            if (manager.fileCallback != null) {
                manager.fileCallback.onResult(file);
            }
        });
    }

    private void onFrame(byte[] data) {
        double sum = 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (double) sample * sample;
        }
        // The level is ten times log10 of the mean squared sample: samples all at 1000 give 60,
        // and a silent frame gives 0 instead of taking the log of zero.
        int volume = sum == 0 ? 0 : (int) (10 * Math.log10(sum / (data.length / 2)));
        main.post(() -> {
            if (manager.volumeCallback != null) {
                manager.volumeCallback.onVolumeChange(volume);
            }
            if (manager.audioFrameCallback != null) {
                manager.audioFrameCallback.onAudioFrame(data);
            }
        });
    }

    private void setState(RecordState state) {
        this.state = state;
        if (manager.showLog) {
            Log.d(TAG, "state " + state.name());
        }
        // The callback is looked up when the post runs, not when the state changes.
        main.post(() -> {
            if (manager.recordCallback != null) {
                manager.recordCallback.onStateChange(state);
            }
        });
    }
}
