package cn.welretix.common.model;

public class MixVoice {
    private int key;
    private int delayBytesTip;
    private int delayBytes;

    public MixVoice(int key, int delayBytesTip, int delayBytes) {
        this.key = key;
        this.delayBytesTip = delayBytesTip;
        this.delayBytes = delayBytes;
    }

    public int getKey() {
        return key;
    }

    public int getDelayBytesTip() {
        return delayBytesTip;
    }

    public int getDelayBytes() {
        return delayBytes;
    }
}
