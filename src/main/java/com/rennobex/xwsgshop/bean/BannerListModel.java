package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of banner / news-banner: data is a list of {thum, type ("1" web url, "2" goods id), url}.
 */
public class BannerListModel extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String thum;
        private String type;
        private String url;

        public String getThum() {
            return thum;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
