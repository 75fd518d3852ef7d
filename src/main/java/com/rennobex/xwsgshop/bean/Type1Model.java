package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of goods-category: data is a plain list of top categories {id, name}; tag marks the
 * selected one on screen.
 */
public class Type1Model extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private int tag;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }
    }
}
