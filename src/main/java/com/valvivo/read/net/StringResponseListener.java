package com.valvivo.read.net;

/**
 * 请 求 数 据 回 调
 */
public interface StringResponseListener {
    public abstract void onResponse(int state,String message, String result);
}
