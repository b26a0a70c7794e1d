/*
 * An immutable event pairing an int code with a boolean flag; the constructor always overwrites
 * code's zero default.
 */
package cn.welretix.common.event;

public class FlaggedCodeEvent extends Event {
    private int code = 0;
    private boolean flag;

    public FlaggedCodeEvent(int code, boolean flag) {
        this.code = code;
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public boolean isFlag() {
        return flag;
    }
}
