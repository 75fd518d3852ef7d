/*
 * Holds the news-index answer: data wraps a list of articles without a page count. Each article is
 * read-only, with a title, a thumbnail, a hot flag and a creation time.
 */
package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of news-index: data.list of articles {id, title, thum, is_hot, created_at}.
 */
public class NewsModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String title;
            private String thum;
            /**
             * is_hot is an int, unlike the text fields around it, so compare it as a number; this
             * class defines none of its values.
             */
            private int is_hot;
            private String created_at;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getThum() {
                return thum;
            }

            public int getIs_hot() {
                return is_hot;
            }

            public String getCreated_at() {
                return created_at;
            }
        }
    }
}
