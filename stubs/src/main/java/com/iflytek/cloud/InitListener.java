// Stand-in for the iFlytek speech SDK (can't be had here): initialisation callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
