/*
 * Nests melody data (midi, work id, flags, bpm, type, sequences and an opts object of tags) under
 * top-level lid, lyric and currentBpm, with field names used as keys. The outer currentBpm is a
 * String, whereas the inner bpm is an int.
 */
package cn.welretix.common.model.request;

import cn.welretix.common.model.LyricParagraphArrBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LyricUploadRequest {
    private MelodyDataBean melody_data;
    private String lid, lyric, currentBpm;

    public String getCurrentBpm() {
        return currentBpm;
    }

    /**
     * Parameter order is melody_data, lid, currentBpm, lyric; the last three are Strings, so a
     * misordered call still compiles.
     */
    public LyricUploadRequest(MelodyDataBean melody_data, String lid, String currentBpm, String lyric) {
        this.melody_data = melody_data;
        this.lid = lid;
        this.currentBpm = currentBpm;
        this.lyric = lyric;
    }

    public MelodyDataBean getMelody_data() {
        return melody_data;
    }

    public static class MelodyDataBean {
        private String midi, work_id;
        private boolean keep_melody, mix_voice, arrange = false;
        private int bpm, type;
        private List<LyricParagraphArrBean.SeqArrBean> seqs;
        @SerializedName("opts")
        private Opts opts;

        public List<LyricParagraphArrBean.SeqArrBean> getSeqs() {
            return seqs;
        }

        /**
         * Of the melody fields, only arrange and keep_melody can be changed after construction.
         */
        public void setArrange(boolean arrange) {
            this.arrange = arrange;
        }

        public void setKeep_melody(boolean keep_melody) {
            this.keep_melody = keep_melody;
        }

        /**
         * tags are wrapped in a new Opts, so they serialize nested as "opts":{"tags":[...]}; a
         * null tags list still gives an Opts, holding null.
         */
        public MelodyDataBean(String midi, String work_id, boolean keep_melody, int bpm, List<LyricParagraphArrBean.SeqArrBean> seqs, boolean arrange, boolean mix_voice, int type, List<String> tags) {
            this.midi = midi;
            this.work_id = work_id;
            this.keep_melody = keep_melody;
            this.bpm = bpm;
            this.seqs = seqs;
            this.arrange = arrange;
            this.mix_voice = mix_voice;
            this.type = type;
            this.opts = new Opts(tags);
        }

        /**
         * Exists only to nest the tag list one level under the opts key.
         */
        public static class Opts {
            @SerializedName("tags")
            private List<String> tags;

            public Opts(List<String> tags) {
                this.tags = tags;
            }
        }
    }
}
