package com.rennobex.xwsgshop.bean;

/**
 * Answer of notice-center: data {news, message}, the latest titles shown in the message centre.
 */
public class NotificCentetModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String news;
        private String message;

        public String getNews() {
            return news;
        }

        public String getMessage() {
            return message;
        }
    }
}
