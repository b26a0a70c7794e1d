/*
 * Profile update body with explicit key names. birth is a boxed Long and may be null, while gender
 * is a primitive int and is always sent.
 */
package cn.welretix.common.model.request;

import com.google.gson.annotations.SerializedName;

public class ProfileRequest {
    @SerializedName("name")
    private String name;
    @SerializedName("about")
    private String about;
    @SerializedName("gender")
    private int gender;
    @SerializedName("birth")
    private Long birth;
    @SerializedName("avatar")
    private String avatar;

    public ProfileRequest(String name, String about, int gender, Long birth, String avatar) {
        this.name = name;
        this.about = about;
        this.gender = gender;
        this.birth = birth;
        this.avatar = avatar;
    }
}
