// Stand-in for the WeChat OpenSDK: modelmsg.WXMediaMessage.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Declares nothing, unlike the SDK's IMediaObject with serialize and checkArgs.
     */
    public interface IMediaObject {
    }
}
