/*
 * Shows a three-column grid of live rooms whose first cell spans the full width, filled from one
 * random-list request that this fragment answers as its own HTTP callback. onCreateView binds
 * views, builds the grid and adapter, then sends the request, and a pull to refresh sends the same
 * request again. onSuccess replaces the shared list when the response has rows and otherwise shows
 * a lazily built error view, whose taps resend the request behind the retrying flag. Item taps
 * open the live URL in a detail activity and record a statistics event, while the login row opens
 * LoginActivity for a result.
 */
package com.braderio.m9ikandian.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.b.a.d.c_2;
import com.b.a.j.b.e;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.StatisticsHelper;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.component.activity.LiveVideoDetailActivity;
import com.braderio.m9ikandian.component.activity.LoginActivity;
import com.braderio.m9ikandian.component.adapter.LiveFocusAdapter;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.LiveFoucsInfo;
import com.braderio.m9ikandian.entity.LiveFoucsModel;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for pull to refresh, the login row, adapter item taps and both outcomes of its HTTP
 * requests, so each of these results lands back on the fields below.
 */
public class LiveFocusFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LiveFocusAdapter.OnLiveFocusListener, HttpCallback2 {
    private static final String TAB_INFO_KEY = "extra_tab_info";
    /**
     * Request code passed to startActivityForResult when the login row is tapped, so the outcome
     * returns to onActivityResult.
     */
    private static final int REQUEST_LOGIN = 100;

    private View rootView;
    private String tabInfo;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    private RelativeLayout loginStepLayout;
    private RelativeLayout loginButton;

    private View errorLayout;
    private ImageView errorImage;
    private TextView errorInfoText;
    private TextView errorActionText;
    /**
     * Set when an error-view tap starts a reload and cleared by onSuccess or onFailure; while it
     * is set, further taps on the error view are ignored.
     */
    private boolean retrying;
    private StatisticsHelper reporter;

    private int page = 1;//页数
    /**
     * Minimum item count before the scroll listener treats reaching the bottom as a load-more
     * point.
     */
    private int pageSize = 10;
    private GridLayoutManager gridLayoutManager;

    /**
     * Backing list shared with the adapter; onSuccess may swap it for the parsed list, and
     * onItemClick indexes into whichever list is current.
     */
    private List<LiveFoucsInfo> liveInfos;
    private LiveFocusAdapter adapter;
    /**
     * While this is true, both scroll callbacks skip their tracking and triggering.
     */
    private boolean isLoading;
    private boolean loadMoreEnabled;
    /**
     * Updated only while load-more is enabled and nothing is loading, then compared with the item
     * count when scrolling stops.
     */
    private int lastPosition;//记录当前出现在屏幕上的最后一个item的位置

    private String url = "http://openapi.busi.inke.cn/open-expand-api?origin=YOUR_ORIGIN_ID&timestamp=1496928396&sig=YOUR_SIGNATURE";

    /**
     * Stores the tab label in the arguments bundle under TAB_INFO_KEY, where readArguments reads
     * it back when the view is created.
     */
    public static LiveFocusFragment newInstance(String tabInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(TAB_INFO_KEY, tabInfo);
        // Each call returns a new fragment; no reference to it is kept here.
        LiveFocusFragment fragment = new LiveFocusFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_focus, container, false);

        // Order matters here: initView binds recyclerView and swipeRefresh, which initList then
        // configures, and the request is sent only after the adapter exists so onSuccess can hand
        // it data.
        readArguments();

        initView();

        initList();

        setupEmpty();

