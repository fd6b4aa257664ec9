package com.braderio.m9ikandian.network.callback;

/**
 * A screen that loads the address a login page sends the user on to.
 */
public interface LoginResponse {

    void loadLoginRedirect(String url);
}
