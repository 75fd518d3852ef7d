/*
 * Pairs one shopping-cart list entry with a checked flag, so a cart screen can track which entries
 * are selected without changing the entry itself.
 */
package com.rennobex.xwsgshop.bean;

public class CheckModel {
    private boolean isChecked;

    private ShopCarModel.DataBean.ListBean shopCarModel;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public ShopCarModel.DataBean.ListBean getShopCarModel() {
        return shopCarModel;
    }

    public void setShopCarModel(ShopCarModel.DataBean.ListBean shopCarModel) {
        this.shopCarModel = shopCarModel;
    }
}
