package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * The voice-search hot words the back end lists (selectAllHotWord.action), read with Gson.
 */
public class HotWordModel {
    private List<String> hotWord;

    public List<String> getHotWord() {
        return hotWord;
    }
}
