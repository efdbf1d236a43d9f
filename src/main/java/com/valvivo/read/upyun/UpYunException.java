package com.valvivo.read.upyun;

/**
 * A failure to build an UpYun form upload.
 */
public class UpYunException extends Exception {

    public UpYunException(String message, Throwable cause) {
        super(message, cause);
    }
}
