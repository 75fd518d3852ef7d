/*
 * Retrofit service for the shop backend: every method is a form-encoded POST with two fields, a
 * data string and a user_key, and returns an RxJava 1 Observable. All but userInfo hand back the
 * raw response body as a String, leaving parsing to the caller; userInfo alone is converted to
 * BaseModel. The three String constants at the top are plain paths, not requests.
 */
package com.rennobex.xwsgshop.network;

import com.rennobex.xwsgshop.bean.BaseModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit builds the implementation from these annotations; a path starting with a slash replaces
 * any path part of the base URL, keeping only its scheme and host. Nothing is sent until the
 * returned Observable is subscribed, and each new subscription sends the request again.
 */
public interface ApiClient {

	/**
	 * Interface fields are implicitly public static final; these three carry no HTTP annotation,
	 * so Retrofit makes no call for them and they stay plain path strings.
	 */
	String USER_SERVICE="/v1/h5/agreement";  //用户协议
	/**商品详情信息**/
	String METHOD_GOODS_DETAIL = "/v1/h5/goods-detail";
	/**资讯详情信息**/
	String METHOD_NEWS_DETAIL = "/v1/h5/news-detail";
	
	/**首页的Banner*/
	@FormUrlEncoded
	@POST("/v1/public/banner")
	Observable<String> homeBanner(@Field("data")String data, @Field("user_key")String user_key);

	/**资讯Banner**/
	@FormUrlEncoded
	@POST("/v1/public/news-banner")
	Observable<String> getNewsBanner(@Field("data")String data, @Field("user_key")String user_key);
	/**健康资讯列表**/
	@FormUrlEncoded
	@POST("/v1/public/news-index")
	Observable<String> getNewsList(@Field("data")String data, @Field("user_key")String user_key);

	/**
	 * Even this yes-or-no check comes back as an untyped String, so the caller must parse the body
	 * to learn the result.
	 */
	@FormUrlEncoded  //验证手机号是否已经注册
	@POST("/v1/user/mobile-is-reg")
	Observable<String> isMobileReg(@Field("data")String data, @Field("user_key")String user_key);


	/**
	 * There is no separate phone or code field; whatever the server needs for the SMS must be
	 * packed into the single data string.
	 */
	@FormUrlEncoded //发送短信
	@POST("/v1/tool/sendverify")
	Observable<String> sendsms(@Field("data")String data, @Field("user_key")String user_key);

	/**
	 * Registration and the SMS request are independent calls here; this interface does not link
	 * them, so any order the server requires is kept by the caller.
	 */
	@FormUrlEncoded  //注册接口
	@POST("/v1/user/reg")
	Observable<String> regist(@Field("data")String data, @Field("user_key")String user_key);

	@FormUrlEncoded  //忘记密码
	@POST("/v1/user/resetpassword")
	Observable<String> passreset(@Field("data")String data, @Field("user_key")String user_key);

	/**
	 * Retrofit leaves a null field value out of the form body, so a call with a null user_key
	 * sends a body that holds only data.
	 */
	@FormUrlEncoded //登录
	@POST("/v1/user/login")
	Observable<String> login(@Field("data")String data,@Field("user_key")String user_key);
	/**
	 * Carries the same label as userInfo at the end of the interface, but posts to a different
	 * path and returns a raw String instead of BaseModel.
	 */
	@FormUrlEncoded //个人中心
	@POST("/v1/userinfo/userprofile")
	Observable<String> userprofile(@Field("data")String data,@Field("user_key")String user_key);
//私信管理界面
	@FormUrlEncoded
	@POST("/v1/userinfo/message")
	Observable<String> message(@Field("data")String data,@Field("user_key")String user_key);

