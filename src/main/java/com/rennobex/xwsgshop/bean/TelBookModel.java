package com.rennobex.xwsgshop.bean;

/**
 * One phone-book contact (contacts-provider id and name) and the number picked for it.
 */
public class TelBookModel {
    private long id;
    private String name;
    private String tel;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
