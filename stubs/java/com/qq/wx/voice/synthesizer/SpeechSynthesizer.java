/* Stand-in for the cloud voice SDK (speech recognizer, synthesizer, player): only what the project calls. */
package com.qq.wx.voice.synthesizer;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/** No synthesis service stands behind it: the speech it hands back is the text's UTF-8 bytes. */
public class SpeechSynthesizer {
    public static final int ERROR_NOT_INITED = -1;
    public static final int ERROR_APP_ID = -2;
    public static final int ERROR_EMPTY_TEXT = -3;
    private static final SpeechSynthesizer instance = new SpeechSynthesizer();
    private TextSenderListener listener;
    private boolean inited = false;

    public static SpeechSynthesizer shareInstance() {
        return instance;
    }

    public void setListener(TextSenderListener listener) {
        this.listener = listener;
    }

    public void setFormat(int format) {
    }

    public void setVolume(float volume) {
    }

    public int init(Context context, String appId) {
        inited = appId != null && appId.length() > 0;
        return inited ? 0 : ERROR_APP_ID;
    }

    public int start(String text) {
        if (!inited)
            return ERROR_NOT_INITED;
        if (text == null || text.length() == 0)
            return ERROR_EMPTY_TEXT;
        SpeechSynthesizerResult result = new SpeechSynthesizerResult();
        result.speech = text.getBytes(StandardCharsets.UTF_8);
        listener.onGetResult(result);
        return 0;
    }
}
