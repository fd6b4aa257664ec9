/*
 * Runs a two-step request chain that feeds a web page. First a status request with id
 * REQUEST_APP_STATUS returns JSON; that JSON is posted to an update-count or a game endpoint,
 * chosen by the type given at construction. The second reply is pushed into the page through its
 * receiveStatus JavaScript function. Offline, load calls the page's without() function instead,
 * and a failed status request falls back to loading the app list.
 */
package com.braderio.m9ikandian.common.search;

import android.util.Log;
import android.webkit.WebView;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.util.AppListManager;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatusLoader implements HttpCallback2 {
    private final String LOG_TAG = UpdateStatusLoader.class.getSimpleName();
    /**
     * Starts false; load sends a request only after setLoaded(true).
     */
    private boolean loaded;
    private ProgressWebView webView;
    /**
     * Static, so it is read from the app instance when the class is first initialised, and that
     * instance must already exist then.
     */
    private static com.b.a.c_2 liteHttp = M9iApp.getInstance().getLiteHttp();
    private int requestType;

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getLastResponse() {
        return lastResponse;
    }

    public void setLastResponse(String lastResponse) {
        this.lastResponse = lastResponse;
    }

    private String lastResponse = "";
    public static final int TYPE_GAME = 1;
    public static final int TYPE_UPDATE = 2;

    public UpdateStatusLoader(ProgressWebView webView, int type) {
        this.webView = webView;
        requestType = type;
    }

    public void load(String url, int id, WebView localWebView) {
        if (AppConfig.isConnected) {
            if (loaded) {
                // Sends with no parameters. The id decides which branch of onSuccess handles the
                // reply, and ids other than the three constants there are ignored.
                RequestHelper.getWithParams(liteHttp, url, (com.b.a.j.b.e) null, id, this);
            }
        } else {
            // The offline call goes to the WebView passed in, not the one given at construction.
            if (localWebView != null) {
                localWebView.loadUrl("javascript: without()");
            }
        }

    }

    public void reset() {

    }

    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public void onSuccess(int id, String json) {

        Log.e(LOG_TAG, "json: " + json);

        JSONObject jsonObject = null;
        if (id == ApiUrls.REQUEST_APP_STATUS) {
            // Saved because the update branch later sends this first reply to the page.
            lastResponse = json;

            if (requestType == TYPE_UPDATE) {
                // The whole status JSON goes out as the form field "data", and the reply comes
                // back to this callback under the new id.
                RequestHelper.uploadFiles(liteHttp, "https://www.tvhelper.example/jitvui/action/appliction/getUpdateNumber.action", new String[]{"data"}, new String[]{json}, ApiUrls.REQUEST_UPDATE_NUMBER, this);
            } else if (requestType == TYPE_GAME) {
                RequestHelper.uploadFiles(liteHttp, "https://www.tvhelper.example/jitvui/action/appliction/getGame.action", new String[]{"data"}, new String[]{json}, ApiUrls.REQUEST_GAME, this);
            }

        } else if (id == ApiUrls.REQUEST_UPDATE_NUMBER) {

            try {
                // If parsing fails, jsonObject stays null and nothing reaches the page.
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                // optInt gives 0 when updateNumber is missing or not a number.
                int number = jsonObject.optInt("updateNumber");
                // Calls receiveStatus with the device info and the count in single quotes and the
                // saved status JSON passed through jsString, for example
                // receiveStatus('dev',"{...}",'3').
                webView.loadUrl("javascript: receiveStatus('" + AppConfig.deviceInfo + "'," + jsString(lastResponse) + ",'" + number + "')");
            }


        } else if (id == ApiUrls.REQUEST_GAME) {
            try {
                jsonObject = new JSONObject(json);
                int number = jsonObject.optInt("updateNumber");
                // The game branch passes its own reply instead of lastResponse.
                webView.loadUrl("javascript: receiveStatus('" + AppConfig.deviceInfo + "'," + jsString(json) + ",'" + number + "')");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int id, com.b.a.d.c_2 e, int statusCode) {
        if (id == ApiUrls.REQUEST_APP_STATUS) {
            // Only a failed status request triggers the app-list load; failures of the second step
            // are ignored.
            AppListManager.getInstance().loadAppList(ApiUrls.pendingUrl + "/applist/apps");
        }
    }


}
