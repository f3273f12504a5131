package com.drabera.sdk.core.exception;

import com.drabera.sdk.core.error.SdkError;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.core.error.SdkErrorImpl;

/**
 * Unchecked failure of an SDK step; AsyncExecutor turns it into an SdkError for onFail.
 */
public class SdkException extends RuntimeException {

    private SdkError error;

    public SdkException() {
    }

    public SdkException(SdkErrorCode error) {
        super(error.getMsg());
        this.error = error;
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }

    public SdkError getError() {
        return error;
    }

    /**
     * An SdkException gives its own error; anything else becomes UNKNOWN_ERROR with the
     * exception's text.
     */
    public SdkError convertToError(Exception e) {
        if (e instanceof SdkException) {
            SdkError err = ((SdkException) e).getError();
            if (err != null) {
                return err;
            }
        }
        String msg = e == null ? null : e.getMessage();
        return new SdkErrorImpl(SdkErrorCode.UNKNOWN_ERROR.getCode(),
                msg == null ? SdkErrorCode.UNKNOWN_ERROR.getMsg() : msg);
    }
}
