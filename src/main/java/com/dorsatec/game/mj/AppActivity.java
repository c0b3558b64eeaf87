package com.dorsatec.game.mj;

import android.app.Activity;
import android.os.Bundle;

import com.dorsatec.game.mj.sdk.SDKWx;

/**
 * The game's activity. The game engine that would run in it (native layer, screens) is not part of
 * this repository; the native layer reaches Java through {@link #instance} and {@link #sdkWx}.
 */
public class AppActivity extends Activity {
    public static AppActivity instance = null;
    public SDKWx sdkWx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        sdkWx = new SDKWx();
    }

    /** The app's files folder, ending in "/". */
    public static String getGamePath() {
        return instance.getFilesDir().getPath() + "/";
    }
}
