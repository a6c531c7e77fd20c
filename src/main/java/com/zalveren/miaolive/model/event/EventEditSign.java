package com.zalveren.miaolive.model.event;

/**
 * Result of a signature change: success and the signature the server returned.
 */
public class EventEditSign {

    private boolean isSuccess;
    private String sign;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
