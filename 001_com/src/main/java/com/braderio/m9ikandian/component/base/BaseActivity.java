/*
 * Base for portrait-only activities that builds each screen from a shared frame (activity_base)
 * plus subclass hooks. onCreate forces portrait, registers the activity with M9iApp and sets the
 * frame. It then calls the hooks in a fixed order: handleIntent, initLayout (which inflates the
 * content stub and calls initView), initContentData, and finally the title bar, which is built
 * only when createTitleBarView returns a view. The lifecycle callbacks keep M9iApp's current
 * activity, the keep-screen-on flag and TCAgent page tracking in step. Volume keys are forwarded
 * to the connected TV box when the setting allows it.
 */
package com.braderio.m9ikandian.component.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.b.a.c_2;
import com.cantv.remote.assistant.android.R;
import com.tendcloud.tenddata.TCAgent;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.VolumePacket;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.network.TcpManager;

/**
 * Activity基类，初始化了基础布局，提供基本重写方法
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 统计用的页面名称
     */
    private String pageName = "UnknownActivity";
    /**
     * Uses the runtime subclass's simple name, so each subclass logs under its own tag.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Stored before any subclass hook runs, so handleIntent, initView and initContentData can
     * already read it.
     */
    protected Bundle savedState;
    private View contentView;

    //子类标题栏
    protected ViewStub titleBarStub;
    //子类页面内容
    protected ViewStub contentStub;
    //标题栏容器及基础布局
    protected RelativeLayout titleBarLayout;
    protected RelativeLayout baseLayout;

    /**
     * Takes effect only if called before onResume. The same name is passed to onPageStart and
     * onPageEnd, so changing it between resume and pause makes the two calls report different
     * pages.
     */
    public void setPageName(String pageName_) {
        pageName = pageName_;
    }

    protected c_2 liteHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied on every create, so a subclass that needs another orientation must change it
        // after this runs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Paired with removeActivity in onDestroy; M9iApp's list holds this activity from create
        // until destroy.
        M9iApp.addActivity(this);

        liteHttp = M9iApp.getInstance().getLiteHttp();

        this.savedState = savedInstanceState;

        setContentView(R.layout.activity_base);

        // Runs before initLayout, so subclasses can parse intent data here but must not touch
        // content views, which do not exist yet.
        handleIntent(getIntent());

        initLayout();
        // initContentData runs after initView, so data can be bound to views that are already
        // found; the title bar is created last.
        initContentData();
        initTitleBarView();
    }

    @Override
    protected void onStart() {

        // Also set again in onResume, so returning from another activity restores this one as
        // current even if onStart is skipped.
        M9iApp.getInstance().setCurrentActivity(this);


        // Re-read on every start, so a change made on a settings screen applies when the user
        // comes back.
        if (SettingPrefs.getScreenLight(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        M9iApp.getInstance().setCurrentActivity(this);
        // onPause checks the same flag, so start and end calls stay paired as long as the flag
        // does not change in between.
        if (M9iApp.tcAgentInitialized) {
            TCAgent.onPageStart(this, pageName);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (M9iApp.tcAgentInitialized) {
            TCAgent.onPageEnd(this, pageName);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        M9iApp.removeActivity(this);
    }

    protected void initLayout() {
        titleBarStub = findView(R.id.vb_titlebar_base_ac);
        contentStub = findView(R.id.vb_content_base_ac);
        // The layout must be set before inflate(). A ViewStub can be inflated only once, so
        // initLayout must not be called a second time.
        contentStub.setLayoutResource(getContentLayoutId());
        contentView = contentStub.inflate();
        baseLayout = findView(R.id.rl_base_base_ac);
        initView();
    }

    private void initTitleBarView() {
        View view = createTitleBarView();
        if (view != null) {
            // The title bar stub must inflate to a RelativeLayout, otherwise this cast throws; it
            // is inflated only when a title view exists.
            titleBarLayout =  (RelativeLayout)titleBarStub.inflate();
            titleBarLayout.addView(view);
        }
    }

    /**
     * Re-runs intent parsing and content binding without inflating views again. getIntent returns
     * whatever intent was last set, so a new intent must be set before this is called.
     */
    protected void reloadIntentData() {
        handleIntent(getIntent());
        initContentData();
    }

    /**
     * 查找布局中的控件
     *
     * @param id 控件ID
     */
    protected <T extends View> T findView(@IdRes int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the result is
        // assigned, not here.
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Routes every click to the subclass handler along with the view's id, so subclasses can
        // switch on id in one place.
        onClick(v, v.getId());
    }

    /**
     * 控制界面控制音量键是否可用
     */
    private static boolean volumeKeyEnabled;

    /**
     * 更新音量控制是否可用的状态
     */
    public static void refreshVolumeKeyState() {
        volumeKeyEnabled = SettingPrefs.isControlTvVoice();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Picks up a setting change lazily on the next key press; this method only reads the
        // pending flag and never resets it.
        if (SettingPrefs.controlTvVoicePending) {
            volumeKeyEnabled = SettingPrefs.isControlTvVoice();
        }
        // When there is no current box or the feature is off, the key falls through to super and
        // the phone's own volume changes.
        if (SearchDeviceManagerAll.hasCurrentBox() && volumeKeyEnabled) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // The TV's version decides the protocol. At or above the threshold, a
                    // VolumePacket goes through ConnectionManager; below it, the same key code is
                    // sent raw through TcpManager. Returning true consumes the key, so the phone
                    // volume is left alone.
                    if (AppConfig.tvVersionCode >= BasePacket.versionThreshold) {
                        VolumePacket volumePacket = new VolumePacket();
                        volumePacket.setKey(7);
                        ConnectionManager.getInstance().sendMessage(volumePacket);
                    } else {
                        TcpManager.getInstance().sendKey(7);
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (AppConfig.tvVersionCode >= BasePacket.versionThreshold) {
                        VolumePacket volumePacket = new VolumePacket();
                        volumePacket.setKey(8);
                        ConnectionManager.getInstance().sendMessage(volumePacket);
                    } else {
                        TcpManager.getInstance().sendKey(8);
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新界面
     */
    protected abstract void refresh();

    /**
     * 给页面内容布局传递intent携带的数据
     *
     * @param intent
     */
    protected abstract void handleIntent(Intent intent);

    /**
     * 初始化布局
     */
    protected abstract void initView();

    protected abstract View createTitleBarView();

    /**
     * 刷新页面内容
     */
    protected abstract void initContentData();

    protected abstract int getContentLayoutId();

    /**
     * 点击事件回调方法，子类集中处理所有点击事件
     *
     * @param v
     * @param id 在布局中定义的ID
     */
    protected abstract void onClick(View v, int id);

}
