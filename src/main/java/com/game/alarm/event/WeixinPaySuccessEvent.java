/*
 * Carries the WeChat pay result code to EventBus receivers.
 */
package com.game.alarm.event;

public class WeixinPaySuccessEvent {

    private final int errCode;

    public WeixinPaySuccessEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
