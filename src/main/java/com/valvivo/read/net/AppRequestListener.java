package com.valvivo.read.net;

/**
 * 接 口 请 求 回 调
 */
public interface AppRequestListener {
    public abstract void onAppRequest(int state,String error,Object data);
}
