// Stand-in for the XG push SDK (Tencent tpush): XGPushTextMessage.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String title;
    private final String content;

    public XGPushTextMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + "]";
    }
}
