/*
 * A page of LyricPublishResponse items plus their count, with no key annotations on its fields.
 */
package cn.welretix.common.model;

import java.util.List;

public class LyricPublishListResponse {

    private int size;
    private List<LyricPublishResponse> items;

    public int getSize() {
        return size;
    }

    public List<LyricPublishResponse> getItems() {
        return items;
    }

}
