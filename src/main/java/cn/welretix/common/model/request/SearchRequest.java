/*
 * Holds a sentence, a size and a page; the page initializer of 0 is always replaced by the
 * constructor argument.
 */
package cn.welretix.common.model.request;

public class SearchRequest {
    private String sentence;
    private int size;
    private int page = 0;

    public SearchRequest(String sentence, int size, int page) {
        this.sentence = sentence;
        this.size = size;
        this.page = page;
    }
}
