// Stand-in for the app's backend: plain audio in place of its music, voice and mixing services
// (a tone a syllable at the draft's BPM, chords under it, mp3 by jump3r) and the matching LRC.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

final class Audio {
    static final int RATE = 44100;
    private static final String[] NOTES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private static final int[] SCALE = {0, 2, 4, 7, 9, 12, 14};
    private static final int[][] PROGRESSIONS = {{0, 9, 5, 7}, {0, 7, 9, 5}, {9, 5, 0, 7}, {0, 5, 7, 5}};
    private static final int VOICE = 0, SINE = 1, TRIANGLE = 2, SQUARE = 3, TABLE = 4096;
    private static final float[][] WAVES = new float[4][TABLE];

    static {
        for (int i = 0; i < TABLE; i++) {
            double x = 2 * Math.PI * i / TABLE;
            WAVES[VOICE][i] = (float) ((Math.sin(x) + 0.35 * Math.sin(2 * x) + 0.15 * Math.sin(3 * x)) / 1.3);
            WAVES[SINE][i] = (float) Math.sin(x);
            WAVES[TRIANGLE][i] = (float) (2 / Math.PI * Math.asin(Math.sin(x)));
            WAVES[SQUARE][i] = (float) (Math.sin(x) + Math.sin(3 * x) / 3 + Math.sin(5 * x) / 5);
        }
    }

    /** A rendered song: vocal-like track, accompaniment, LRC, paragraph starts. */
    static final class Song {
        float[] voice, arrange;
        final StringBuilder lrc = new StringBuilder();
        final List<BackendServer.KeyNode> nodes = new ArrayList<>();
        int syllables, low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        long durationMs;
        String key;
    }

    /**
     * One beat per Chinese character of each line, a beat of rest after a line, `intro` beats
     * before the first; the melody follows melodySeed, the chords arrangeSeed, the figure style.
     */
    static Song compose(JsonArray paragraphs, int bpm, long melodySeed, long arrangeSeed, int octave, int style, int intro) {
        Song s = new Song();
        double beat = 60.0 / Math.max(40, Math.min(240, bpm));
        int root = 55 + (int) Math.floorMod(melodySeed, 8L);
        s.key = NOTES[root % 12];
        Random mr = new Random(melodySeed);
        List<double[]> notes = new ArrayList<>();
        double t = intro * beat;
        for (JsonElement pe : paragraphs) {
            JsonObject p = pe.getAsJsonObject();
            boolean first = true;
            int deg = 2;
            for (JsonElement le : p.getAsJsonArray("seqArr")) {
                JsonElement ly = le.getAsJsonObject().get("lyric");
                String text = ly == null || ly.isJsonNull() ? "" : ly.getAsString().trim();
                int[] chars = text.codePoints().filter(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN).toArray();
                if (chars.length == 0) continue;
                if (first) {
                    JsonElement part = p.get("paragraph");
                    s.nodes.add(new BackendServer.KeyNode(Math.round(t * 100) / 100f, part == null || part.isJsonNull() ? "" : part.getAsString()));
                    first = false;
                }
                long cs = Math.round(t * 100);
                s.lrc.append(String.format(Locale.ROOT, "[%02d:%02d.%02d]%s\n", cs / 6000, cs % 6000 / 100, cs % 100, text));
                for (int i = 0; i < chars.length; i++) {
                    deg = i == chars.length - 1 ? (mr.nextBoolean() ? 0 : 3) : Math.max(0, Math.min(SCALE.length - 1, deg + mr.nextInt(5) - 2));
                    int midi = root + SCALE[deg] + 12 * octave;
                    s.low = Math.min(s.low, midi);
                    s.high = Math.max(s.high, midi);
                    notes.add(new double[]{t, midi});
                    t += beat;
                }
                t += beat;
                s.syllables += chars.length;
            }
        }
        double end = t + 2 * beat;
        s.durationMs = Math.round(end * 1000);
        int n = (int) (end * RATE) + 1;
        s.voice = new float[n];
        for (double[] note : notes) tone(s.voice, note[0], beat * 0.92, note[1], VOICE, 0.32, 0);
        s.arrange = new float[n];
        int[] prog = PROGRESSIONS[(int) Math.floorMod(arrangeSeed, (long) PROGRESSIONS.length)];
        double bar = 4 * beat;
        for (int k = 0; k * bar < end; k++) {
            int step = prog[k % 4], cr = root - 12 + step;
            int[] chord = {cr, cr + (step == 9 || step == 2 || step == 4 ? 3 : 4), cr + 7};
            double b0 = k * bar;
            switch (style % 4) {
                case 0:
                    for (int c : chord) tone(s.arrange, b0, bar, c, SINE, 0.09, 1.5);
                    tone(s.arrange, b0, 2 * beat, cr - 12, SINE, 0.12, 1);
                    tone(s.arrange, b0 + 2 * beat, 2 * beat, cr - 12, SINE, 0.12, 1);
                    break;
                case 1:
                    for (int j = 0; j < 4; j++) tone(s.arrange, b0 + j * beat, beat, chord[j % 3] + (j == 3 ? 12 : 0), TRIANGLE, 0.13, 3);
                    break;
                case 2:
                    for (int j = 0; j < 4; j++) {
                        for (int c : chord) tone(s.arrange, b0 + j * beat, beat * 0.5, c, SQUARE, 0.05, 4);
                        tone(s.arrange, b0 + j * beat, beat * 0.9, cr - 12, TRIANGLE, 0.12, 2);
                    }
                    break;
                default:
                    for (int c : chord) tone(s.arrange, b0, bar, c + 12, SINE, 0.07, 0);
                    tone(s.arrange, b0, bar, cr - 12, SINE, 0.08, 0);
            }
        }
        return s;
    }

