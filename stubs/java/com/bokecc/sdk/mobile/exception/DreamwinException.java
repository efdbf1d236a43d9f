// Stand-in for CC video (com.bokecc.sdk.mobile): video cloud upload and play, called members only.
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {
    private final ErrorCode errorCode;

    public DreamwinException(ErrorCode errorCode, String detail) {
        super(detail);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
