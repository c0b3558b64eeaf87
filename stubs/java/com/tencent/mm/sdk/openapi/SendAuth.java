/* Stand-in for the WeChat SDK (sign-in and share through the WeChat app): only what the project calls. */
package com.tencent.mm.sdk.openapi;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
