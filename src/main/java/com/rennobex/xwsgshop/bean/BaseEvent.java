package com.rennobex.xwsgshop.bean;

/**
 * EventBus event: code is one of C.EVENTBUS_CODE, msg an optional hint.
 */
public class BaseEvent {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
