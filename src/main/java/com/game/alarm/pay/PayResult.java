/*
 * Reads resultStatus from the pay result map; a null map or a missing key gives a null status.
 */
package com.game.alarm.pay;

import java.util.Map;

/**
 * 支付宝 payV2 的返回结果
 */
public class PayResult {

    private final String resultStatus;

    public PayResult(Map<String, String> result) {
        resultStatus = result == null ? null : result.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
