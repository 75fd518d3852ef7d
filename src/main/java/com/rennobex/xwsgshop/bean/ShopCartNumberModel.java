package com.rennobex.xwsgshop.bean;

/**
 * Answer of cart-count: data.count, the number of cart lines as text ("0" when empty).
 */
public class ShopCartNumberModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String count;

        public String getCount() {
            return count;
        }
    }
}
