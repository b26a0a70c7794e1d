/*
 * Export request body. Audio type, options, midi flag and pitch come from the constructor, and
 * lid, pid and email are public fields to assign afterward. pitch is a primitive and so is always
 * serialized, while null boxed or string fields are left out under Gson's default settings.
 */
package cn.welretix.common.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExportRequest {

    @SerializedName("audiotype")
    public String audiotype;
    @SerializedName("options")
    public List<String> options;
    @SerializedName("midi")
    public Boolean midi;
    @SerializedName("lid")
    public String lid;
    @SerializedName("pid")
    public String pid;
    @SerializedName("email")
    public String email;
    @SerializedName("pitch")
    public int pitch;

    public ExportRequest(String audiotype, List<String> options, Boolean midi, int pitch) {
        this.audiotype = audiotype;
        this.options = options;
        this.midi = midi;
        this.pitch = pitch;
    }

    /**
     * Lists every field for logging, quoting strings; a null string prints as 'null', for example
     * email='null'.
     */
    @Override
    public String toString() {
        return "ExportRequest{" +
                "audiotype='" + audiotype + '\'' +
                ", options=" + options +
                ", midi=" + midi +
                ", lid='" + lid + '\'' +
                ", pid='" + pid + '\'' +
                ", email='" + email + '\'' +
                ", pitch=" + pitch +
                '}';
    }
}
