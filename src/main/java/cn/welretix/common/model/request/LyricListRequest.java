/*
 * Carries pageNumber and pageSize, fixed at construction and never validated, as request keys.
 */
package cn.welretix.common.model.request;

public class LyricListRequest {
    private int pageNumber;
    private int pageSize;

    public LyricListRequest(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
