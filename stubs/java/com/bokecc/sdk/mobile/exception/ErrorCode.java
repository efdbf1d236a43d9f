// Stand-in for CC video (com.bokecc.sdk.mobile): video cloud upload and play, called members only.
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {
    INVALID_REQUEST(101),
    NETWORK_ERROR(102);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int Value() {
        return value;
    }
}
