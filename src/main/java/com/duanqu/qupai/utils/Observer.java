package com.duanqu.qupai.utils;

/**
 * Receives the changes an {@link Observable} reports.
 */
public interface Observer {
    void update(Observable observable, Object data);
}
