package com.valvivo.read.net;

public class FormData {
    public StringBuilder mBuilder;
	public FormData(){
        mBuilder=new StringBuilder();
	}
	
	public void setValue(String key,String value){
        mBuilder.append(key+"="+value+"&");
	}

    @Override
    public String toString(){
        String noPramas=mBuilder.toString();
        if(noPramas.isEmpty()){
            return noPramas;
        }
        return noPramas.substring(0,noPramas.length()-1);
    }
}
