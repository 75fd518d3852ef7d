/*
 * Holds the user's profile summary: three order counts as ints and the points balance as text, all
 * read-only.
 */
package com.rennobex.xwsgshop.bean;

/**
 * Answer of userprofile: data {wait_pay, wait_send, wait_get (order counts), score (points)}.
 */
public class UserInfoModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int wait_pay;
        private int wait_send;
        private int wait_get;
        /**
         * score is text, unlike the int counts above, so it must be parsed before any arithmetic.
         */
        private String score;

        public int getWait_pay() {
            return wait_pay;
        }

        public int getWait_send() {
            return wait_send;
        }

        public int getWait_get() {
            return wait_get;
        }

        public String getScore() {
            return score;
        }
    }
}
