package cn.welretix.lyrics.audio;

import android.util.Log;

import cn.welretix.recorderlib.RecordHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an mp3 into a WAV in the recorder's format (44100 Hz mono 16-bit), on the calling thread.
 */
public class AudioConverter {
    private static final String TAG = "AudioConverter";
    private static final AudioConverter instance = new AudioConverter();

    public static AudioConverter getInstance() {
        return instance;
    }

    public void convert(String srcPath, String dstPath, ConvertCallback callback) {
        boolean converted;
        try {
            decode(new File(srcPath), dstPath, callback);
            converted = true;
        } catch (Exception e) {
            Log.e(TAG, "convert failed: " + srcPath, e);
            new File(dstPath).delete();
            converted = false;
        }
        if (converted) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    private void decode(File src, String dstPath, ConvertCallback callback) throws Exception {
        try (FileInputStream in = new FileInputStream(src); RandomAccessFile out = new RandomAccessFile(dstPath, "rw")) {
            out.setLength(0);
            out.write(RecordHelper.wavHeader(0));
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            long inBase = 0;
            long outCount = 0;
            int last = 0;
            int progress = -1;
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                int channels = frame.getChannelCount();
                int rate = frame.getSampleFrequency();
                short[] pcm = frame.getBuffer();
                int n = frame.getBufferLength() / channels;
                if (n == 0) {
                    continue;
                }
                // linear resampling to 44100 Hz of the channels' average
                ByteBuffer bytes = ByteBuffer.allocate((int) ((n + 2L) * RecordHelper.SAMPLE_RATE / rate + 2) * 2).order(ByteOrder.LITTLE_ENDIAN);
                double pos;
                while ((pos = (double) outCount * rate / RecordHelper.SAMPLE_RATE) + 1 < inBase + n) {
                    long i = (long) pos;
                    int a = i < inBase ? last : mono(pcm, (int) (i - inBase), channels);
                    int b = mono(pcm, (int) (i + 1 - inBase), channels);
                    bytes.putShort((short) Math.round(a + (b - a) * (pos - i)));
                    outCount++;
                }
                last = mono(pcm, n - 1, channels);
                inBase += n;
                out.write(bytes.array(), 0, bytes.position());
                int percent = (int) (in.getChannel().position() * 100 / Math.max(src.length(), 1));
                if (percent != progress) {
                    progress = percent;
                    callback.onProgress(Math.min(percent, 100));
                }
            }
            bitstream.close();
            if (outCount == 0) {
                throw new IOException("no mp3 frames in " + src);
            }
            out.seek(0);
            out.write(RecordHelper.wavHeader(outCount * 2));
        }
    }

    private static int mono(short[] pcm, int index, int channels) {
        int sum = 0;
        for (int c = 0; c < channels; c++) {
            sum += pcm[index * channels + c];
        }
        return sum / channels;
    }
}
