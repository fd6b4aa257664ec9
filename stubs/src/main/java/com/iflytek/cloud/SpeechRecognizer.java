// Stand-in for the iFlytek speech SDK (can't be had here): a recognizer without a speech engine. It
// listens and stops as asked, but hears nothing: a result reaches the listener only when a test
// hands one in through deliverResult.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** The grammar id is the content's hash; the build always succeeds. */
    public int buildGrammar(String grammarType, String content, GrammarListener listener) {
        listener.onBuildFinish(Integer.toHexString(content.hashCode()), null);
        return 0;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        RecognizerListener current = listener;
        listener = null;
        if (current != null) {
            current.onEndOfSpeech();
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        recognizer = null;
        return true;
    }

    /** For tests: hands the listening session a result, as the engine would. */
    public void deliverResult(String json, boolean isLast) {
        if (listener != null) {
            listener.onResult(new RecognizerResult(json), isLast);
        }
    }
}
