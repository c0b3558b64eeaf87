/* Stand-in for the cloud voice SDK (speech recognizer, synthesizer, player): only what the project calls. */
package com.qq.wx.voice.recognizer;

import java.util.List;

public class VoiceRecognizerResult {
    public static class Word {
        public String text;
    }

    public List<Word> words;
}
