/* Stand-in for the WeChat SDK (sign-in and share through the WeChat app): only what the project calls. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene = WXSceneSession;
    }
}
