package com.rennobex.xwsgshop.upgrade;

public class StrUtil {

    /**
     * The "scheme://host[:port]/" part of a url, e.g. "http://a.b:8080/x/y.apk" gives
     * "http://a.b:8080/". Used as the download's Retrofit base url.
     */
    public static String getHostName(String url) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = url.indexOf('/', start);
        return end < 0 ? url + "/" : url.substring(0, end + 1);
    }
}
