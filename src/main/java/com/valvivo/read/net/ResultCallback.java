/*
 * Callback carrying a result code, message, data object and next id.
 */
package com.valvivo.read.net;

public interface ResultCallback {
    public abstract void onResult(int code,String message,Object data,int nextId);
}
