/*
 * Receives WeChat's callbacks. handleIntent routes the delivered intent to onReq or onResp, and
 * onResp posts a pay-success event on the EventBus only for a successful payment, then closes.
 * Requests from WeChat are ignored.
 */
package com.rennobex.xwsgshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import calvaren.risoo2018.com.common.utils.EventBusUtil;

/**
 * WeChat's pay-result screen of this app: WeChat starts it with the result of WXpay.pay, and a paid
 * result is posted as event PAY_SUCCESS, on which PayActivity opens the order.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent parses the intent and calls back into this activity's onReq or onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the result being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or failed payments, and non-pay responses, post nothing, so listeners hear
        // only successes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            BaseEvent event = new BaseEvent();
            event.setCode(C.EVENTBUS_CODE.PAY_SUCCESS);
            EventBusUtil.sendEvent(event);
        }
        // The screen closes after every response, whatever its type or result.
        finish();
    }
}
