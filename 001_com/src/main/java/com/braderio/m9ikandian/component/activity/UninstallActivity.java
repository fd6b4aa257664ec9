/*
 * Lists the apps that the server returns for an uninstall query and lets the user ask the
 * connected device to uninstall one. onCreate builds the list and title bar, starts the HTTP
 * request and registers for device packets. onSuccess fills the shared appList. A tap sends an
 * AppNamePacket and opens NewControlActivity. When a type 27 packet names an uninstalled package,
 * onMessage removes that entry. The listener registration from onCreate is undone in onDestroy.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.packet.payload.AppNamePacket;
import com.braderio.m9ikandian.common.command.model.response.AppUninstallMessage;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.adapter.ClickableRecyclerAdapter;
import com.braderio.m9ikandian.component.adapter.AppListAdapter2;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.AppFromTvModel;
import com.braderio.m9ikandian.entity.AppInfoModel;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.util.ArrayList;
import java.util.List;

public class UninstallActivity extends AppCompatActivity implements ControlListener, ClickFilter, ClickableRecyclerAdapter.ItemClickListener, HttpCallback2 {

    /**
     * Backing list handed to the adapter in initView; HTTP results are appended to it and
     * uninstall confirmations remove from it, each change followed by notifyDataSetChanged.
     */
    private List<AppInfoModel> appList = new ArrayList<>();
    private AppListAdapter2 adapter;
    private View popAnchor;
    private ControlSearchPop popupHelper;
    private TitleBar titleBar;
    private boolean hasPendingUninstall;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);

        popupHelper = new ControlSearchPop(this);

        // initView runs before the request is issued, so adapter already exists when onSuccess
        // calls notifyDataSetChanged on it.
        initView();
        initTitleBar();

        // onSuccess only parses responses whose id equals CONST_ID_6, the id passed with this
        // request.
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(),
                ApiUrls.pendingUrl + "/applist/apps?uninstall=1", null, ApiUrls.CONST_ID_6, this);

        // Paired with the removal in onDestroy, so onMessage gets packets only while this activity
        // is alive.
        ConnectionManager.getInstance().addReceiveListener(this);
    }

    private void initTitleBar() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_add_title_uninstall_app_ac);
        titleBar = new TitleBar.Builder(this)
                .title("卸载").backgroundRes(R.color.titlebar_bg)
                .clickFilter(this).build();
        container.addView(titleBar);
    }

    @Override protected void onDestroy() {
        ConnectionManager.getInstance().removeReceiveListener(this);
        super.onDestroy();
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_uninstall_ac);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter2(appList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // show pop anchor
        popAnchor = findViewById(R.id.view_show_pop_uninstall_ac);
    }

    /**
     * Entries are appended, not replaced, so each successful response with this id adds its apps
     * to whatever the list already holds.
     */
    @Override public void onSuccess(int id, String data) {
        if (id == ApiUrls.CONST_ID_6) {
            AppFromTvModel appFromTvModel = GsonUtil.fromJson(data, AppFromTvModel.class);
            appList.addAll(appFromTvModel.getData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override public void onFailure(int action, c_2 error, int statusCode) {

    }

    @Override public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        // position indexes appList directly, so the adapter rows must follow the same order as
        // this list.
        AppInfoModel uninstallModel = appList.get(position);
        AppNamePacket uninstallRequest = new AppNamePacket();
        uninstallRequest.packageName = uninstallModel.packageName;
        uninstallRequest.appName = uninstallModel.appName;
        ConnectionManager.getInstance().sendMessage(uninstallRequest);
        ToastHelper.showShortToast(this, "正在请求卸载" + uninstallModel.appName);
        // The control screen opens right after the packet is sent; the uninstall result arrives
        // later through onMessage.
        startActivity(new Intent(UninstallActivity.this, NewControlActivity.class));
        overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
    }

    /**
     * Id 100 opens the search popup under popAnchor, passing whether Wi-Fi is active; true is
     * returned for any id, so no title bar click is blocked.
     */
    @Override public boolean allowClick(int viewId) {
        switch (viewId) {
            case 100:
                popupHelper.showPopup(popAnchor, 0, 0, NetworkUtils.isWiFiActive(this));
                break;
        }
        return true;
    }

    @Override public void onMessage(BasePacket controlMessage) {
        switch (controlMessage.getCtrlType()) {
            case 27:
                // Control type 27 is read as an uninstall result; a null package name ends the
                // case with no change.
                String packageName = ((AppUninstallMessage) controlMessage).getPackageName();
                if (packageName == null) {
                    break;
                }
                // Linear scan by package name; only the first matching entry is removed.
                for (int i = 0; i < appList.size(); i++) {
                    if (packageName.equals(appList.get(i).packageName)) {
                        ToastHelper.showShortToast(this, "" + appList.get(i).appName + " 卸载成功！");
                        // Breaking right after the removal keeps the loop from running on indexes
                        // that shifted down by one.
                        appList.remove(i);
                        adapter.setAppList(appList);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }
}
