/*
 * Holds one editable line of a free-mode lyric: its content, the paragraph it belongs to and a
 * placeholder, with plain getters and setters. It is Serializable, so the whole object can be
 * passed by Java serialization.
 */
package cn.welretix.common.model;

import java.io.Serializable;

public class LyricFreeBean implements Serializable {


    /**
     * itemContent : 一个最平凡的命运不偏不倚的胜者
     * paragraph : 上篇
     * paragraphId : 1
     * paragraphTitle : 小调式：一个最平凡的岩歌
     * placeholder : 柴米油盐酒能在刀尖唱歌
     */


    private int id;


    private String itemContent;
    private String paragraph;
    private int paragraphId;
    private String paragraphTitle;
    private String placeholder;

    /**
     * Parameter order differs from field order: id and then paragraphId come before the four
     * strings. For example, new LyricFreeBean(3, 1, "line", "A", "Intro", "hint") sets id to 3 and
     * paragraphId to 1.
     */
    public LyricFreeBean(int id, int paragraphId, String itemContent, String paragraph, String paragraphTitle,
                         String placeholder) {
        this.id = id;
        this.paragraphId = paragraphId;
        this.itemContent = itemContent;
        this.paragraph = paragraph;
        this.paragraphTitle = paragraphTitle;
        this.placeholder = placeholder;
    }

    public int getId() {
        return id;
    }

    public String getItemContent() {
        return itemContent;
    }

    public String getParagraph() {
        return paragraph;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public String getParagraphTitle() {
        return paragraphTitle;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }

    public void setParagraph(String paragraph) {
        this.paragraph = paragraph;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public void setParagraphTitle(String paragraphTitle) {
        this.paragraphTitle = paragraphTitle;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
