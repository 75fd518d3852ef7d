package com.common.paylibrary.alipay;

import java.util.Map;

/**
 * Stand-in for the in-house Alipay wrapper's result: reads resultStatus and result from the SDK's
 * result map ("9000" means paid).
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
