/*
 * Shows the home-page strip with the current play title and a watch-state label. When position is
 * 0, the strip's views are hidden and no listeners are attached. Otherwise, tapping the strip
 * opens a detail screen for AppConfig.playDetailUrl, and the cancel icon hides the whole strip.
 * setPlayState must be called before the view is created, because stateText is read only in
 * onCreateView.
 */
package com.braderio.m9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.component.activity.MovieDetailActivity;
import com.braderio.m9ikandian.component.activity.PlayLiveDetailActivity;

/**
 * Content：首页播放信息Fragment
 */
public class PlayingFragment extends Fragment {
    private static final String EXTRA_POSITION = "extra_position";

    private TextView playView;
    private ImageView cancelView;
    private int position;
    /**
     * Stays null until setPlayState runs; setText with null shows an empty label.
     */
    private String stateText;
    private boolean direct;

    /**
     * 获取PlayingFragment实例
     *
     * @param position 位置，为0时不显示播放信息
     * @return PlayingFragment实例
     */
    public static Fragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        PlayingFragment fragment = new PlayingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read in onCreateView, so each view recreation uses the arguments again.
        position = getArguments().getInt(EXTRA_POSITION);
        final View rootView = inflater.inflate(R.layout.fragment_playing, container, false);
        playView = (TextView) rootView.findViewById(R.id.tv_play);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_player_bg_playing_fr);
        layout.setBackgroundResource(R.mipmap.home_playing_bg);
        ((TextView) rootView.findViewById(R.id.tv_state_playing_fr)).setText(stateText);
        cancelView = (ImageView) rootView.findViewById(R.id.iv_mini_cancle);

        // INVISIBLE hides the views but keeps their space in the layout.
        if (position == 0) {
            playView.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.INVISIBLE);
            cancelView.setVisibility(View.INVISIBLE);
        } else {
            // The title is set only when AppConfig has a name; otherwise the layout text stays.
            if (AppConfig.playName != null) {
                playView.setText(AppConfig.playName);
            }
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GONE removes the whole strip from the layout until the view is created
                    // again.
                    rootView.setVisibility(View.GONE);
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty URL makes the tap do nothing.
                    if (!TextUtils.isEmpty(AppConfig.playDetailUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", AppConfig.playDetailUrl);
                        if (AppConfig.playDetailUrl.contains("selectchannel=zhibotai")) {//直播频道类型，跳转到直播详情
                            // Only the live-detail launch gets the show, from and showBigPlay
                            // extras; the movie detail gets just the url.
                            bundle.putBoolean("show", false);
                            bundle.putString("from", "homePlayDetailUrl");
                            bundle.putBoolean("showBigPlay", false);
                            ActivityUtils.startActivityWithBundle(getActivity(), PlayLiveDetailActivity.class, bundle, false);
                        } else {
                            ActivityUtils.startActivityWithBundle(getActivity(), MovieDetailActivity.class, bundle, false);
                        }
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Whether the strip was opened directly rather than by a pending play.
     */
    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void setPlayState(boolean isResume) {
        // true gives "继续观看" and false gives "正在观看"; the label updates only on the next
        // onCreateView.
        stateText = isResume ? "继续观看" : "正在观看";
    }
}
