// Stand-in for the iFlytek speech SDK (can't be had here): grammar build callback.
package com.iflytek.cloud;

public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
