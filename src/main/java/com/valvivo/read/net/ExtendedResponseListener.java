package com.valvivo.read.net;

/**
 * 请 求 数 据 回 调
 */
public interface ExtendedResponseListener {
    public abstract void onResponse(int state, String message, String result,int nextId);
}
