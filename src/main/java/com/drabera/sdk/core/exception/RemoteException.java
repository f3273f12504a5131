package com.drabera.sdk.core.exception;

import com.drabera.sdk.core.error.SdkError;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.core.error.SdkErrorImpl;

/**
 * Failure of a REST call: either a local step (RemoteErrorCode) or the server's error code and
 * message.
 */
public class RemoteException extends SdkException {

    public enum RemoteErrorCode {
        REQUEST_PARSE_ERROR("请求数据转换失败"),
        REQUEST_ENCRYPT_ERROR("请求数据加密失败"),
        RESPONSE_PARSE_ERROR("返回数据解析失败");

        private final String msg;

        RemoteErrorCode(String msg) {
            this.msg = msg;
        }
    }

    private String errorCode;
    private String errorMsg;

    public RemoteException() {
    }

    public RemoteException(String message) {
        super(message);
        this.errorMsg = message;
    }

    public RemoteException(Throwable cause) {
        super(cause);
        String msg = cause == null ? null : cause.getMessage();
        this.errorCode = SdkErrorCode.UNKNOWN_ERROR.getCode();
        this.errorMsg = msg == null ? SdkErrorCode.UNKNOWN_ERROR.getMsg() : msg;
    }

    public RemoteException(Throwable cause, RemoteErrorCode code) {
        super(cause);
        this.errorCode = code.name();
        this.errorMsg = code.msg;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public SdkError getError() {
        return new SdkErrorImpl(errorCode, errorMsg);
    }

    @Override
    public String getMessage() {
        return errorCode + ": " + errorMsg;
    }
}
