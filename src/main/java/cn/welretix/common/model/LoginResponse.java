/*
 * Holds the login result Gson builds from JSON. The fields are private and have no setters, so
 * only deserialization fills them and callers read them through getters. Two getters turn a
 * missing number into zero instead of null.
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LoginResponse {

    @SerializedName("birth_date")
    private Long birthDate;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("no")
    private String no;
    @SerializedName("about")
    private String about;
    @SerializedName("avatar_url")
    private String avatarUrl;
    /**
     * Each key of the "account_center" object maps to its boolean; the map itself is null when the
     * key is absent.
     */
    @SerializedName("account_center")
    private Map<String,Boolean> accountCenter;
    @SerializedName("flags")
    private Map<String, Boolean> flags;
    @SerializedName("token")
    private String token;

    public String getAbout() {
        return about;
    }

    public Map<String, Boolean> getAccountCenter() {
        return accountCenter;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Long getBirthDate() {
        // A missing "birth_date" leaves the field null, and this returns 0L so callers can compare
        // it without a null check.
        return birthDate == null ? 0L : birthDate;
    }

    public String getEmail() {
        return email;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public int getGender() {
        // Guards the unboxing: an absent "gender" gives 0, while a JSON value of 2 gives 2.
        return gender == null ? 0 : gender;
    }

    public String getName() {
        return name;
    }

    public String getNo() {
        return no;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
