/*
 * An event carrying an int code and an optional message; the one-argument constructor leaves
 * message null.
 */
package cn.welretix.common.event;

public class CodeMessageEvent extends Event {
    private int code;
    private String message;

    public CodeMessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public CodeMessageEvent(int code) {
        this.code = code;
    }
}
