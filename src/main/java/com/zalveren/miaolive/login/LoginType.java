/*
 * Holds the integer codes that name each login platform, plus the short tag for each code.
 */
package com.zalveren.miaolive.login;

public class LoginType {

    /**
     * Unlisted codes give unKnow. The tags match the id prefixes used by the login classes, for
     * example TWITTER (8) gives tw, as in tw@.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case LoginType.FACEBOOK:
                return "fb";
            case LoginType.GOOGLE_PLUS:
                return "gp";
            case LoginType.WEIXIN:
                return "wx";
            case LoginType.TWITTER:
                return "tw";
            case LoginType.ONE:
                return "i1";
            case LoginType.LINE:
                return "ln";
            default:
                return "unKnow";
        }
    }

    public static final int FACEBOOK = 7;
    public static final int GOOGLE_PLUS = 9;
    public static final int WEIXIN = 2;
    public static final int TWITTER = 8;
    public static final int ONE = 10;
    public static final int LINE = 11;

}
