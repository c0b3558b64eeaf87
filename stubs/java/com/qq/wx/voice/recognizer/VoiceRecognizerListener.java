/* Stand-in for the cloud voice SDK (speech recognizer, synthesizer, player): only what the project calls. */
package com.qq.wx.voice.recognizer;

public interface VoiceRecognizerListener {
    void onVolumeChanged(int volume);

    void onGetVoiceRecordState(VoiceRecordState state);

    void onGetResult(VoiceRecognizerResult result);

    void onGetError(int errorCode);
}
