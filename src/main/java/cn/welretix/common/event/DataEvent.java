/*
 * An event exposing code, size and text as public mutable fields.
 */
package cn.welretix.common.event;

public class DataEvent extends Event {
    public int code;
    public int size;
    public String text;

    public DataEvent(int code, int size, String text) {
        this.code = code;
        this.size = size;
        this.text = text;
    }
}
