/*
 * Holds one page of the order list: data.list has one entry per order with its number, status,
 * totals and goods lines. Status arrives as an int but can be replaced from text through
 * setStatus, so a row can be updated in place after an order action. OrderinfoBean is also the
 * line type of OrderDetailBean, so changing its fields changes both answers.
 */
package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of order-index: data.list of orders, each with its goods lines (orderinfo).
 */
public class OrderBean extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String order_no;
            /**
             * getStatus returns an int, while setStatus takes text and parses it.
             */
            private int status;
            private String total_price;
            private String total_score;
            private List<OrderinfoBean> orderinfo;

            public String getId() {
                return id;
            }

            public String getOrder_no() {
                return order_no;
            }

            public int getStatus() {
                return status;
            }

            /**
             * The list screen writes the new status as text ("40", "100"); it is read back as int.
             */
            public void setStatus(String status) {
                // Integer.parseInt accepts only plain digits with an optional sign: "100" stores
                // 100, but null, "", " 40" or "40.0" throw NumberFormatException and leave the old
                // status in place.
                this.status = Integer.parseInt(status);
            }

            public String getTotal_price() {
                return total_price;
            }

            public String getTotal_score() {
                return total_score;
            }

            public List<OrderinfoBean> getOrderinfo() {
                return orderinfo;
            }

            /**
             * The goods lines for the row's inner list; the same list as getOrderinfo().
             */
            public List<OrderinfoBean> getItemData() {
                // Returns the same list reference as getOrderinfo, so a change made through either
                // getter, such as setGoods_num on a line, shows through both.
                return orderinfo;
            }

            /**
             * One goods line of an order, also used by the order detail.
             */
            public static class OrderinfoBean {
                private String goods_id;
                private String goods_name;
                private String spec;
                private String thum;
                /**
                 * goods_num is text here; ShopCarModel.DataBean.ListBean.setGoods_num takes such
                 * text and parses it, so a quantity can be passed across as it is.
                 */
                private String goods_num;
                private int sell_type;
                private String price;
                private String score;
                private String part_price;
                private String part_score;

                public String getGoods_id() {
                    return goods_id;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public String getSpec() {
                    return spec;
                }

                public String getThum() {
                    return thum;
                }

                public String getGoods_num() {
                    return goods_num;
                }

                public void setGoods_num(String goods_num) {
                    this.goods_num = goods_num;
                }

                public int getSell_type() {
                    return sell_type;
                }

                public String getPrice() {
                    return price;
                }

                public String getScore() {
                    return score;
                }

                public String getPart_price() {
                    return part_price;
                }

                public String getPart_score() {
                    return part_score;
                }
            }
        }
    }
}
