package com.rennobex.xwsgshop.bean;

/**
 * The server's answer envelope {status, info}: 1 success, 0 failure, 2 session expired (C).
 * The other answer beans extend it and add their data.
 */
public class BaseModel {
    private int status;
    private String info;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
