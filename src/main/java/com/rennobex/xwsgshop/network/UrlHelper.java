/*
 * Static network values shared across the app: result codes 1 and 0 and the base HTTP address.
 */
package com.rennobex.xwsgshop.network;

/**
 * 地址信息
 */
public class UrlHelper {
    public static final String SLWY_TLS = "";
    //network返回值
    public static int NETWORK_OK = 1;
    public static int NETWORK_NULL = 0;
    public static  String HTTP_URL = "http://api.shop.example";


}
