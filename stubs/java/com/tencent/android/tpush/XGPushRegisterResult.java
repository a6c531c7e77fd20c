// Stand-in for the XG push SDK (Tencent tpush): XGPushRegisterResult.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
