package com.rennobex.xwsgshop.bean;

/**
 * Answer of get-default-address: data is one address, or null when there is no default.
 */
public class DefaultAddressBean extends BaseModel {
    private AddressListBean.DataBean.ListBean data;

    public AddressListBean.DataBean.ListBean getData() {
        return data;
    }
}
