/*
 * Shows a vertical, paged list of live rooms for one category chosen from the tab label, acting as
 * its own HTTP callback. loadData fetches page 0 and bumps requestSerial, and the scroll listener
 * fetches the next page when scrolling stops on the last item. Next-page replies go through a
 * wrapper callback that drops them if loadData ran again since. onSuccess appends to the current
 * list for later pages or replaces it for page 0, and shows a lazily built error view when the
 * list ends up empty. Tapping a row opens its live stream and tapping a nickname opens the host's
 * home page, each recording a statistics event.
 */
package com.braderio.m9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.StatisticsHelper;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.component.activity.LiveHomePagerActivity;
import com.braderio.m9ikandian.component.activity.LiveVideoDetailActivity;
import com.braderio.m9ikandian.component.adapter.LiveListAdapter;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.LiveListInfo;
import com.braderio.m9ikandian.entity.LiveListModel;
import com.braderio.m9ikandian.entity.httpparam.LiveHotDataParam;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for pull to refresh, row and nickname taps, and the outcome of page-0 requests;
 * next-page replies reach onSuccess and onFailure through the scroll listener's wrapper.
 */
public class LiveListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LiveListAdapter.LiveListListener, HttpCallback2 {


    private static final String TAB_INFO_KEY = "extra_tab_info";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LiveListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String tabInfo;
    private RelativeLayout loadingLayout;
    private StatisticsHelper reporter;//统计工具

    private View rootView;

    /**
     * Page index sent with each request: 0 for a fresh load and incremented before each next-page
     * request, then read by onSuccess to choose between append and replace.
     */
    private int page = 0;//页数
    /**
     * Page size sent with each request; readArguments sets it to 20 on Wi-Fi and 10 otherwise.
     */
    private int pageSum = 10;


    /**
     * Backing list; page 0 swaps in the response's list object, and setLiveList hands the new
     * reference to the adapter.
     */
    private List<LiveListInfo> list;

    /**
     * Category code sent to the server; stays skill unless the tab label matches one of the three
     * known labels.
     */
    private String type = "skill";

    private View errorLayout;
    private ImageView errorImage;
    private TextView errorInfoText;
    private TextView errorActionText;
    private boolean retrying;
    /**
     * Incremented by every loadData call; a next-page callback captures it and delivers its reply
     * only if the value is unchanged.
     */
    private int requestSerial;


    /**
     * Stores the tab label in the arguments bundle, which readArguments uses to choose the
     * category and page size before the first request.
     */
    public static LiveListFragment newInstance(String tabInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(TAB_INFO_KEY, tabInfo);
        // Each call returns a new fragment; no reference to it is kept here.
        LiveListFragment fragment = new LiveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_list, container, false);

        readArguments();

        initView();

        initList();

        // readArguments must run before loadData, because the request uses the type and pageSum it
        // sets.
        loadData();

