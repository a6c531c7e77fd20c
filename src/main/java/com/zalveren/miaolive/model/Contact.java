package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's contact details, with the same keys as the AddUserContact request. The
 * messenger flags are 1 for the one chosen.
 */
public class Contact {

    @SerializedName("username")
    private String userName;
    private String phoneNo;
    private String eMail;
    private String msgId;
    private int isLine;
    private int isWeChat;
    @SerializedName("isKakaotalk")
    private int isKakaoTalk;
    @SerializedName("isWhatsapp")
    private int isWhatsApp;

    public String getUserName() {
        return userName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String geteMail() {
        return eMail;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getIsLine() {
        return isLine;
    }

    public int getIsWeChat() {
        return isWeChat;
    }

    public int getIsKakaoTalk() {
        return isKakaoTalk;
    }

    public int getIsWhatsApp() {
        return isWhatsApp;
    }
}
