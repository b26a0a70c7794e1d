/*
 * Holds a numeric error code and a user-facing message for a failed API call. The static factories
 * build four client-side failures with codes 1 to 4 and localized resource strings. The
 * two-argument constructor instead derives the message from a code the server returned.
 */
package cn.welretix.common.net;

import cn.welretix.common.R;
import cn.welretix.common.util.ResourceUtil;

public class ApiError {

    private int code;
    private String message;

    public ApiError(int type, int code) {
        this.code = code;
        this.message = messageForCode(code);
    }

    public ApiError(int type, int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ApiError networkError() {
        return new ApiError(1, 2, ResourceUtil.getString(R.string.network_error));
    }

    public static ApiError networkNotConnected() {
        return new ApiError(1, 1, ResourceUtil.getString(R.string.network_not_connection));
    }

    public static ApiError serverError() {
        return new ApiError(1, 3, ResourceUtil.getString(R.string.server_error));
    }

    public static ApiError unknownError() {
        return new ApiError(1, 4, ResourceUtil.getString(R.string.unknown_error));
    }

    /**
     * Only server code 230002 gets its own text, a prompt to log in again; every other code falls
     * back to the generic server error string.
     */
    private String messageForCode(int code) {
        switch (code) {
            case 230002:
                return "请重新进行登录";
            default:
                return ResourceUtil.getString(R.string.server_error);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
