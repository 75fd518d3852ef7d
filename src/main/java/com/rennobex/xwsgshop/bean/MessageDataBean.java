/*
 * Holds a notice list for both userinfo/message and userinfo/news, which share one shape. data
 * wraps the list without a page count, and each entry is read-only.
 */
package com.rennobex.xwsgshop.bean;

import java.util.List;

/**
 * Answer of userinfo/message and userinfo/news: data.list of {id, title, content, created_at}.
 */
public class MessageDataBean extends BaseModel {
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
            private String content;
            /**
             * created_at is kept as the server's text; no date parsing happens here.
             */
            private String created_at;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getCreated_at() {
                return created_at;
            }
        }
    }
}
