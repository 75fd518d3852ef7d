/*
 * Holds a single integer type value with a getter and a setter.
 */
package com.rennobex.xwsgshop.bean;

public class TypeStyleModel {
    int type;
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
