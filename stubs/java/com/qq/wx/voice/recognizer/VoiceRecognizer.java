/* Stand-in for the cloud voice SDK (speech recognizer, synthesizer, player): only what the project calls. */
package com.qq.wx.voice.recognizer;

import android.content.Context;

/** No recognition service stands behind it: its listener is where that service's answers arrive. */
public class VoiceRecognizer {
    public static final int ERROR_NOT_INITED = -1;
    public static final int ERROR_APP_ID = -2;
    private static final VoiceRecognizer instance = new VoiceRecognizer();
    public VoiceRecognizerListener listener;
    private boolean inited = false;

    public static VoiceRecognizer shareInstance() {
        return instance;
    }

    public void setSilentTime(int millis) {
    }

    public void setResultType(int type) {
    }

    public void setListener(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

    public int init(Context context, String appId) {
        inited = appId != null && appId.length() > 0;
        return inited ? 0 : ERROR_APP_ID;
    }

    public int start() {
        return inited ? 0 : ERROR_NOT_INITED;
    }
}
