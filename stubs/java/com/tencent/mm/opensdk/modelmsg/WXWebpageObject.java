// Stand-in for the WeChat OpenSDK: modelmsg.WXWebpageObject.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
