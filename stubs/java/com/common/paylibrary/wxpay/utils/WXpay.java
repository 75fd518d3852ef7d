package com.common.paylibrary.wxpay.utils;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Stand-in for the in-house WeChat Pay wrapper. It hands the server-signed request to the real WeChat
 * SDK (mwxapi); no pay result ever comes back here, so the order stays unpaid.
 */
public class WXpay {
    public IWXAPI mwxapi;

    public WXpay(Activity activity) {
        mwxapi = WXAPIFactory.createWXAPI(activity, null);
    }

    public void pay(String appid, String partnerid, String prepayid, String packageValue, String noncestr,
                    String timestamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        mwxapi.registerApp(appid);
        mwxapi.sendReq(req);
    }
}
