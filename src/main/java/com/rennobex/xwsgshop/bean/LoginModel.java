package com.rennobex.xwsgshop.bean;

/**
 * Answer of login: data.token, the session whose first 8 chars become the user key.
 */
public class LoginModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
