/*
 * Shows one page of an app grid and launches the tapped app on the connected device. newInstance
 * stores the page number in the arguments, and onCreateView reads it and builds a four-column
 * RecyclerView whose adapter gets the page and the shared app list. A tap sends an AppLaunchInfo
 * through the connection manager, shows a toast and dismisses the parent popup.
 */
package com.braderio.m9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.AppLaunchInfo;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.AppListControlPop;
import com.braderio.m9ikandian.component.adapter.AppListAdapter;
import com.braderio.m9ikandian.component.adapter.ClickableRecyclerAdapter;
import com.braderio.m9ikandian.entity.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment implements ClickableRecyclerAdapter.ItemClickListener {
    private static final String POSITION_KEY = "extar_position";
    /**
     * Holds only the most recently made fragment; each newInstance call overwrites it.
     */
    private static AppListFragment instance;
    private int position;
    private View rootView;
    private AppListAdapter adapter;
    private AppListControlPop controlPop;
    public static AppListFragment newInstance(int position) {
        instance = new AppListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, position);
        instance.setArguments(bundle);
        return instance;
    }

    public AppListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_list, container, false);

        // The parent fragment must be an AppListControlPop, or this cast fails when the view is
        // created.
        controlPop = (AppListControlPop) getParentFragment();
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt(POSITION_KEY, 0);
        }
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_app_list_control_pop);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        rv.setLayoutManager(layoutManager);

        adapter = new AppListAdapter(position);
        adapter.setAppList(appList);

        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * setAppList can run before or after the view exists: before, the list reaches the adapter in
     * onCreateView; after, it goes straight to the adapter.
     */
    private List<AppInfoModel> appList = new ArrayList<>();
    public void setAppList(List<AppInfoModel> list) {
        this.appList = list;
        if (adapter != null) {
            adapter.setAppList(appList);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        // The full list is indexed with eight apps per page, so page 2 with tapped slot 3 reads
        // index 2 * 8 + 3 = 19; the field position is the page and the parameter is the slot
        // within it.
        AppInfoModel app = appList.get(this.position * 8 + position);
        AppLaunchInfo model = new AppLaunchInfo();
        model.packageName = app.packageName;
        model.appName = app.appName;
        ConnectionManager.getInstance().sendMessage(model);

        ToastHelper.showShortToast(getActivity(), "正在电视上打开"+app.appName);

        controlPop.dismiss();
    }
}
