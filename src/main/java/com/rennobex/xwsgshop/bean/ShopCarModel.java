/*
 * Holds the cart answer; data wraps the list of lines without a page count. The line class stores
 * amounts as float and int, and its String setters all go through toFloat or toInt, so every
 * numeric write follows the same rule for empty text.
 */
package com.rennobex.xwsgshop.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Answer of cart-index: data.list of cart lines joined with their goods.
 */
public class ShopCarModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One cart line (id is the line id, goods_id the goods). The cart computes with the numbers
         * while the goods detail and the adapter hand them over as text, so the number fields take
         * String setters; an empty text counts as 0, as a JSON null does. Serializable because it
         * travels inside SureOrderModel.
         */
        public static class ListBean implements Serializable {
            private String id;
            private String goods_id;
            private String name;
            private String thum;
            private String spec;
            private int sell_type;
            /**
             * Money amounts are float and points are int; toInt cuts a points value with a
             * fraction toward zero.
             */
            private float price;
            private int score;
            private float part_price;
            private int part_score;
            private int goods_num;
            private int is_on_sale;

            public String getId() {
                return id;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public void setGoods_id(String goods_id) {
                this.goods_id = goods_id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getThum() {
                return thum;
            }

            public void setThum(String thum) {
                this.thum = thum;
            }

            public String getSpec() {
                return spec;
            }

            public void setSpec(String spec) {
                this.spec = spec;
            }

            public int getSell_type() {
                return sell_type;
            }

            public void setSell_type(int sell_type) {
                this.sell_type = sell_type;
            }

            public float getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = toFloat(price);
            }

            public int getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = toInt(score);
            }

            public float getPart_price() {
                return part_price;
            }

            public void setPart_price(String part_price) {
                this.part_price = toFloat(part_price);
            }

            public int getPart_score() {
                return part_score;
            }

            public void setPart_score(String part_score) {
                this.part_score = toInt(part_score);
            }

            public int getGoods_num() {
                return goods_num;
            }

            public void setGoods_num(String goods_num) {
                // For example, "3" gives 3, "" or null gives 0, and "2.9" gives 2.
                this.goods_num = toInt(goods_num);
            }

            public int getIs_on_sale() {
                return is_on_sale;
            }

            /**
             * setIs_on_sale and setSell_type take an int directly and bypass the parsing helpers.
             */
            public void setIs_on_sale(int is_on_sale) {
                this.is_on_sale = is_on_sale;
            }

            private static float toFloat(String value) {
                // Null, empty or blank text gives 0; otherwise the trimmed text goes to
                // Float.parseFloat, so " 12.50 " gives 12.5, while text such as "abc" or "1,5"
                // throws NumberFormatException.
                return value == null || value.trim().isEmpty() ? 0 : Float.parseFloat(value.trim());
            }

            private static int toInt(String value) {
                // Parsing goes through BigDecimal rather than Integer.parseInt, so decimal text is
                // accepted. intValue drops the fraction toward zero: "2.0" and "2.9" both give 2,
                // and "-2.9" gives -2. A value beyond the int range wraps silently, because
                // intValue keeps only the low 32 bits. Text that is not a number throws
                // NumberFormatException.
                return value == null || value.trim().isEmpty() ? 0 : new BigDecimal(value.trim()).intValue();
            }
        }
    }
}
