/*
 * Creates AppActivity through Robolectric and checks what its onCreate leaves for the native
 * layer: the static instance, a non-null SDKWx, SDKWx's app id registered with the WeChat API, and
 * the files folder path with a trailing slash.
 */
package com.dorsatec.game.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dorsatec.game.mj.sdk.SDKWx;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does; `mvn -B test -Dtest=AppActivityTest` is the README's start. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsAppActivityWithItsSdk() {
        Context context = RuntimeEnvironment.getApplication();
        // setup() runs the activity from onCreate through onResume, so everything onCreate builds
        // exists before the asserts.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.instance);
        assertNotNull(activity.sdkWx);
        assertEquals(SDKWx.appID, WXAPIFactory.registeredAppId);
        assertEquals(context.getFilesDir().getPath() + "/", AppActivity.getGamePath());
    }
}
