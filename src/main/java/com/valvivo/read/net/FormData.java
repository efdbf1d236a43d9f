/*
 * Joins key=value pairs with & and trims the trailing separator, so a=1&b=2& becomes a=1&b=2.
 */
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
        String params=mBuilder.toString();
        if(params.isEmpty()){
            return params;
        }
        return params.substring(0,params.length()-1);
    }
}
