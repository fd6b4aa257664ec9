/*
 * Shows every stored capture full screen in a swipeable pager, one ScreenCaptureDetailFragment per
 * path from ImageStore, opening at the index passed as EXTRA_IMAGE when present.
 */
package com.braderio.m9ikandian.component.activity.capture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.util.ImageStore;

import java.util.ArrayList;

public class ScreenCaptureDetailActivity extends FragmentActivity {

    public static final String EXTRA_IMAGE = "extra_image";
    private ViewPager pager;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_capture_detail_pager);

        adapter = new DetailPagerAdapter(getSupportFragmentManager(), ImageStore.getImagePaths());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        pager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
        // Keeps two pages on each side alive, so neighbouring fragments have already started
        // loading their images before they are swiped to.
        pager.setOffscreenPageLimit(2);

        // -1 is the default when the extra is absent, and the pager then stays on the first page.
        int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        if (extraCurrentItem != -1) {
            pager.setCurrentItem(extraCurrentItem);
        }

    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> imagePaths;

        /**
         * Keeps a reference to the given list; getItem pairs each path with its index, which the
         * fragment later reports back when tapped.
         */
        public DetailPagerAdapter(FragmentManager fm, ArrayList<String> imagePaths) {
            super(fm);
            this.imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ScreenCaptureDetailFragment.newInstance(imagePaths.get(position), position);
        }
    }

    private DetailPagerAdapter adapter;


}
