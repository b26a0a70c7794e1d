/*
 * Holds one lid, set at construction, with no getters, for serializing as a request body.
 */
package cn.welretix.common.model.request;

public class LyricDeleteRequest {
    private String lid;

    public LyricDeleteRequest(String lid) {
        this.lid = lid;
    }
}
