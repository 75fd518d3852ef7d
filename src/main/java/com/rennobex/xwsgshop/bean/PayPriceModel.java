/*
 * Holds the signed payment parameters for an order. data carries a single ready-made sign string
 * for one channel and, for the other channel, an object of separate fields. Every value is
 * read-only text.
 */
package com.rennobex.xwsgshop.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of online-pay-order: data {alipay_sign, wxpay_sign {appid, partnerid, prepayid, package,
 * noncestr, timestamp, sign}}.
 */
public class PayPriceModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String alipay_sign;
        private WxpaySignBean wxpay_sign;

        public String getAlipay_sign() {
            return alipay_sign;
        }

        public WxpaySignBean getWxpay_sign() {
            return wxpay_sign;
        }

        public static class WxpaySignBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * The answer key is package, a Java keyword, so the field is named packageX and mapped
             * back with Gson's SerializedName. Renaming the field is harmless, but the annotation
             * must stay.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            /**
             * timestamp is kept as text exactly as received and is not parsed here.
             */
            private String timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
