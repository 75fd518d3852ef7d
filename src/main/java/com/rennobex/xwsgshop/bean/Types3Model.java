package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of get-goods-by-cate-id: data {list, pageCount} of one category's goods; goods_num is the
 * user's quantity in the cart as an integer string.
 */
public class Types3Model extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private int pageCount;

        public List<ListBean> getList() {
            return list;
        }

        public int getPageCount() {
            return pageCount;
        }

        public static class ListBean {
            private String id;
            private String name;
            private String thum;
            private int sell_type;
            private String price;
            private String score;
            private String part_price;
            private String part_score;
            private String goods_num;
            private int is_exists_cart;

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

            public String getGoods_num() {
                return goods_num;
            }

            public void setGoods_num(String goods_num) {
                this.goods_num = goods_num;
            }

            public void setIs_exists_cart(int is_exists_cart) {
                this.is_exists_cart = is_exists_cart;
            }
        }
    }
}
