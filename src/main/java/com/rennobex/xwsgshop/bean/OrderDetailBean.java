/*
 * Holds the full detail of one order. The receiver and region fields have setters, so a caller can
 * overwrite the delivery address on the bean it holds. The money, time and identity fields are
 * read-only, apart from status. The goods lines reuse OrderBean's OrderinfoBean.
 */
package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of order/detail: one order with receiver, region (ids province_id/area_id, names
 * provence_name/arear_name), totals, remaining pay/confirm seconds and goods lines.
 */
public class OrderDetailBean extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String order_no;
        /**
         * status is an int and is set with an int here, unlike OrderBean.DataBean.ListBean, whose
         * setter takes text.
         */
        private int status;
        private int payway;
        /**
         * dis_fee, total_price and total_score are kept as text; nothing here parses them, so any
         * arithmetic needs an explicit conversion that also copes with empty text.
         */
        private String dis_fee;
        private String total_price;
        private String total_score;
        private String receive_name;
        private String receive_mobile;
        /**
         * The region is held twice, as four ids and as four names. Each setter changes only its
         * own field, so a caller replacing the region must set the ids and the names together, or
         * they will disagree.
         */
        private String province_id;
        private String city_id;
        private String area_id;
        private String street_id;
        /**
         * Keep provence_name and arear_name spelled as they are: they are the answer keys listed
         * in the class comment.
         */
        private String provence_name;
        private String city_name;
        private String arear_name;
        private String street_name;
        private String address;
        private String created_at;
        private String payment_time;
        /**
         * Both limits are counts of seconds remaining, not timestamps, and the bean never updates
         * them. A countdown must subtract the elapsed time itself; for example, 900 means 15
         * minutes were left when the answer was read.
         */
        private long pay_limit_time;
        private long confirm_limit_time;
        /**
         * This is the same OrderinfoBean type as the order list's lines, so code written for a
         * line works with either answer.
         */
        private List<OrderBean.DataBean.ListBean.OrderinfoBean> orderinfo;

        public String getId() {
            return id;
        }

        public String getOrder_no() {
            return order_no;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPayway() {
            return payway;
        }

        public String getDis_fee() {
            return dis_fee;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getTotal_score() {
            return total_score;
        }

        public String getReceive_name() {
            return receive_name;
        }

        public void setReceive_name(String receive_name) {
            this.receive_name = receive_name;
        }

        public String getReceive_mobile() {
            return receive_mobile;
        }

        public void setReceive_mobile(String receive_mobile) {
            this.receive_mobile = receive_mobile;
        }

        public String getProvince_id() {
            return province_id;
        }

        public void setProvince_id(String province_id) {
            this.province_id = province_id;
        }

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public String getArea_id() {
            return area_id;
        }

        public void setArea_id(String area_id) {
            this.area_id = area_id;
        }

        public String getStreet_id() {
            return street_id;
        }

        public void setStreet_id(String street_id) {
            this.street_id = street_id;
        }

        public String getProvence_name() {
            return provence_name;
        }

        public void setProvence_name(String provence_name) {
            this.provence_name = provence_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getArear_name() {
            return arear_name;
        }

        public void setArear_name(String arear_name) {
            this.arear_name = arear_name;
        }

        public String getStreet_name() {
            return street_name;
        }

        public void setStreet_name(String street_name) {
            this.street_name = street_name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getPayment_time() {
            return payment_time;
        }

        public long getPay_limit_time() {
            return pay_limit_time;
        }

        public long getConfirm_limit_time() {
            return confirm_limit_time;
        }

        public List<OrderBean.DataBean.ListBean.OrderinfoBean> getOrderinfo() {
            return orderinfo;
        }
    }
}
