package cn.welretix.common.model;

public class RspModel<T> {
    private T data;
    private ErrorBean error;

    public boolean success() {
        return error == null || error.getCode() == 0;
    }

    public T getData() {
        return data;
    }

    public ErrorBean getError() {
        return error;
    }

    public void setError(ErrorBean error) {
        this.error = error;
    }

    public static class ErrorBean {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
