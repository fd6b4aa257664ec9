/*
 * Shows three pages, pictures, video and music, in a pager with a tab strip above it. initView
 * finds the tabs and pager and marks the picture tab selected; loadData builds the pages and
 * attaches the adapter. A tab tap moves the pager. Every page change then comes back through
 * onPageSelected to restyle the tabs, so tab state follows the pager whether the page was swiped
 * or tapped.
 */
package com.braderio.m9ikandian.component.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.UpnpViewpager;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.adapter.FragmentListPagerAdapter;
import com.braderio.m9ikandian.component.base.BaseFragment;

import java.util.ArrayList;

/**
 * 手机UPnP界面
 */
public class FragmentUpnpPhone extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ArrayList<Fragment> pagerFragments;
    private FragmentListPagerAdapter pagerAdapter;
    private UpnpPictureFragment pictureFragment; //图片
    private UpnpMusicFragment musicFragment;     //音乐
    private UpnpVideoFragment videoFragment;     //视频
    private UpnpViewpager viewPager;
    private TextView picturesTab, videoTab, musicTab;
    private ControlSearchPop upnpMenu;
    private TitleBar titleBar;
    public static int selectedTab;
    private Context mContext;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_tv;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        mContext = getContext();
        upnpMenu = new ControlSearchPop(mContext);
        viewPager = (UpnpViewpager) rootView.findViewById(R.id.flt_upnp_content);
        musicTab = (TextView) rootView.findViewById(R.id.tv_upnp_music);
        videoTab = (TextView) rootView.findViewById(R.id.tv_upnp_video);
        picturesTab = (TextView) rootView.findViewById(R.id.tv_upnp_picture);

        musicTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        picturesTab.setOnClickListener(this);
        // Matches the pager's initial page 0; text sizes are not set until the first page change.
        picturesTab.setSelected(true);
    }

    @Override
    protected void loadData() {
        pagerFragments = new ArrayList<>();
        pictureFragment = new UpnpPictureFragment();
        musicFragment = new UpnpMusicFragment();
        videoFragment = new UpnpVideoFragment();
        // Insertion order fixes the indices picture 0, video 1, music 2, which onClick and
        // updateTabSelection both assume; reordering here means changing both.
        pagerFragments.add(pictureFragment);
        pagerFragments.add(videoFragment);
        pagerFragments.add(musicFragment);
        // Uses this fragment's child FragmentManager for the three pages.
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), pagerFragments);
        // viewPager is found in initView, so that must run before loadData.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps the other two pages retained from any position.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTabSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clears all three selections, then selects the tab for position at size 16 and sets the
     * others to 14. For example, position 2 selects music at 16, with pictures and video at 14;
     * any other position only reselects pictures and leaves the sizes unchanged.
     */
    private void updateTabSelection(int position) {
        picturesTab.setSelected(false);
        videoTab.setSelected(false);
        musicTab.setSelected(false);
        switch (position) {
            case 0:
                picturesTab.setSelected(true);
                picturesTab.setTextSize(16);
                musicTab.setTextSize(14);
                videoTab.setTextSize(14);
                break;
            case 1:
                videoTab.setSelected(true);
                picturesTab.setTextSize(14);
                musicTab.setTextSize(14);
                videoTab.setTextSize(16);
                break;
            case 2:
                musicTab.setSelected(true);
                picturesTab.setTextSize(14);
                musicTab.setTextSize(16);
                videoTab.setTextSize(14);
                break;
            default:
                picturesTab.setSelected(true);
                break;
        }
    }

    public TitleBar getTitleBar() {
        if (null != titleBar) {
            return titleBar;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Taps only move the pager; selection styling is applied afterwards by onPageSelected.
        switch (v.getId()) {
            case R.id.tv_upnp_picture:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_upnp_video:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_upnp_music:
                viewPager.setCurrentItem(2);
                break;
        }
    }
}
