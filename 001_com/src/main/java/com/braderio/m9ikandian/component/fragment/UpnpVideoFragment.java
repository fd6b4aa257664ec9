/*
 * Lists local video folders in a two-column grid and starts playback of a tapped item. loadVideos
 * checks storage read permission, scans folders on a background AsyncTask, stores them in the
 * static videoList and wires each adapter click to playVideo. playVideo uses the path list of the
 * first folder in videoList as the playlist. When a connection is up it hands that list to
 * UpnpPlayer; otherwise it flags the launch as native. In both cases it opens
 * UpnpShowMusicActivity with the list and the start position.
 */
package com.braderio.m9ikandian.component.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.VideoUtils;
import com.braderio.m9ikandian.component.activity.universal.UpnpShowMusicActivity;
import com.braderio.m9ikandian.component.adapter.VideoListAdapter2;
import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.m9ikandian.entity.bean.UpnpRecyclerBean;

import java.util.ArrayList;

public class UpnpVideoFragment extends Fragment {

    private RecyclerView recyclerView;

    private View view;
    private VideoListAdapter2 videoAdapter;
    private Context mContext;
    private TextView emptyText;

    public static ArrayList<UpnpRecyclerBean> videoList = new ArrayList<>();

    /**
     * Holds the playlist last built by playVideo and is replaced on each call.
     */
    private ArrayList<IconifiedText> selectedItems = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_upnp_video_music, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        initView();
        // initView must run first, since loadVideos writes to the views it looks up.
        loadVideos();
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_upup_video_music);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        emptyText = (TextView) view.findViewById(R.id.tv_npnp_nothing);
    }

    /**
     * 加载本地视频
     */
    private void loadVideos() {


        // Only checks the grant and makes no request; without it the grid stays empty and only the
        // message is shown.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastHelper.getInstance().showShortMessage("权限不足，请到手机设置-权限管理-允许读写存储");
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("权限不足，请退出应用并到手机设置-权限管理-允许读写存储,");
        } else {

            new AsyncTask<Void, Void, ArrayList<UpnpRecyclerBean>>() {

                @Override
                protected ArrayList<UpnpRecyclerBean> doInBackground(Void... params) {
                    return VideoUtils.getVideoFolders(AppConfig.mContext);
                }

                @Override
                protected void onPostExecute(ArrayList<UpnpRecyclerBean> result) {
                    super.onPostExecute(result);
                    // A null result leaves the previous state; an empty result shows the no-videos
                    // text and sets no click listener.
                    if (result != null) {
                        videoList = result;
                        if (videoList != null && videoList.size() != 0) {
                            videoAdapter = new VideoListAdapter2(getContext(), videoList);
                            recyclerView.setAdapter(videoAdapter);
                            emptyText.setVisibility(View.GONE);
                            // Each new adapter gets its own listener, and the clicked position
                            // goes straight to playVideo.
                            videoAdapter.setOnItemClickListener(new VideoListAdapter2.VideoItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    playVideo(position);
                                }
                            });
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("空空如也~没有发现视频");
                        }
                    }


                }

            }.execute();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void playVideo(int position) {

        // Guards the get(0) below against an empty or missing scan result.
        if (videoList == null || videoList.size() == 0) {
            ToastHelper.getInstance().showShortMessage("请先选择项目再投屏");
            return;

        }
        // The playlist is always the first folder's paths, and position is passed on as the start
        // index into it. Example: tapping position 2 starts at that list's third item.
        selectedItems = videoList.get(0).getPathList();

        if (selectedItems.size() == 0) {
            ToastHelper.getInstance().showShortMessage("请先选择项目再投屏");
            return;
        }

        Intent intent = new Intent(mContext, UpnpShowMusicActivity.class);

        // When not connected, only the extra native=true is added and UpnpPlayer is untouched.
        // When connected, UpnpPlayer gets the list and start index and starts before the activity
        // opens.
        if (!ConnectionManager.getInstance().isConnected()) {
            intent.putExtra("native", true);
        } else {
            //设置UPNP播放列表
            UpnpPlayer.getInstance().setPlayList(selectedItems, position);
            UpnpPlayer.getInstance().start();
        }
        // Set before startActivity, so the shared static flag is already false when the activity
        // starts.
        UpnpShowMusicActivity.isMusicMode = false;
        // The extras carry the playlist and the start index under the keys list and
        // currentPosition.
        intent.putExtra("list", selectedItems);
        intent.putExtra("currentPosition", position);
        mContext.startActivity(intent);

    }
}
