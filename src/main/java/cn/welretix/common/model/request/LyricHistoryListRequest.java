/*
 * Carries page and pageSize, fixed at construction and never validated, as request keys.
 */
package cn.welretix.common.model.request;

public class LyricHistoryListRequest {
    private int page;
    private int pageSize;

    public LyricHistoryListRequest(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }
}
