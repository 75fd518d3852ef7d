package com.rennobex.xwsgshop.bean;

/**
 * Answer of create-order: data {id, order_no} of the new order.
 */
public class SubmitOrderBean extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String order_no;

        public String getId() {
            return id;
        }

        public String getOrder_no() {
            return order_no;
        }
    }
}
