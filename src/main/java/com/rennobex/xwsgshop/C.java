/*
 * Holds the app's shared constants: request codes, EventBus event codes, server status values,
 * stored key names, and numeric codes for order status, payment, price and page types. Other code
 * compares these values by equality, so two constants in one group must not share a number unless
 * they mean the same state, as ORDER.STATUS does with 40.
 */
package com.rennobex.xwsgshop;

public class C {
    public static final String tel="000-00000000";

    /**
     * Compared against the status field of parsed server replies in MainActivity; unlike most
     * constants here these three are not final, so any code can reassign them at runtime.
     */
    public static int SUCCESS=1;
    public static int FAIL=0;
    public static int LOGIN=2;

    //默认支付密码
    public static String DEFAULT_USERKEY="YOUR_DEFAULT_USERKEY";

    public static class Constance{
        //定位权限请求码
        public final static int REQUEST_CODE = 1;
    }

    /**
     * MainActivity launches LoginActivity with REQUSET_SHOPCAR_LOGIN, and when a result for
     * INSTALL_UNKNOWN_APP_SOURCES comes back it runs its update check again. The codes must stay
     * distinct from one another to be told apart in onActivityResult.
     */
    public static class REQUESTCODE{
        //结果
        public final static int RESULT = 1101;
        //注册
        public final static int REQUSET_REGISTER = 1102;
        //重置密码
        public final static int REQUSET_RESTPWD = 1103;
        //shopCar中登录
        public final static int REQUSET_SHOPCAR_LOGIN =1104;
        //安装未知来源应用
        public final static int INSTALL_UNKNOWN_APP_SOURCES =1105;
    }
    /**
     * 用户数据
     */
    public static class User{
        public static final String PWD="pwd";
        public static final String IS_LOGIN="IS_LOGIN";
        public static String SP_USERINFO="userInfo";
        /**
         * The stored key text is isSePayPwd, which differs from the constant's name, so code
         * reading this entry has to use the constant rather than retype the key.
         */
        public static final String IS_SET_PAY_PWD="isSePayPwd";
        public static String SP_SCORE="score";
        public static String SP_TOKEN="token";
        public static String SP_USERID="userId";
        public static String SP_USERNAME="userName";
        public static final String TEL="tel";
        public static final String TAG_IMPUT_SHOPNUM="TAG_IMPUT_SHOPNUM";
        public static final String TAG_IMPUT_PWD="TAG_IMPUT_PWD";
        public static final String TAG_IMPUT_SHOPNAME="TAG_IMPUT_SHOPNAME";
        public static final String TAG_IMPUT_SCORENUM="TAG_IMPUT_SCORENUM";
        public static final String TAG_IMPUT_ORDERNUM="TAG_IMPUT_ORDERNUM";

    }
    /**
     * EventBus
     */
    public static class EVENTBUS_CODE{
        /**
         * MainActivity.onEventMain maps 1 to tab 2, 4 to tab 3 and 7 to tab 0. It maps 2 to a
         * reload of the cart count and 3 to hiding the tab 3 badge.
         */
        public final static int HOME_SKIPTOTYPE  = 1;
        public final static int HOME_REFRESH_CARTNUM  = 2;//刷新购物车数量接口
        public final static int HOME_HID_CARTNUM = 3;//隐藏底部购物车数量
        public final static int HOME_SKIP_REFRESH_CARTNUM = 4;//跳转并刷新购物车接口
        public final static int REFRESH_ADDRESS = 5;//刷新地址列表
        public final static int REFRESH_ORDER = 6;//刷新订单
        public final static int HOME_SKIPHOME = 7;//跳转到首页
        public final static int PAY_SUCCESS = 8;//支付成功
    }
    /**
     * 短信发送类型
     */
    public static class SMS_TYPE{
        public final static int CODE_REGISTER=1;
        public final static int CODE_FINDPWD=2;
        public final static int CODE_BIND=3;
        public final static int CODE_PAYPWD=4;
    }
    /**
     * 支付类型
     */
    public static class PAY_TYPE{
        public final static int PAY_FAIL=0;
        public final static int PAY_SUCCESS=1;
        public final static int PAY_FAIL_PHP=3;
        public final static int PAY_PWD_ERROR=4;
        public final static int PAY_REPEAT=5;
    }
    /**
     * 云积分
     */
    public static class INTEGRAL{
        public final static int INTEGRAL_TWO=2;
        public final static int INTEGRAL_THREE=3;
        public final static int DEFALUT_ALL=1;
    }
    /**
     * Webview
     */
    public static class WEBVIEW{
        public final static int TYPE_NEWS=1;
        public final static int TYPE_USER=2;
        public final static int TYPE_BANNER=3;
    }
    /**
     * 价格类型
     */
    public static class PRICE_TYPE{
        public final static int TYPE_SCORE=1;
        public final static int TYPE_MONEY=2;
        public final static int TYPE_SCORE_MONEY=3;
    }


    /**
     * 订单状态
     */
    public static class ORDER{
        public static class STATUS{
            public final static String TITLE="status";
            /**
             * ALL = 0 selects every order. The other values step through the order lifecycle by
             * tens. Confirming receipt completes the order, so WAIT_USER_RECEIVED and COMPLETE are
             * the one status 40.
             */
            public final static int ALL=0;//全部
            public final static int WAIT_PAY=10;//等待付款
            public final static int WAIT_SEND=20;//等待发货
            public final static int WAIT_RECEIVED=30;//等待收货
            public final static int WAIT_USER_RECEIVED=40;//确认收货
            public final static int COMPLETE=40;//交易完成
            public final static int CANCEL=100;//取消
            public final static int DEL=200;//删除
            /**
             * REFUNDABLE sits outside the steps of ten and below ALL, so a range check such as
             * status > ALL does not include it.
             */
            public final static int REFUNDABLE=-1;//申请售后
        }
    }
    /**
     * 商品状态
     */
    public static class GOODS_STATUS{
        public final static int STATUS_NO_SALE = 0;
        public final static int STATUS_ON_SALE = 1;
    }
    /**
     * 支付方式
     */
    public static class PAYWAY{
        public final static int PAY_WX = 1;
        public final static int PAY_ALIPAY = 2;
        public final static int PAY_SCORE = 3;
        public final static int PAY_WX_SCORE = 4;
        public final static int PAY_ALIPAY_SCORE = 5;
        /**
         * NO_PAY is -1, outside the 1 to 5 range of the real methods, so it cannot be mistaken for
         * any of them.
         */
        public final static int NO_PAY = -1;
    }
}
