/*
 * Shows a vertical list of live TV player apps under a fixed title bar and hands the saved
 * player's package name to LivePlayerAdapter. Apart from initView and the title bar, every
 * lifecycle hook is empty.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.adapter.LivePlayerAdapter;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;

public class LivePlayerSelectActivity extends BaseActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_live_player_select;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_select_live_player_ac);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Reads the saved player from SettingPrefs each time the view is built, so the list starts
        // from the latest stored choice.
        LivePlayerAdapter adapter = new LivePlayerAdapter(SettingPrefs.getLivePlayer(this).packageName);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initContentData() {

    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this).title("选择电视台播放应用").build();
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

    }
}
