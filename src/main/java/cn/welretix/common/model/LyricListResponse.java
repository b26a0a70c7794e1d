/*
 * A page of LyricItemsResponse objects plus a count, with no key annotations on its fields.
 */
package cn.welretix.common.model;

import java.util.List;

public class LyricListResponse {


    private List<LyricItemsResponse> items;
    private int size;

    public List<LyricItemsResponse> getItems() {
        return items;
    }

    public int getSize() {
        return size;
    }
}
