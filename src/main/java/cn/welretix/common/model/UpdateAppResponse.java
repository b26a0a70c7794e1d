/*
 * Gson model of an update check reply; every field is boxed, so a missing key leaves null, and a
 * null forceupdate is distinct from false.
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

public class UpdateAppResponse {
    @SerializedName("app_version")
    public Integer appVersion;
    @SerializedName("forceupdate")
    public Boolean forceupdate;
    @SerializedName("app_version_name")
    public String appVersionName;
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("update_text")
    public String updateText;
    @SerializedName("create_at")
    public Long createAt;
}
