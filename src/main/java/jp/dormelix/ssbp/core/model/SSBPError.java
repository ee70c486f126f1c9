package jp.dormelix.ssbp.core.model;

/**
 * Immutable pair of a numeric error code and a message; AUTH_APPKEY_ERROR is a shared instance
 * with code 1020 reporting that the appKey or other parameters are not set.
 */
public class SSBPError {

    public static SSBPError AUTH_APPKEY_ERROR = new SSBPError(1020, "appKeyまたはその他のパラメーターが設定されていません。");
    private final int errorCode;
    private final String errorMessage;

    public SSBPError(int code, String msg) {
        errorCode = code;
        errorMessage = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
