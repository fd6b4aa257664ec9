/*
 * Shows a bottom-anchored dialog that fetches the TV's app list and pages it through a ViewPager,
 * eight apps per page. onCreateView styles the window, wires the views, then starts the request
 * with the loading layout showing. onSuccess parses the JSON, derives the page count and only then
 * attaches the adapter, so the pager has no pages until data arrives. The adapter builds page
 * fragments on demand, caches them in fragments, and gives each one the full appList along with
 * its page index.
 */
package com.braderio.m9ikandian.component.View;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.fragment.AppListFragment;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.AppFromTvModel;
import com.braderio.m9ikandian.entity.AppInfoModel;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.util.ArrayList;
import java.util.List;

public class AppListControlPop extends DialogFragment implements View.OnClickListener,HttpCallback2 {
    /**
     * Apps per page; onSuccess divides the list size by this to get pageCount.
     */
    private static final int APP_NUM_PER_PAGE = 8;

    private ViewPager viewPager;
    private PageSlidePoint pageIndicator;
    private AppPagerAdapter pagerAdapter;
    private RelativeLayout loadingLayout;

    /**
     * Page fragments indexed by page position; getItem grows this list by one entry per call while
     * it is shorter than the requested position.
     */
    private List<Fragment> fragments=new ArrayList<>();
    private List<AppInfoModel> appList=new ArrayList<>();

    /**
     * Stays 0 until a successful response, so the adapter reports no pages before then.
     */
    private int pageCount;

    private FragmentActivity hostActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature must run before the dialog's content view is set, which is why the
        // window is styled here rather than later.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.AnimBottom);
        // Kept so onFailure has a context for its toast.
        hostActivity=getActivity();
        View rootView = inflater.inflate(R.layout.app_list_control_pop, container, false);
        initViews(rootView);
        // Must follow initViews, because showLoading uses loadingLayout, which initViews assigns.
        loadData();
        return rootView;
    }

    @Override
    public void onStart() {
        // Applied on every start so the dialog spans the full width and sits at the bottom edge.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.onStart();
    }

    private void loadData() {
        showLoading();
        // The path's hash is used as the request code, and onSuccess matches against the same
        // hash; no request parameters are sent.
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), ApiUrls.pendingUrl + "/applist/apps",
                (com.b.a.j.b.e) null, "/applist/apps".hashCode(),this);
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.iv_back_app_list_control_pop).setOnClickListener(this);
        loadingLayout= (RelativeLayout) rootView.findViewById(R.id.rl_wait_app_list_control_pop);
        pageIndicator = (PageSlidePoint) rootView.findViewById(R.id.psp_app_list_control_pop);
        viewPager= (ViewPager) rootView.findViewById(R.id.vp_app_list_control_pop);
        // Created here but attached only in onSuccess, once pageCount is known.
        pagerAdapter=new AppPagerAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only scroll offsets are forwarded, so the indicator tracks the finger while the
                // page moves.
                pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int state) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    @Override
    public void onSuccess(int requestCode, String response) {
        // The loading layout is hidden whatever the request code is.
        hideLoading();
        if(requestCode== "/applist/apps".hashCode()){
            appList = GsonUtil.fromJson(response, AppFromTvModel.class).getData();
            // Ceiling division. 17 apps gives 17/8 = 2 with remainder 1, so 3 pages. 16 apps gives
            // exactly 2, and an empty list gives 0.
            pageCount = appList.size() / APP_NUM_PER_PAGE;
            pageCount = (appList.size() % APP_NUM_PER_PAGE>0?pageCount+1:pageCount);

            // Attaching the adapter after pageCount is set makes getCount return the new value on
            // the first layout.
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setPageSize(pageCount);
        }
    }

    @Override
    public void onFailure(int requestCode, c_2 failure, int errorCode) {
        // The short toast asks the user to try again; the pager is left as it was.
        ToastHelper.showShortToast(hostActivity,"获取电视端应用失败，请重新尝试");
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back icon is the only clickable view registered with this listener.
            case R.id.iv_back_app_list_control_pop:dismiss();break;
        }
    }

    private class AppPagerAdapter extends FragmentPagerAdapter {
        public AppPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int position) {
            // fragments are created lazily and cached per page
            if(fragments.size()<=position){
                fragments.add(AppListFragment.newInstance(position));
            }

            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Each page, new or restored, gets the whole appList together with its position, not
            // a slice.
            ((AppListFragment) item).setAppList(appList);
            return item;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
}
