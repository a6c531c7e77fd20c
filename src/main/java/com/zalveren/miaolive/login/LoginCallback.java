/*
 * Receives one login's outcome: success with ids and type, failure, or cancel.
 */
package com.zalveren.miaolive.login;

public interface LoginCallback {

    void onLoginSuccess(String userId, String accessToken,String imei, int loginType);

    void onLoginFailed(String msg);

    void onLoginCancel();

}
