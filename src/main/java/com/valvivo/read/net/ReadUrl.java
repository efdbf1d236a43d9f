/*
 * Shared constants: the base server address and a URL key.
 */
package com.valvivo.read.net;

public class ReadUrl {
    public static final String SERVER_URL = "http://app.service.example/";
    public static final String urlkey = "YOUR_URL_KEY";



}