       loadData();
        return rootView;
    }

    private void loadData() {
        // Sends the random-list request with no parameter object; the URL's hash is the flag
        // echoed back to onSuccess and onFailure, which do not read it.
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvapp.example/jitvui/ingkee/list/random.action", (e) null, "https://www.tvapp.example/jitvui/ingkee/list/random.action".hashCode(), this);
    }

    protected void readArguments() {
        // getArguments returns null for a fragment built without setArguments, so this fragment
        // must be created through newInstance.
        Bundle arguments = getArguments();
        tabInfo = arguments.getString(TAB_INFO_KEY);
    }

    private void initList() {
        loadMoreEnabled = true;
        isLoading = false;
        liveInfos = new ArrayList<LiveFoucsInfo>();
        reporter = new StatisticsHelper();
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 fills all three columns as a header row and every other item takes
                // one column, so positions 1 to 3 share the second row and 4 to 6 the third.
                return (position == 0) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter gets this same list instance, so when onSuccess swaps the list it must pass
        // the new one through setData.
        adapter = new LiveFocusAdapter(getContext(), liveInfos, this);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new ScrollListener());

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(this);

    }

    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_live_focus);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_layout);
        loginButton = (RelativeLayout) rootView.findViewById(R.id.rl_login_yinke);
        loginButton.setOnClickListener(this);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        loginStepLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_step);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(int pos) {
        // pos comes from the adapter and must be a valid index into liveInfos; the null check only
        // covers a null entry at that index.
        LiveFoucsInfo item = liveInfos.get(pos);
        if (item != null) {
            Bundle args = new Bundle();
            args.putString("url", item.getLive_url());
            ActivityUtils.startActivityWithBundle(getActivity(), LiveVideoDetailActivity.class, args, false);
            // Records event 10022 with whether Wi-Fi is active, the same event ID used for taps in
            // LiveListFragment.
            reporter.recordPage("10022", NetworkUtils.isWiFiActive(getContext()), 0L, 0L, "");
        }
    }

    @Override
    public void onHeaderClick() {

    }

    public void showLoading() {
        swipeRefresh.measure(0xffffff, 16);
        swipeRefresh.setRefreshing(true);
    }

    public void hideLoading() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Sends the same random-list request as loadData, so the response replaces the grid
        // contents instead of adding to them.
        page = 1;
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvapp.example/jitvui/ingkee/list/random.action", (e) null, "https://www.tvapp.example/jitvui/ingkee/list/random.action".hashCode(), this);
    }

    private void setupEmpty() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_login_yinke:
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("url", "https://www.tvapp.example/jitvui/page/my/register.html");
                intent.putExtra("from", "normalChange");
                intent.putExtra(LoginActivity.EXTRA_TYPE, 1);
                // Opens the login screen with a register URL, a source tag and type 1 as extras.
                startActivityForResult(intent, REQUEST_LOGIN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void showError() {
        // The error view is built on first use; on later calls the views hidden by
        // showLoadingState are made visible again, and either path then sets the message text.
        if (errorLayout == null) {
            initErrorView();
        } else {
            errorImage.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
            errorActionText.setVisibility(View.VISIBLE);
        }
        errorInfoText.setText(R.string.conn_error_check_net_first);
    }

    /**
     * 初始化失败界面
     */
    private void initErrorView() {
        errorLayout = rootView.findViewById(R.id.layout_load_error);
        errorImage = (ImageView) errorLayout.findViewById(R.id.iv_error_web_error_com);
        errorInfoText = (TextView) errorLayout.findViewById(R.id.tv_info_web_error_com);
        errorActionText = (TextView) errorLayout.findViewById(R.id.tv_click_web_error_com);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Both the action text and the whole error layout start a retry; the retrying flag turns a
        // second tap before the response arrives into a no-op.
        errorActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retrying) {
                    return;
                }
                retrying = true;
                showLoadingState();
                retry();
            }
        });
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retrying) {
                    return;
                }
                retrying = true;
                showLoadingState();
                retry();
            }
        });
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void retry() {
        loadData();
    }

    private void showLoadingState() {
        // Hides the error views and shows the loading layout, which onSuccess and onFailure hide
        // again when the response arrives.
        errorLayout.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        errorActionText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Tracks the last visible item while scrolling and reacts when scrolling stops at the end of
     * the list.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        public ScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (loadMoreEnabled && !isLoading) {
                //最后一个可见的item的位置
                lastPosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //SCROLL_STATE_IDLE 空闲状态，未滑动或已惯性滑动停止
            //SCROLL_STATE_DRAGGING 滑动状态
            //SCROLL_STATE_SETTLING 惯性滑动状态
            if (loadMoreEnabled && !isLoading) {
                // Fires only when scrolling has stopped, at least pageSize items are shown and the
                // last visible position is the final item: with 10 items and lastPosition 9, 9 + 1
                // equals 10 and it fires; with 9 items it never does.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapter.getItemCount() >= pageSize
                        && lastPosition + 1 == adapter.getItemCount()) {
                    // Setting isLoading makes both callbacks skip their work while it stays true.
                    isLoading = true;
                    swipeRefresh.setRefreshing(true);
                    Toast.makeText(getContext(), "调用了onScrolled", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onSuccess(int flag, String body) {
        // Clears the loading layout and the retry guard before parsing, so a reply of any shape
        // re-enables error-view taps.
        loadingLayout.setVisibility(View.GONE);
        retrying = false;
        try {
            LiveFoucsModel dynamicModel = GsonUtil.fromJson(body, LiveFoucsModel.class);
            List<LiveFoucsInfo> newInfos = liveInfos;
            if (dynamicModel != null) {
                // The parsed list replaces the field only when it has rows, so onItemClick indexes
                // the rows on screen. If parsing yields no model, the previous list is kept and set
                // on the adapter again.
                newInfos = dynamicModel.getList();
            }
            hideLoading();
            if (newInfos != null && newInfos.size() > 0) {
                liveInfos = newInfos;
                adapter.setData(liveInfos);
                adapter.notifyDataSetChanged();
            } else {
                // Null or empty data shows the error view with the network message while the grid
                // keeps its previous rows.
                showError();
            }
        } catch (JsonSyntaxException e) {
            // A malformed body only prints the trace, so the grid, the spinner and the error view
            // keep their state.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int flag, c_2 error, int errorNo) {
        // A failure clears the retry guard and both loading indicators, then shows the error view
        // so the user can retry.
        Log.i("liveFoucs","fauile");
        retrying = false;
        hideLoading();
        loadingLayout.setVisibility(View.GONE);
        showError();
    }
}
