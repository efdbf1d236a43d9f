package com.valvivo.read.net;

public interface ResultCallback {
    public abstract void onResult(int where,String flag,Object obj,int requestId);
}
