/*
 * Registers an app ID with the WeChat SDK whenever any broadcast arrives, ignoring the intent's
 * contents.
 */
package com.rennobex.xwsgshop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXRegister extends BroadcastReceiver{
  /**
   * 微信注册广播接收器
   */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A new API object is built for each broadcast, with no app ID given at creation.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
