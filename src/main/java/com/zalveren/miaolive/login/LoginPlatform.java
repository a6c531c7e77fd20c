/*
 * Contract for one platform's login: start it, set where results go, clean up.
 */
package com.zalveren.miaolive.login;

public interface LoginPlatform {

    boolean login();

    void setCallback(LoginCallback callback);

    void onDestroy();

}