    private static void tone(float[] buf, double start, double dur, double midi, int wave, double amp, double decay) {
        double step = 440 * Math.pow(2, (midi - 69) / 12.0) / RATE, phase = 0, env = amp, fall = Math.exp(-decay / RATE);
        int i0 = (int) (start * RATE), len = Math.min((int) (dur * RATE), buf.length - i0);
        float[] table = WAVES[wave];
        for (int i = 0; i < len; i++) {
            phase += wave == VOICE ? step * (1 + 0.004 * Math.min(1, i * 3.0 / RATE) * WAVES[SINE][(int) (i * 5.5 * TABLE / RATE) & (TABLE - 1)]) : step;
            double ramp = Math.min(1, Math.min(i / (0.01 * RATE), (len - i) / (0.03 * RATE)));
            buf[i0 + i] += (float) (env * ramp * table[(int) (phase * TABLE) & (TABLE - 1)]);
            env *= fall;
        }
    }

    static float[] mix(float[] a, float[] b) {
        float[] out = new float[Math.max(a.length, b.length)];
        for (int i = 0; i < out.length; i++) out[i] = (i < a.length ? a[i] : 0) + (i < b.length ? b[i] : 0);
        return out;
    }

    static String note(int midi) {
        return NOTES[Math.floorMod(midi, 12)] + (Math.floorDiv(midi, 12) - 1);
    }

    /** Mono 44100 Hz 16-bit PCM encoded as mp3. */
    static byte[] mp3(float[] pcm) {
        byte[] in = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            int v = (int) Math.max(-32767, Math.min(32767, pcm[i] * 32767));
            in[2 * i] = (byte) v;
            in[2 * i + 1] = (byte) (v >> 8);
        }
        LameEncoder enc = new LameEncoder(new AudioFormat(RATE, 16, 1, true, false), 64,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOWEST, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[enc.getMP3BufferSize()];
        int step = enc.getPCMBufferSize();
        for (int p = 0; p < in.length; p += step) out.write(buf, 0, enc.encodeBuffer(in, p, Math.min(step, in.length - p), buf));
        out.write(buf, 0, enc.encodeFinish(buf));
        enc.close();
        return out.toByteArray();
    }

    /** A small PNG: a filled circle of the colour on white. */
    static byte[] png(int rgb, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(new Color(rgb));
        g.fillOval(size / 8, size / 8, size * 3 / 4, size * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
