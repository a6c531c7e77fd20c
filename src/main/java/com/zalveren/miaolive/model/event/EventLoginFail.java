package com.zalveren.miaolive.model.event;

/**
 * A failed socket login: the error number (2 banned, 3 logged in elsewhere) and the server text.
 */
public class EventLoginFail {

    private int errNum;
    private String content;

    public int getErrNum() {
        return errNum;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
