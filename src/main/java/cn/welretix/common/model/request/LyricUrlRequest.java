/*
 * The outer request holds only melody_data, which stays null until setMelody_data is called.
 * MelodyDataBean has two constructors that differ only in whether arrange is given; the shorter
 * one keeps the field initializer, so arrange is false. The sequence list is stored by reference
 * in both cases.
 */
package cn.welretix.common.model.request;

import cn.welretix.common.model.LyricParagraphArrBean;

import java.util.List;

public class LyricUrlRequest {
    private MelodyDataBean melody_data;

    public void setMelody_data(MelodyDataBean melody_data) {
        this.melody_data = melody_data;
    }

    public static class MelodyDataBean {
        private String midi, work_id;
        private boolean arrange = false;
        private int bpm, type;
        private List<LyricParagraphArrBean.SeqArrBean> seqs;

        /**
         * Leaves arrange at false, so it matches the other constructor called with arrange false.
         */
        public MelodyDataBean(String midi, String work_id, int bpm, List<LyricParagraphArrBean.SeqArrBean> seqs, int type) {
            this.midi = midi;
            this.work_id = work_id;
            this.bpm = bpm;
            this.seqs = seqs;
            this.type = type;
        }

        public MelodyDataBean(String midi, String work_id, int bpm, List<LyricParagraphArrBean.SeqArrBean> seqs, boolean arrange, int type) {
            this.midi = midi;
            this.work_id = work_id;
            this.bpm = bpm;
            this.seqs = seqs;
            this.arrange = arrange;
            this.type = type;
        }
    }
}
