package com.rennobex.xwsgshop.bean;

/**
 * Answer of order-remainder-time: data {pay_limit_time (seconds left), score (points available)}.
 */
public class PayBean extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long pay_limit_time;
        private int score;

        public long getPay_limit_time() {
            return pay_limit_time;
        }

        public int getScore() {
            return score;
        }
    }
}
