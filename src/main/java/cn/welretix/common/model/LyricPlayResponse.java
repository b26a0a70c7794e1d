/*
 * Holds playback data Gson reads from JSON. The arranged MP3 URL and the key nodes come from
 * snake_case keys, while output, rid and voice match their field names. Only output can be
 * replaced afterwards, through setOutput.
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LyricPlayResponse {

    @SerializedName("arrange_mp3_url")
    private String arrangeMp3Url;

    private String output;
    private String rid;
    private List<MixVoice> voice;

    public List<MixVoice> getVoice() {
        return voice;
    }

    public String getArrangeMp3Url() {
        return arrangeMp3Url;
    }

    public String getOutput() {
        return output;
    }

    public String getRid() {
        return rid;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    @SerializedName("key_nodes")
    public List<KeyNodes> keyNodes;
    public static class KeyNodes {
        @SerializedName("start")
        public float start;
        @SerializedName("part")
        public String part;
    }
}
