/*
 * Takes the answer the WeChat app opens this activity with and, for a sign-in answer, passes the
 * auth code to the native callback that SDKWx holds under "login". When errCode is not 0, it
 * passes an empty string instead of the code. It reads AppActivity.instance, so AppActivity must
 * already have been created.
 */
package com.dorsatec.game.mj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dorsatec.game.mj.AppActivity;
import com.dorsatec.game.mj.JniCall;
import com.dorsatec.game.mj.sdk.SDKWx;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Opened by the WeChat app with its answer; hands a login's auth code to the native callback. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent delivers the answer to onResp on this handler. finish() then closes the
        // activity at once, since it sets no screen of its own.
        WXAPIFactory.createWXAPI(this, SDKWx.appID).handleIntent(getIntent(), this);
        finish();
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            int callback = AppActivity.instance.sdkWx.getCallback("login");
            // A callback id of 0 or less gets nothing.
            if (callback > 0)
                JniCall.callNative(resp.errCode == 0 ? ((SendAuth.Resp) resp).code : "", callback);
        }
    }
}
