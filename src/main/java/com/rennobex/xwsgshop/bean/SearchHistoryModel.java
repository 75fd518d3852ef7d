package com.rennobex.xwsgshop.bean;

/**
 * Holds one search-history term for the history grid.
 */
public class SearchHistoryModel {

    public static class DataBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
