/*
 * Holds a shipment's tracking answer: data carries the carrier name, the tracking number, a status
 * string and express_list, whose entries each pair a time with a message. Every field is
 * read-only.
 */
package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of order/express: the carrier, its number and status, and the trace (time in unix seconds).
 */
public class LogisticsBean extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String express_status;
        private String express_name;
        private String express_no;
        private List<ExpressListBean> express_list;

        public String getExpress_status() {
            return express_status;
        }

        public String getExpress_name() {
            return express_name;
        }

        public String getExpress_no() {
            return express_no;
        }

        public List<ExpressListBean> getExpress_list() {
            return express_list;
        }

        public static class ExpressListBean {
            /**
             * This is a long holding unix seconds; multiply it by 1000 before passing it to
             * java.util.Date, which counts milliseconds.
             */
            private long time;
            private String message;

            public long getTime() {
                return time;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
