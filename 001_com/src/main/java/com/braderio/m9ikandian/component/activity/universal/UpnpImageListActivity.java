/*
 * Shows the items passed in the list extra as a 4-column grid under a title bar. When the title
 * bar reports id 53, the activity reads the current list back from the adapter. If the list is not
 * empty, it is returned with result code 3031 and the activity finishes. If it is empty, a
 * DialogUpnpConnect prompt is shown, and its click handler stops and resets UpnpPlayer, clears its
 * loop and sequence modes, disconnects ConnectionManager and finishes.
 */
package com.braderio.m9ikandian.component.activity.universal;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.adapter.PhotoListAdapter;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.dialog.DialogUpnpConnect;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class UpnpImageListActivity extends BaseActivity implements ClickFilter, DialogUpnpConnect
        .OnDialogClickListener {
    private PhotoListAdapter adapter;
    private RecyclerView recyclerView;

    private TitleBar titleBar;
    private DialogUpnpConnect connectDialog;
    /**
     * Result code that callers compare against; finishWithResult sends it with the list extra.
     */
    public static int RESULT_CODE_LIST = 3031;

    private ArrayList<IconifiedText> imageList = new ArrayList<>();


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_list_activity;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Clears before copying, so handling an intent again replaces the list instead of
        // appending to it.
        imageList.clear();
        ArrayList<IconifiedText> list = intent.getParcelableArrayListExtra("list");
        imageList.addAll(list);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_upnp_images_videos);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new PhotoListAdapter(this, imageList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initContentData() {

    }

    @Override
    protected View createTitleBarView() {
        ImageView imageView = new ImageView(this);
        // A hidden view used as the tab's view, so only the tab label is shown.
        imageView.setVisibility(View.GONE);
        titleBar = new TitleBar.Builder(this).title("投屏队列").addTab(imageView, "TV")
                .backgroundRes(R.color.titlebar_bg).clickFilter(this).build();
        return titleBar;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void finishWithResult() {
        // Reads the list back from the adapter rather than reusing the one received, so the result
        // reflects the adapter's current data.
        imageList = adapter.getData();
        if(imageList.size() == 0) {
            connectDialog = new DialogUpnpConnect();
            connectDialog.setDialogTexts("退出提示", "是否退出当前电视投屏", "取消", "确定");
            connectDialog.setOnDialogClickListener(this);
            connectDialog.show(getSupportFragmentManager(), "");
        } else {
            Intent intent = new Intent();
            intent.putExtra("list", imageList);
            setResult(RESULT_CODE_LIST, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean allowClick(int id) {
        switch (id) {
            // 53: 带回当前列表并结束
            case 53:
                finishWithResult();
                break;
        }
        // Returns false for every id, including 53.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDialogClick(View v) {
        // The player is stopped and its modes cleared before the connection is dropped.
        UpnpPlayer.getInstance().stopAndReset();
        UpnpPlayer.getInstance().loopMode = false;
        UpnpPlayer.getInstance().sequenceMode = false;
        ConnectionManager.getInstance().disconnect();
        finish();
    }
}
