/*
 * Holds one signURL with only a getter; no constructor or setter assigns it, so it is filled only
 * by reflective deserialization.
 */
package cn.welretix.common.model.request;

public class SignMusicRequest {
    private String signURL;

    public String getSignURL() {
        return signURL;
    }
}
