/*
 * Lists local picture folders in a two-column grid for casting. After the view exists,
 * loadPictures checks storage read permission and then either shows a message or scans folders on
 * a background AsyncTask, binding the result to the grid. The result is kept in the static
 * pictureList, which is shared across instances. Each time the fragment starts, it also asks
 * DeviceManager to refresh.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.PictureScanner;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.adapter.PictureFolderAdapter;
import com.braderio.m9ikandian.core.DeviceManager;
import com.braderio.m9ikandian.entity.bean.UpnpRecyclerBean;

import java.util.ArrayList;

public class UpnpPictureFragment extends Fragment {

    private View view;
    private Context mContext;
    private PictureFolderAdapter pictureAdapter;
    private RecyclerView recyclerView;
    private TextView emptyText;

    /**
     * Replaced by each non-null scan; it stays empty until the first scan finishes.
     */
    public static ArrayList<UpnpRecyclerBean> pictureList = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_upnp_video_image_music, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        initView();
        // The lookups in initView must come before loading, because loadPictures uses emptyText
        // and recyclerView.
        loadPictures();
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_upup_video);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        emptyText = (TextView) view.findViewById(R.id.tv_npnp_nothing);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return to this page, not only on first creation.
        DeviceManager.getInstance().refresh();
    }

    /**
     * 加载本地图片
     */
    private void loadPictures() {

        // Only checks the grant and makes no request, so the grid stays empty until the permission
        // is given in system settings.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastHelper.getInstance().showShortMessage("权限不足，请到手机设置-权限管理-允许读写存储");
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("权限不足，请退出应用并到手机设置-权限管理-允许读写存储,");
        } else {
            new AsyncTask<Void, Void, ArrayList<UpnpRecyclerBean>>() {

                @Override
                protected ArrayList<UpnpRecyclerBean> doInBackground(Void... params) {
                    return PictureScanner.getPictureFolders(AppConfig.mContext);
                }

                @Override
                protected void onPostExecute(ArrayList<UpnpRecyclerBean> result) {
                    super.onPostExecute(result);
                    // A null result leaves the views unchanged and an empty list shows the
                    // no-pictures text; otherwise a new adapter replaces any earlier one.
                    if (result != null) {
                        pictureList = result;
                        if (pictureList != null && pictureList.size() != 0) {
                            pictureAdapter = new PictureFolderAdapter(getContext(), pictureList);
                            recyclerView.setAdapter(pictureAdapter);
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("空空如也~没有发现图片");
                        }
                    }
                }

            }.execute();
        }
    }

}
