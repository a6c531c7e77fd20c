/*
 * Keeps the login and registration endpoint addresses in one lazily created shared instance, and
 * maps a login type constant to the endpoint for that platform. Callers get the instance with
 * getInstance and then read getUrl or getRegisterUrl. A setter replaces an address for every later
 * read through the same instance.
 */
package com.zalveren.miaolive.login;

public class ApiUrls {

    private static ApiUrls instance;

    private String i1Url = "https://login.app.example/app/api/login_i1.php";
    private String fbUrl = "https://login.app.example/app/api/login_fb.php";
    private String gpUrl = "https://login.app.example/app/api/login_gp.php";
    private String twUrl = "https://login.app.example/app/api/login_tw.php";
    private String wcUrl = "https://www.app.example/app/api/wc_apiapp.php";
    private String lineUrl = " https://app-alt.example/app/api/login_line.php";
    private String registerUrl = "https://account.app.example/regist/api/app_register.php";

    private ApiUrls() {

    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from each building
     * one.
     */
    public static ApiUrls getInstance() {
        if (null == instance) {
            synchronized (ApiUrls.class) {
                if (null == instance) {
                    instance = new ApiUrls();
                }
            }
        }
        return instance;
    }

    /**
     * Any unmatched code, such as an unknown number, falls back to the i1 address, so the result
     * is null only if a setter stored null.
     */
    public String getUrl(int type) {
        switch (type) {
            case LoginType.WEIXIN:
                return wcUrl;
            case LoginType.ONE:
                return i1Url;
            case LoginType.FACEBOOK:
                return fbUrl;
            case LoginType.GOOGLE_PLUS:
                return gpUrl;
            case LoginType.TWITTER:
                return twUrl;
            case LoginType.LINE:
                return lineUrl;
            default:
                return i1Url;
        }
    }

    public void setI1Url(String i1Url) {
        this.i1Url = i1Url;
    }

    public void setFbUrl(String fbUrl) {
        this.fbUrl = fbUrl;
    }

    public void setGpUrl(String gpUrl) {
        this.gpUrl = gpUrl;
    }

    public void setTwUrl(String twUrl) {
        this.twUrl = twUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public void setLineUrl(String lineUrl) {
        this.lineUrl = lineUrl;
    }
}