	@FormUrlEncoded //系统通知列表
	@POST("/v1/userinfo/news")
	Observable<String> news(@Field("data")String data,@Field("user_key")String user_key);
	//批量删除私信/或者系统消息
	@FormUrlEncoded
	@POST("/v1/userinfo/del-message")
	Observable<String> delMessage(@Field("data")String data,@Field("user_key")String user_key);
	//通知中心列表
	@FormUrlEncoded
	@POST("/v1/userinfo/notice-center")
	Observable<String> noticeCenter(@Field("data")String data,@Field("user_key")String user_key);
	/**
	 * Only checks the password; payment itself goes through payScore, a separate request, and
	 * nothing here chains the two.
	 */
	@FormUrlEncoded //密码验证接口
	@POST("/v1/userinfo/pay-password-verify")
	Observable<String> payScorePwd(@Field("data")String data, @Field("user_key")String user_key);
	/**获取首页商品列表*/
	@FormUrlEncoded
	@POST("/v1/goods/goodspoint")
	Observable<String> homeGoods(@Field("data")String data,@Field("user_key")String user_key);
	/**获取首页商品列表item数据*/
	@FormUrlEncoded
	@POST("/v1/goods/goodspointlist")
	Observable<String> homeGoodsList(@Field("data")String data,@Field("user_key")String user_key);
	/**添加到购物车*/
	@FormUrlEncoded
	@POST("/v1/carts/add-cart")
	Observable<String> addShopCart(@Field("data")String data,@Field("user_key")String user_key);
	/**购物数量*/
	@FormUrlEncoded
	@POST("/v1/carts/cart-count")
	Observable<String> getShopCartNum(@Field("data")String data,@Field("user_key")String user_key);
	/**获取购物车列表*/
	@FormUrlEncoded
	@POST("/v1/carts/cart-index")
	Observable<String> getShopCarList(@Field("data")String data,@Field("user_key")String user_key);
	/**删除购物车*/
	@FormUrlEncoded
	@POST("/v1/carts/cart-del")
	Observable<String> delCarItem(@Field("data")String data,@Field("user_key")String user_key);
	/**查询物流信息*/
	@FormUrlEncoded
	@POST(" /v1/order/express")
	Observable<String> getOrderLogistics(@Field("data")String data,@Field("user_key")String user_key);
	/**用户提交反馈*/
	@FormUrlEncoded
	@POST("/v1/userinfo/feedback")
	Observable<String> feedback(@Field("data")String data,@Field("user_key")String user_key);
	/**获取商品信息*/
	@FormUrlEncoded
	@POST("/v1/goods/goodsinfo")
	Observable<String> goodsinfo(@Field("data")String data,@Field("user_key")String user_key);
	/**提交订单*/
	@FormUrlEncoded
	@POST("/v1/order/create-order")
	Observable<String> createOrder(@Field("data")String data,@Field("user_key")String user_key);
	/**在线支付订单*/
	@FormUrlEncoded
	@POST("/v1/order/online-pay-order")
	Observable<String> payPrice(@Field("data")String data,@Field("user_key")String user_key);
	/**余额付款*/
	@FormUrlEncoded
	@POST("/v1/order/pay-score")
	Observable<String> payScore(@Field("data")String data,@Field("user_key")String user_key);
	/**获取收货地址列表*/
	@FormUrlEncoded
	@POST("/v1/userinfo/address-index")
	Observable<String> getAddressList(@Field("data")String data,@Field("user_key")String user_key);
	/**新增收货地址提交*/
	@FormUrlEncoded
	@POST("/v1/userinfo/address-create")
	Observable<String> addAddress(@Field("data")String data,@Field("user_key")String user_key);
	/**删除收货地址*/
	@FormUrlEncoded
	@POST("/v1/userinfo/address-del")
	Observable<String> delAddress(@Field("data")String data,@Field("user_key")String user_key);
	/**编辑地址*/
	@FormUrlEncoded
	@POST("/v1/userinfo/address-edit")
	Observable<String> editAddress(@Field("data")String data,@Field("user_key")String user_key);
	
	
	/*** 获取商品分类列表数据 */
	@FormUrlEncoded
	@POST("/v1/goods/goods-category")
	Observable<String> getGoodType(@Field("data")String data,@Field("user_key")String user_key);

	/*** 获取分类商品列表数据 */
	@FormUrlEncoded
	@POST("/v1/goods/get-goods-by-cate-id")
	Observable<String> getGoodByType(@Field("data")String data,@Field("user_key")String user_key);

	/*** 搜索商品 */
	@FormUrlEncoded
	@POST("/v1/goods/search-goods")
	Observable<String> searchGood(@Field("data")String data,@Field("user_key")String user_key);
	/*** 获取用户默认地址*/
	@FormUrlEncoded
	@POST("/v1/userinfo/get-default-address")
	Observable<String> getDefaultAddress(@Field("data")String data,@Field("user_key")String user_key);
	/*** 设置默认地址*/
	@FormUrlEncoded
	@POST("/v1/userinfo/set-default-address")
	Observable<String> setDefaultAddress(@Field("data")String data,@Field("user_key")String user_key);

	/**超值特卖订单列表**/
	@FormUrlEncoded
	@POST("/v1/order/order-index")
	Observable<String> getOrderList(@Field("data")String data,@Field("user_key")String user_key);

	/**超值特卖订单详情**/
	@FormUrlEncoded
	@POST("/v1/order/detail")
	Observable<String> getOrderDetail(@Field("data")String data,@Field("user_key")String user_key);
	/**超值特卖订单支付剩余时间**/
	@FormUrlEncoded
	@POST("/v1/order/order-remainder-time")
	Observable<String> orderRemainderTime(@Field("data")String data,@Field("user_key")String user_key);
	/**取消订单**/
	@FormUrlEncoded
	@POST("/v1/order/cancel-order")
	Observable<String> cancelOrder(@Field("data")String data,@Field("user_key")String user_key);
	/**确认收货**/
	@FormUrlEncoded
	@POST("/v1/order/confirm-get-goods")
	Observable<String> confrimOrder(@Field("data")String data,@Field("user_key")String user_key);
	/**派单**/
	@FormUrlEncoded
	@POST("/v1/order/dispatch-shop")
	Observable<String> dispatchShop(@Field("data")String data,@Field("user_key")String user_key);
	/**删除订单**/
	@FormUrlEncoded
	@POST("/v1/order/delete-order")
	Observable<String> deleteOrder(@Field("data")String data,@Field("user_key")String user_key);

	/**
	 * The only method whose body is converted to BaseModel, which needs a converter for that type
	 * registered with Retrofit. Its path has no leading slash, so it resolves against the base
	 * URL, keeping the base path and setting r=user/userinfo as the query, unlike the slash-rooted
	 * paths above.
	 */
	@FormUrlEncoded //个人中心
	@POST("?r=user/userinfo")
	Observable<BaseModel> userInfo(@Field("data")String data, @Field("user_key")String user_key);

}
