package com.braderio.m9ikandian.network.callback;

/**
 * A screen that hands the signed-in user's id to the page it shows.
 */
public interface IdentifyResponse {

    void setUserIdToWeb(String userId);
}
