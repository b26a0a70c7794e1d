/*
 * An immutable event carrying an int code and a message string, both set by its only constructor.
 */
package cn.welretix.common.event;

public class TextEvent extends Event {
    private int code;
    private String message;

    public TextEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
