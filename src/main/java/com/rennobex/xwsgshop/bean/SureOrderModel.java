package com.rennobex.xwsgshop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What the cart or "buy now" hands to the order confirmation: the lines and the totals (decimal
 * text).
 */
public class SureOrderModel implements Serializable {
    private String price;
    private String score;
    private List<ShopCarModel.DataBean.ListBean> data;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<ShopCarModel.DataBean.ListBean> getData() {
        return data;
    }

    public void setData(List<ShopCarModel.DataBean.ListBean> data) {
        this.data = data;
    }
}
