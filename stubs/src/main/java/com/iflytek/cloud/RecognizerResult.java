// Stand-in for the iFlytek speech SDK (can't be had here): one piece of a recognition result (JSON).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
