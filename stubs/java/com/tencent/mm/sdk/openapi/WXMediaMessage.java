/* Stand-in for the WeChat SDK (sign-in and share through the WeChat app): only what the project calls. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
