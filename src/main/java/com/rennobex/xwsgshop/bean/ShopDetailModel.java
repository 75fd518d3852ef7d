/*
 * Holds one goods' detail answer, with every field read-only. The amounts and the sales total stay
 * as text, while sell_type and is_on_sale are ints. A caller building a cart line can pass the
 * text amounts straight to the ShopCarModel line setters, which parse them.
 */
package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of goodsinfo: one goods with its pictures (picarr), prices and sale state.
 */
public class ShopDetailModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String spec;
        private String thum;
        /**
         * picarr is a list of picture strings, kept apart from the single thum field.
         */
        private List<String> picarr;
        private String total_salenum;
        private int sell_type;
        private String price;
        private String score;
        private String part_price;
        private String part_score;
        /**
         * is_on_sale is an int flag; this class defines none of its values.
         */
        private int is_on_sale;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSpec() {
            return spec;
        }

        public String getThum() {
            return thum;
        }

        public List<String> getPicarr() {
            return picarr;
        }

        public String getTotal_salenum() {
            return total_salenum;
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

        public int getIs_on_sale() {
            return is_on_sale;
        }
    }
}
