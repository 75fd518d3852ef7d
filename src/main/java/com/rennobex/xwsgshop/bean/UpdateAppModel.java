package com.rennobex.xwsgshop.bean;

/**
 * Answer of public/version: data {need_update_version, force_update_version (version codes as
 * text, may be empty), path (apk url), note}.
 */
public class UpdateAppModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String need_update_version;
        private String force_update_version;
        private String path;
        private String note;

        public String getNeed_update_version() {
            return need_update_version;
        }

        public String getForce_update_version() {
            return force_update_version;
        }

        public String getPath() {
            return path;
        }

        public String getNote() {
            return note;
        }
    }
}
