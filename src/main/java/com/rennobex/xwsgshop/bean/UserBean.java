/*
 * Carries a user's phone number and an integer changePwd value as a plain data holder with getters
 * and setters.
 */
package com.rennobex.xwsgshop.bean;

public class UserBean {
    private int changePwd;
    private String telPhone;

    public int getChangePwd() {
        return changePwd;
    }

    public void setChangePwd(int changePwd) {
        this.changePwd = changePwd;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }
}
