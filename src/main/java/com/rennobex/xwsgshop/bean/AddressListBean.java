/*
 * Holds the address-index answer in three nested levels: the outer bean's data, data's list, and
 * one ListBean per address. Every value is a String, the ids and the default flag included, and
 * the getters return them as stored. Only is_default has a setter, so every other field keeps the
 * value it was given when the object was filled.
 */
package com.rennobex.xwsgshop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of address-index: data.list of the user's addresses (server spellings provence_*, arear_*).
 */
public class AddressListBean extends BaseModel {
    /**
     * Nothing in this class assigns data, so getData returns null until it is filled in.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One address; Serializable because it is handed back to the order screens in an Intent.
         */
        public static class ListBean implements Serializable {
            private String id;
            private String name;
            private String mobile;
            /**
             * Each *_id field pairs with the *_name field of the same level: provence_id with
             * provence_name and arear_id with arear_name, down to street_id with street_name.
             */
            private String provence_id;
            private String city_id;
            private String arear_id;
            private String street_id;
            private String provence_name;
            private String city_name;
            private String arear_name;
            private String street_name;
            private String address;
            /**
             * Kept as a String, not a boolean, and read back through getIs_default.
             */
            private String is_default;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getProvence_id() {
                return provence_id;
            }

            public String getCity_id() {
                return city_id;
            }

            public String getArear_id() {
                return arear_id;
            }

            public String getStreet_id() {
                return street_id;
            }

            public String getProvence_name() {
                return provence_name;
            }

            public String getCity_name() {
                return city_name;
            }

            public String getArear_name() {
                return arear_name;
            }

            public String getStreet_name() {
                return street_name;
            }

            public String getAddress() {
                return address;
            }

            public String getIs_default() {
                return is_default;
            }

            /**
             * Changes only this object's flag; nothing here passes the change on.
             */
            public void setIs_default(String is_default) {
                this.is_default = is_default;
            }
        }
    }
}
