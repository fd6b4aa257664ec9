/*
 * Runs a three-page swipeable intro whose full-screen backgrounds cross-fade as the user swipes.
 * The constructor fixes the page image ids, initView stacks three background ImageViews with only
 * the first visible, and a ViewPager listener raises the opacity of the next background in step
 * with the swipe offset. GuidePagerAdapter makes one GuideFragment per image id and marks the last
 * one. The tab info string received in the intent is passed on unchanged when launchMainActivity
 * opens MainActivity.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    /**
     * Tab data received under "extra_tabinfos"; it is kept only so launchMainActivity can forward
     * it to MainActivity under the same key.
     */
    private String tabInfos;

    /**
     * Filled in the constructor, so the adapter's page count is already 3 before any view exists;
     * the order of the adds sets the page order.
     */
    private List<Integer> guideImageResIds = new ArrayList<>();
    /**
     * Background views indexed by page position; the scroll listener reads them at position + 1.
     */
    private List<ImageView> guideImageViews = new ArrayList<>();

    public GuideActivity() {
        guideImageResIds.add(R.mipmap.guide_small_1);
        guideImageResIds.add(R.mipmap.guide_small_2);
        guideImageResIds.add(R.mipmap.guide_small_3);
    }

    public void launchMainActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_tabinfos", tabInfos);
        ActivityUtils.startActivityWithBundle(this, MainActivity.class, bundle, true);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void handleIntent(Intent intent) {

        tabInfos = intent.getStringExtra("extra_tabinfos");
    }

    private void setImageAlpha(ImageView imageView, int alpha) {
        // ImageView.setImageAlpha exists from API 16 (Jelly Bean); older releases fall back to
        // setAlpha(int), and both take a 0-255 value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setImageAlpha(alpha);
        } else {
            imageView.setAlpha(alpha);
        }
    }

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        ImageView guideBg1 = (ImageView) findView(R.id.iv_guide_bg1_guide_ac);
        ImageView guideBg2 = (ImageView) findView(R.id.iv_guide_bg2_guide_ac);
        ImageView guideBg3 = (ImageView) findView(R.id.iv_guide_bg3_guide_ac);

        guideImageViews.add(guideBg1);
        guideImageViews.add(guideBg2);
        guideImageViews.add(guideBg3);

        // Index 0 stays opaque so the first page shows its background; the others start fully
        // transparent and are faded in only by scrolling.
        for (int i = 0; i < guideImageViews.size(); i++) {
            if (i != 0) {
                setImageAlpha(guideImageViews.get(i), 0);
            }
        }

        ViewPager viewPager = (ViewPager) findView(R.id.vp_guide_ac);
        viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(LOG_TAG, "position: " + position + "\npositionOffset: " + positionOffset);
                // fade in the background of the next page while scrolling
                int nextPosition = position + 1;
                // On the last page position + 1 equals the list size, so this check keeps get() in
                // range.
                if (nextPosition < guideImageViews.size()) {
                    // Example: position 0 with offset 0.5 gives alpha (int)(127.5) = 127 on
                    // background 1, which reaches 255 as the swipe completes.
                    setImageAlpha(guideImageViews.get(nextPosition), (int) (255 * positionOffset));
                }

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initContentData() {

    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is true only for the final page, position 2 of 3.
            return GuideFragment.newInstance(guideImageResIds.get(position),
                    position == guideImageResIds.size() - 1);
        }

        @Override
        public int getCount() {
            return guideImageResIds.size();
        }
    }
}
