package com.common.paylibrary.alipay;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-house Alipay wrapper (the Alipay SDK is not served by Maven Central). Billing is
 * not rebuilt: every payment ends unpaid, reported to the handler as the SDK's "user cancelled" result
 * (message what 1, obj the result map with resultStatus 6001).
 */
public class Alipay {
    private final Handler handler;

    public Alipay(Activity activity, Handler handler) {
        this.handler = handler;
    }

    public void pay(String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        handler.sendMessage(handler.obtainMessage(1, result));
    }
}