        return rootView;
    }

    private void loadData() {
        page = 0;
        // For example, a next-page request captured serial 2; a refresh moves the serial to 3, so
        // that request's wrapper discards its reply.
        requestSerial++;
        // The initial load, refresh, and next-page requests all share one flag. onSuccess
        // therefore decides between append and replace from the current page alone. A next-page
        // response that arrives after a refresh has reset page to 0 is dropped.
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvapp.example/jitvui/ingkee/list/type.action", new LiveHotDataParam(type, page, pageSum), "https://www.tvapp.example/jitvui/ingkee/list/type.action".hashCode(), this);
    }

    protected void readArguments() {
        Bundle arguments = getArguments();
        tabInfo = arguments.getString(TAB_INFO_KEY);
        // Known labels map to hot, skill and voice; an empty or unknown label keeps the default
        // skill.
        if (!TextUtils.isEmpty(tabInfo)) {
            if (tabInfo.equals("热门")) {
                type = "hot";
            } else if (tabInfo.equals("才艺")) {
                type = "skill";
            } else if (tabInfo.equals("好声音")) {
                type = "voice";
            }
        }
        // The page size is fixed from the connection at view creation; a later network change does
        // not alter it.
        if (NetworkUtils.isWiFiActive(getContext())) {
            pageSum = 20;
        } else {
            pageSum = 10;
        }
    }

    private void initList() {
        list = new ArrayList<>();
        reporter = new StatisticsHelper();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LiveListAdapter(getContext(), list, this);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(this);

    }

    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_live_focus);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_layout);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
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
        // pos must be a valid index into list, which after a page-0 reply is the object last given
        // to the adapter.
        LiveListInfo item = list.get(pos);
        if (item != null) {
            Bundle args = new Bundle();
            args.putString("url", item.getLive_url());
            ActivityUtils.startActivityWithBundle(getActivity(), LiveVideoDetailActivity.class, args, false);
            reporter.recordPage("10022", NetworkUtils.isWiFiActive(getContext()), 0L, 0L, "");
        }
    }

    @Override
    public void onNickClick(int pos) {
        LiveListInfo item = list.get(pos);
        if (item != null) {
            Bundle args = new Bundle();
            // Passes the host's home page URL, a bar flag of 1 and the nickname as title to
            // LiveHomePagerActivity.
            args.putString("url", item.getHomepage());
            args.putInt("showBar", 1);
            args.putString("title", item.getNick());
            ActivityUtils.startActivityWithBundle(getActivity(), LiveHomePagerActivity.class, args, false);
            reporter.recordPage("10022", NetworkUtils.isWiFiActive(getContext()), 0L, 0L, "");
        }
    }

    @Override
    public void onSuccess(int flag, String body) {
        // Clears the retry guard and the loading layout first, for both first-page and next-page
        // replies.
        retrying = false;
        loadingLayout.setVisibility(View.GONE);
        try {
            LiveListModel dynamicModel = GsonUtil.fromJson(body, LiveListModel.class);
            List<LiveListInfo> newList = null;
            if (dynamicModel != null) {
                newList = dynamicModel.getList();
            }
            // Any page other than 0 is a next page: an empty or missing reply shows a toast and
            // adds nothing, and otherwise its rows are appended to the current list.
            if (page != 0) {
                if (newList == null || newList.size() == 0) {
                    Toast.makeText(getContext(), "无更多数据!", Toast.LENGTH_SHORT).show();
                }

                if (list != null && newList != null) {
                    list.addAll(newList);
                }
            } else {
                // Page 0 adopts the response list object itself, or an empty list when none came
                // back. Later pages append into that object.
                list = newList != null ? newList : new ArrayList<LiveListInfo>();
            }

            // An empty list shows the error view and is also handed to the adapter.
            hideLoading();
            adapter.setLiveList(list);
            adapter.notifyDataSetChanged();
            if (list == null || list.size() == 0) {
                showError();
            }
        } catch (JsonSyntaxException e) {
            // A malformed body only prints the trace, so the list, the spinner and the error view
            // stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int flag, c_2 error, int errorNo) {
        // Reached for page-0 failures and for next-page failures whose serial still matches;
        // either way the error view is shown over the list.
        retrying = false;
        hideLoading();
        loadingLayout.setVisibility(View.GONE);
        showError();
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
        // Loads page 0 again, so the response replaces the current list.
        loadData();
    }


    private void showError() {
        // The error view is built on first use; later calls make visible again the views that
        // showLoadingState hid, then the message text is set.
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
        // Both the action text and the whole error layout start a retry; the retrying flag ignores
        // further taps until a reply clears it.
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
        // A retry always restarts from page 0 through loadData, so it also invalidates pending
        // next-page replies.
        loadData();
    }

    private void showLoadingState() {
        // Swaps the error views for the loading layout, which onSuccess and onFailure hide again.
        errorLayout.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        errorActionText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Last visible position from the latest scroll event, compared with the item count when
        // scrolling stops.
        private int lastPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastPosition = layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            //当滚动状态变成完成的时候
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition + 1 == adapter.getItemCount()) {
                //加载下一页数据
                page++;
                // With 20 items and last visible position 19, coming to rest requests page 1; the
                // serial captured here lets the wrapper below discard the reply if loadData has
                // run since.
                final int serial = requestSerial;
                RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvapp.example/jitvui/ingkee/list/type.action", new LiveHotDataParam(type, page, pageSum),
                        "https://www.tvapp.example/jitvui/ingkee/list/type.action".hashCode(), new HttpCallback2() {
                            @Override
                            public void onSuccess(int flag, String body) {
                                // Forwarding to the fragment's own handlers keeps one result path;
                                // onSuccess then sees a page above 0 and appends.
                                if (serial == requestSerial) {
                                    LiveListFragment.this.onSuccess(flag, body);
                                }
                            }

                            @Override
                            public void onFailure(int flag, c_2 error, int errorNo) {
                                if (serial == requestSerial) {
                                    LiveListFragment.this.onFailure(flag, error, errorNo);
                                }
                            }
                        });
            }
        }
    };

}
