/*
 * Holds an unpaged goods list: data is the list itself, not an object wrapping it, so there is no
 * page count. Rows carry the same amount fields as GoodPageListModel rows but have no cart
 * quantity, no cart flag and no setters.
 */
package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of goodspoint (home sections, unpaged): data is a plain list of goods.
 */
public class GoodsListModel extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String thum;
        /**
         * sell_type is an int, while price, score, part_price and part_score stay as text; nothing
         * here converts them.
         */
        private int sell_type;
        private String price;
        private String score;
        private String part_price;
        private String part_score;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getThum() {
            return thum;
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
