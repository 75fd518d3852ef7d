package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of dispatch-shop: data is a list of {shop_id, whole_area_name}; checked is set by the
 * picker only.
 */
public class DistributorListBean extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String shop_id;
        private String whole_area_name;
        private boolean checked;

        public String getShop_id() {
            return shop_id;
        }

        public String getWhole_area_name() {
            return whole_area_name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
