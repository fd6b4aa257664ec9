package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.view.View;

import com.braderio.m9ikandian.component.base.BaseActivity;
import com.cantv.remote.assistant.android.R;

/**
 * The main screen that hosts the app's tabs. Splash and Guide hand it the home tabs' JSON as
 * extra_tabinfos; "com.action.changepagerbocast" asks it to show the device page.
 */
public class MainActivity extends BaseActivity {
    public static final String EXTRA_TAB_INFOS = "extra_tabinfos";
    public static final String EXTRA_CHANGE_PAGE = "com.action.changepagerbocast";

    private String tabInfos;

    public String getTabInfos() {
        return tabInfos;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent.hasExtra(EXTRA_TAB_INFOS)) {
            tabInfos = intent.getStringExtra(EXTRA_TAB_INFOS);
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void initContentData() {
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View v, int id) {
    }
}
