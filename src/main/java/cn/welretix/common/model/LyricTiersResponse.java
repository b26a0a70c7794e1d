/*
 * Gson model of one tier with an id, price, status and value; the numbers are boxed Integers, so
 * they stay null when missing from the JSON, and the getters return them unchanged.
 */
package cn.welretix.common.model;

import com.google.gson.annotations.SerializedName;

public class LyricTiersResponse {

    @SerializedName("id")
    public String id;
    @SerializedName("price")
    public Integer price;
    @SerializedName("status")
    public Integer status;
    @SerializedName("value")
    public Integer value;

    public String getId() {
        return id;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getValue() {
        return value;
    }
}
