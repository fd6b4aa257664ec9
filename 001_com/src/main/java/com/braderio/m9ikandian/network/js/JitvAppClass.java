package com.braderio.m9ikandian.network.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.b.a.c_2;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.entity.httpparam.PlayListParam;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.callback.IdentifyResponse;
import com.braderio.m9ikandian.network.callback.LoginResponse;

/**
 * The JavaScript bridge that the app's pages reach as "JitvAppClass". A page hands an action and
 * its JSON parameters to dispatch, which passes them to the screen's JavascriptListener; it asks
 * for a video's play list (the answer goes to the screen's HttpCallback2 under
 * ApiUrls.CONST_ID_1), sends the user on after a login, and hands the user id back to the
 * screen. The page calls in on WebView's bridge thread, not the main thread.
 */
public class JitvAppClass {

    private final HttpCallback2 callback;
    private c_2 liteHttp;
    private JavascriptListener javascriptListener;
    private LoginResponse loginResponse;
    private IdentifyResponse identifyResponse;

    /**
     * @param context  the screen that registers the bridge
     * @param callback gets the play-list answers; may be null on screens that never ask for one
     */
    public JitvAppClass(Context context, HttpCallback2 callback) {
        this.callback = callback;
    }

    public void setLiteHttp(c_2 liteHttp) {
        this.liteHttp = liteHttp;
    }

    public void setJavascriptListener(JavascriptListener listener) {
        javascriptListener = listener;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public void setIdentifyResponse(IdentifyResponse identifyResponse) {
        this.identifyResponse = identifyResponse;
    }

    /**
     * Returns the screen's answer as text, or null when it has none.
     */
    @JavascriptInterface
    public String dispatch(String action, String params) {
        if (javascriptListener == null) {
            return null;
        }
        Object result = javascriptListener.dispatch(action, params);
        return result == null ? null : result.toString();
    }

    @JavascriptInterface
    public void requestPlayList(int boxId, String playInfo, String ctrlType, String controlType) {
        if (liteHttp != null && callback != null) {
            AppConfig.playInfo = playInfo;
            RequestHelper.getWithParams(liteHttp, ApiUrls.PLAY_LIST_URL,
                    new PlayListParam(boxId, playInfo, ctrlType, controlType), ApiUrls.CONST_ID_1, callback);
        }
    }

    @JavascriptInterface
    public void loginRedirect(String url) {
        if (loginResponse != null) {
            loginResponse.loadLoginRedirect(url);
        }
    }

    @JavascriptInterface
    public void setUserId(String userId) {
        if (identifyResponse != null) {
            identifyResponse.setUserIdToWeb(userId);
        }
    }

    /**
     * The screen's handler for the actions its page sends.
     */
    public interface JavascriptListener {
        Object dispatch(String action, String params);
    }
}
