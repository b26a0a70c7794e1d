package cn.welretix.lyrics.audio;

import android.util.Log;

import cn.welretix.common.model.MixVoice;
import cn.welretix.recorderlib.RecordHelper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mixes 44100 Hz mono 16-bit WAV tracks, keyed 0 and 1, into one WAV of the same format. A track starts
 * after the delay of its MixVoice (delayBytesTip samples plus delayBytes bytes) plus its delay in seconds;
 * a negative delay cuts the track's start. The output's header is written first, with its final length.
 */
public class AudioMixer implements Runnable {
    public interface MixCallback {
        void onStart();

        void onComplete();

        void onFailure();
    }

    private static final String TAG = "AudioMixer";
    private static final int BLOCK = 8192;
    private final String outPath;
    private final Map<Integer, String> sources;
    private final List<MixVoice> voices;
    private final float[] volumes;
    private final float[] delays;
    private final MixCallback callback;

    public AudioMixer(String outPath, HashMap<Integer, String> sources, List<MixVoice> voices, MixCallback callback) {
        this(outPath, sources, voices, new float[]{1f, 1f}, new float[]{0f, 0f}, callback);
    }

    public AudioMixer(String outPath, HashMap<Integer, String> sources, List<MixVoice> voices, float[] volumes, float[] delays, MixCallback callback) {
        this.outPath = outPath;
        this.sources = sources;
        this.voices = voices;
        this.volumes = volumes;
        this.delays = delays;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStart();
        boolean mixed;
        try {
            mix();
            mixed = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "mix failed: " + outPath, e);
            mixed = false;
        }
        try {
            if (mixed) {
                callback.onComplete();
            } else {
                callback.onFailure();
            }
        } catch (RuntimeException e) {
            // a callback that throws must not end the executor's thread
            Log.e(TAG, "mix callback: " + e.getMessage());
        }
    }

    private void mix() throws IOException {
        int count = sources.size();
        RandomAccessFile[] tracks = new RandomAccessFile[count];
        long[] starts = new long[count];
        long[] lengths = new long[count];
        float[] gains = new float[count];
        long total = 0;
        try {
            int t = 0;
            for (Map.Entry<Integer, String> source : sources.entrySet()) {
                int key = source.getKey();
                long delay = (long) (delays[key] * RecordHelper.SAMPLE_RATE);
                if (voices != null) {
                    for (MixVoice voice : voices) {
                        if (voice.getKey() == key) {
                            delay += voice.getDelayBytesTip() + voice.getDelayBytes() / 2;
                        }
                    }
                }
                tracks[t] = new RandomAccessFile(source.getValue(), "r");
                long samples = seekData(tracks[t]) / 2;
                long cut = Math.min(Math.max(-delay, 0), samples);
                tracks[t].seek(tracks[t].getFilePointer() + cut * 2);
                starts[t] = Math.max(delay, 0);
                lengths[t] = samples - cut;
                gains[t] = volumes[key];
                total = Math.max(total, starts[t] + lengths[t]);
                t++;
            }
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
                out.write(RecordHelper.wavHeader(total * 2));
                byte[] bytes = new byte[BLOCK * 2];
                float[] sum = new float[BLOCK];
                for (long done = 0; done < total; done += BLOCK) {
                    int length = (int) Math.min(BLOCK, total - done);
                    Arrays.fill(sum, 0f);
                    for (int k = 0; k < count; k++) {
                        int from = (int) Math.min(Math.max(starts[k] - done, 0), length);
                        int n = (int) Math.min(length - from, lengths[k]);
                        if (n <= 0) {
                            continue;
                        }
                        tracks[k].readFully(bytes, 0, n * 2);
                        lengths[k] -= n;
                        for (int j = 0; j < n; j++) {
                            sum[from + j] += gains[k] * (short) ((bytes[2 * j] & 0xff) | (bytes[2 * j + 1] << 8));
                        }
                    }
                    for (int j = 0; j < length; j++) {
                        int sample = Math.round(Math.max(-32768f, Math.min(32767f, sum[j])));
                        bytes[2 * j] = (byte) sample;
                        bytes[2 * j + 1] = (byte) (sample >> 8);
                    }
                    out.write(bytes, 0, length * 2);
                }
            }
        } finally {
            for (RandomAccessFile track : tracks) {
                if (track != null) {
                    track.close();
                }
            }
        }
    }

    // leaves the file at the start of the "data" chunk and answers its length in bytes
    private static long seekData(RandomAccessFile file) throws IOException {
        byte[] id = new byte[4];
        file.seek(12);
        while (file.getFilePointer() + 8 <= file.length()) {
            file.readFully(id);
            long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
            if ("data".equals(new String(id, StandardCharsets.US_ASCII))) {
                return Math.min(size, file.length() - file.getFilePointer());
            }
            file.seek(file.getFilePointer() + size + (size & 1));
        }
        throw new IOException("no data chunk in the wav");
    }
}
