package com.rennobex.xwsgshop.bean;

/**
 * EventBus event for a changed order: code 6, the row position and the new order status.
 */
public class OrderEvent {
    private int code;
    private int pos;
    private int status;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
