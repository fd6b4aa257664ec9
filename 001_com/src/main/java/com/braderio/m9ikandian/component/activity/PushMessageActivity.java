/*
 * Shows a push-message list page in a WebView and lets the user delete messages through title-bar
 * buttons. The page URL comes from the launching intent's "url" extra, with user params added. The
 * page and the activity talk both ways. Button clicks run page functions such as toDelete,
 * quanxuan and cancelDelete. The page reports its state back through the JitvAppClass bridge into
 * dispatch, which shows or hides the buttons. The fields editMode, allSelected and firstEdit are
 * shared between onClick and dispatch, and they keep the title bar in step with the page's delete
 * mode.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

/**
 * 推送通知
 */
public class PushMessageActivity extends BaseProgressWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener {

    private TitleBar titleBar;
    private TextView titleText;
    private String title;
    String url = null;
    private JitvAppClass jsBridge;
    private boolean deleteResult = true;
    private TextView leftButton;
    private TextView rightButton;
    private TextView cancelButton;
    private ImageView backButton;
    /**
     * Decides whether a later showEdit message brings the edit button back. The first whetherData
     * "1" sets it to true, and any whetherData "0" sets it to false.
     */
    private boolean editMode = false;
    /**
     * Tracks the page's select-all toggle, which flips on each quanxuan call. It keeps the left
     * button's label right and tells the cancel path whether the page still has everything
     * selected.
     */
    private boolean allSelected = false;
    private TextView footerView;
    private TextView footerLabel;
    /**
     * Lets only the first whetherData "1" reset the title bar, so later "1" messages during an
     * edit leave the buttons alone.
     */
    private boolean firstEdit = true;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onClick(View v, int id) {
        // The back button only closes the activity. Its id is read from a field that
        // initContentViews sets, so clicks must not arrive before that.
        if (id == backButton.getId()) {
            finish();
        } else if (id == rightButton.getId()) {
            // Enters delete mode. The page's toDelete runs, back and edit give way to cancel and
            // select-all, and the selection starts at none, so the label reads "全选".
            webView.loadUrl("javascript:toDelete()");
            rightButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText("全选");
            allSelected = false;
        } else if (id == leftButton.getId()) {
            // Each tap sends one quanxuan toggle to the page and flips the local flag and label to
            // match. For example, from none selected, one tap gives all selected and the label
            // "全不选".
            webView.loadUrl("javascript:quanxuan()");
            if (allSelected) {
                allSelected = false;
                leftButton.setText("全选");
            } else {
                allSelected = true;
                leftButton.setText("全不选");
            }
        } else if (id == cancelButton.getId()) {
            // quanxuan is tracked as a toggle. If everything is still selected, one more call
            // brings the page back to none selected before the delete mode is cancelled.
            if (allSelected) {
                webView.loadUrl("javascript:quanxuan()");
            }
            webView.loadUrl("javascript:cancelDelete()");
            webView.loadUrl("javascript:onEvent()");
            // After the page calls, the title returns to back and edit, and the select-all state
            // is reset for the next time delete mode is entered.
            rightButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            leftButton.setText("全选");
            allSelected = false;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web_push;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The url is used again by initWebView, onNetworkRestored, reloadPage and onNewIntent.
        url = intent.getStringExtra("url");
        url = CommonUtils.appendUserParams(url);

    }

    @Override
    protected void initContentViews() {
        backButton = (ImageView) findViewById(R.id.img_msg_back);
        rightButton = (TextView) findViewById(R.id.tv_msg_right);
        leftButton = (TextView) findViewById(R.id.tv_msg_left);
        cancelButton = (TextView) findViewById(R.id.tv_msg_right_cancel);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void initContentData() {
        setPageName("PushMessageActivity");
    }

    @Override
    protected void initWebView(ProgressWebView webView) {
        // The bridge is registered under the name "JitvAppClass" before any load, so the page's
        // calls reach dispatch through the JavascriptListener set here.
        jsBridge = new JitvAppClass(this, this);
        jsBridge.setLiteHttp(liteHttp);
        jsBridge.setJavascriptListener(this);
        webView.addJavascriptInterface(jsBridge, "JitvAppClass");
        // While offline, nothing is loaded here. onNetworkRestored loads the same url once the
        // connection returns.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Always returns true, so the WebView never navigates on its own. Links to
        // VideoDetails.html open MovieDetailActivity, and all other links are dropped.
        if (url.contains("VideoDetails.html")) {
            Intent intent = new Intent(this, MovieDetailActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(WebView view, int newProgress) {

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onNetworkRestored() {
        webView.loadUrl(url);
    }

    @Override
    protected void reloadPage() {
        webView.loadUrl(url);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(int requestId, String responseText) {
        // The loading indicator is hidden for every request id, but the response is parsed only
        // for CONST_ID_1.
        toggleLoading(false);
        if (requestId == ApiUrls.CONST_ID_1) {
            PlayListPacket packetJson = new PlayListPacket();
            packetJson.applyPlayListJson(responseText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onFailure(int requestId, c_2 error, int responseCode) {
        toggleLoading(false);
        if (requestId == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器数据失败");
        }
    }

    @Override
    public Object dispatch(String body, String params) {
        // Handles messages from the page, where body names the event and params carries its value.
        // View changes are posted with runOnUiThread so they run on the main thread whichever
        // thread the bridge calls from. Every body, known or not, returns null.
        if ("deleteResult".equals(body)) {//删除列表状态通知
            Log.i("xxx", "1");
            deleteResult = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if ("whetherData".equals(body)) {//当前消息列表有数据
            Log.i("xxx", "2:" + params);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A "1" means the list has data. Only the first such message turns on editMode
                    // and shows back and edit. Later ones leave the buttons alone, so an edit
                    // already in progress is not reset.
                    if ("1".equals(params)) {
                        if (firstEdit) {
                            firstEdit = false;
                            editMode = true;
                            cancelButton.setVisibility(View.GONE);
                            rightButton.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            leftButton.setVisibility(View.GONE);
                        }
                    } else if ("0".equals(params)) {
                        // A "0" means the list is empty. Only back stays visible, and editMode
                        // turns off so a later showEdit keeps the edit button hidden.
                        editMode = false;
                        cancelButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        leftButton.setVisibility(View.GONE);
                    }
                }
            });
        } else if ("showEdit".equals(body)) {//显示编辑菜单
            Log.i("xxx", "3");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the edit button again only if whetherData has reported data. Otherwise
                    // only back stays visible.
                    if (editMode) {
                        cancelButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        leftButton.setVisibility(View.GONE);
                    } else {
                        cancelButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        leftButton.setVisibility(View.GONE);
                    }
                }
            });
        } else if("hideEdit".equals(body)) {//隐藏编辑菜单
            Log.i("xxx", "4");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides every control except back, whatever the state of editMode.
                    cancelButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.GONE);
                }
            });
        }
        return null;
    }

    private TitleBar createTitleBar(String title) {
        return new TitleBar.Builder(this)
                .backgroundRes(R.color.titlebar_bg)
                .title(title)
                .build();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. handleIntent then rebuilds url from it,
        // with user params, before the page reloads.
        setIntent(intent);
        handleIntent(intent);
        webView.loadUrl(url);
    }
}
