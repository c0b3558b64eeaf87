/* Stand-in for the cloud voice SDK (speech recognizer, synthesizer, player): only what the project calls. */
package com.qq.wx.voice.synthesizer;

public interface TextSenderListener {
    void onGetError(int errorCode);

    void onGetResult(TextSenderResult result);

    void onGetVoiceRecordState(TextSenderState state);
}
