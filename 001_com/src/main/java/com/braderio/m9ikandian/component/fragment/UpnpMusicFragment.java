/*
 * Lists local music folders for casting. Once the view exists, loadMusic checks storage read
 * permission. It then scans folders on a background AsyncTask and binds the result to a vertical
 * list, or shows a message when permission is missing or nothing was found. The scan result goes
 * into the static musicList, which is shared by all instances and outlives any one of them.
 * clearSelection and updateSelectAllState work on the per-path selected flags and each folder's
 * selectAll flag inside that list.
 */
package com.braderio.m9ikandian.component.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.MusicScanner;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.adapter.MusicFolderAdapter;
import com.braderio.m9ikandian.entity.bean.UpnpRecyclerBean;

import java.util.ArrayList;

public class UpnpMusicFragment extends Fragment {

    private View view;
    private Context mContext;
    private View contentView;
    private MusicFolderAdapter musicAdapter;
    private RecyclerView recyclerView;
    private TextView emptyText;

    /**
     * Replaced wholesale by each non-null scan, not merged; it starts as an empty list, so the
     * selection helpers never see null before the first scan.
     */
    public static ArrayList<UpnpRecyclerBean> musicList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout attributes are not resolved against a
        // container.
        view = inflater.inflate(R.layout.fragment_upnp_video_music, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        initView();
        // initView must run first, because loadMusic writes to emptyText and recyclerView, which
        // initView looks up.
        loadMusic();
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_upup_video_music);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        emptyText = (TextView) view.findViewById(R.id.tv_npnp_nothing);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 加载本地音乐
     */
    private void loadMusic() {

        // Only checks the grant and never requests it; without it the user gets a toast and the
        // on-screen message, and the list stays empty.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastHelper.getInstance().showShortMessage("权限不足，请到手机设置-权限管理-允许读写存储");
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("权限不足，请退出应用并到手机设置-权限管理-允许读写存储,");
        } else {

            new AsyncTask<Void, Void, ArrayList<UpnpRecyclerBean>>() {

                @Override
                protected ArrayList<UpnpRecyclerBean> doInBackground(Void... params) {
                    // Runs off the main thread and scans using the application context held in
                    // AppConfig.
                    return MusicScanner.getMusicFolders(AppConfig.mContext);
                }

                @Override
                protected void onPostExecute(ArrayList<UpnpRecyclerBean> result) {
                    super.onPostExecute(result);
                    // A null result leaves the previous list, adapter and message as they were; an
                    // empty one shows the nothing-found text instead.
                    if (result != null) {
                        musicList = result;
                        if (musicList != null && musicList.size() != 0) {
                            musicAdapter = new MusicFolderAdapter(getContext(), musicList);
                            recyclerView.setAdapter(musicAdapter);

                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("空空如也~没有发现音乐");
                        }
                    }
                }

            }.execute();
        }

    }

    /**
     * 更新全选状态
     */
    private void updateSelectAllState() {
        // For each folder, the loop stops at the first unselected path and marks the folder not
        // all-selected, so selectAll ends true only if every path is selected. Example: flags
        // [true, true, false] set it true, true, then false and break. A folder with no paths
        // keeps its old selectAll.
        if (null != musicList && musicList.size() > 0) {
            // 遍历所有子项，逻辑与操作，只要有一个未选中即为未全选
            for (int i = 0; i < musicList.size(); i++) {
                for (int j = 0; j < musicList.get(i).getPathList().size(); j++) {
                    if (!musicList.get(i).getPathList().get(j).selected) {
                        // 有一个未选中 即为未全选
                        musicList.get(i).selectAll = false;
                        break;
                    } else {
                        // 反之，全部选择
                        musicList.get(i).selectAll = true;
                    }
                }
            }
        }
    }

    /**
     * 取消选中状态
     */
    public void clearSelection() {
        // Resets both levels so no folder or path stays selected; it does nothing on an empty
        // list.
        if (null != musicList && musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                musicList.get(i).selectAll = false;
                for (int j = 0; j < musicList.get(i).getPathList().size(); j++) {
                    musicList.get(i).getPathList().get(j).selected = false;
                }
            }
        }
    }
}
