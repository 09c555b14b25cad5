/*
 * Shared constants: header names, the Jetty connect timeout and the API version numbers.
 */
package com.daldario.gms.mobile.utils;

public class Globals {

    public static final String APIGEEKEY = "apikey";

    public static final String GMS_USER_HEADER = "gms_user";

    /**
     * In milliseconds, 15 * 1000 = 15000, i.e. 15 seconds.
     */
    public static final int CONNECT_TIMEOUT = 15 * 1000;
    /**
     * ApiUtils.getRetrofit picks 2 for chat sessions and 1 for everything else.
     */
    public static final int CHAT_API_VERSION  = 2;
    public static final int CALL_API_VERSION  = 1;
}
