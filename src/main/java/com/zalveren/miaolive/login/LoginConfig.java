package com.zalveren.miaolive.login;

/**
 * The login endpoints that sdk_login.php returns (parsed with Gson); LoginActivity copies each
 * into ApiUrls.
 */
public class LoginConfig {

    private String i1Url;
    private String fbUrl;
    private String twUrl;
    private String gpUrl;
    private String lineUrl;
    private String registerUrl;

    public String getI1Url() {
        return i1Url;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public String getTwUrl() {
        return twUrl;
    }

    public String getGpUrl() {
        return gpUrl;
    }

    public String getLineUrl() {
        return lineUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }
}
