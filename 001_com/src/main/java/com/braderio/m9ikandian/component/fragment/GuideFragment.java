/*
 * One page of a guide pager that shows a single image and, on the last page, a start button.
 * newInstance stores the image resource and the last-page flag as arguments, and initArguments
 * reads them back, so instances need to come from newInstance. Tapping start asks the host
 * GuideActivity to launch the main activity, finishes the host and saves guide version 1.
 */
package com.braderio.m9ikandian.component.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.component.activity.GuideActivity;
import com.braderio.m9ikandian.component.base.BaseFragment;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    private static final String EXTRA_IMAGE = "extra_img";
    private static final String EXTRA_IS_LAST = "extra_is_last";

    private int imageResId;
    private boolean isLastPage;
    private ImageView imageView;

    public static GuideFragment newInstance(int img, boolean isLast) {
        Bundle bundle = new Bundle();
        GuideFragment fragment = new GuideFragment();
        bundle.putInt(EXTRA_IMAGE, img);
        bundle.putBoolean(EXTRA_IS_LAST, isLast);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_guide;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        imageResId = bundle.getInt(EXTRA_IMAGE);
        isLastPage = bundle.getBoolean(EXTRA_IS_LAST);
    }

    @Override
    protected void initView() {
        imageView = (ImageView) findView(R.id.iv_guide_fr);
        TextView tv = (TextView) findView(R.id.tv_start_guide_fr);
        // Only the last page shows the start button; the listener is attached either way.
        if (isLastPage) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
        tv.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        imageView.setImageResource(imageResId);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // hostActivity is cast to GuideActivity, so this page must be hosted by one.
        switch (v.getId()) {
            case R.id.tv_start_guide_fr:
                ((GuideActivity) hostActivity).launchMainActivity();
                hostActivity.finish();
                AppPrefs.setGuideVersion(hostActivity, 1);
                break;
        }
    }
}
