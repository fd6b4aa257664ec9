/*
 * Home-page fragment with three recommendation tiles. initData sends one recommendation request.
 * onResponse takes the big and small video lists from it, and showHotPlay fills the tiles and,
 * with two or more big items, rotates the big tile on a Handler. D-pad centre or Enter on a tile
 * stores its item in currentBean. handleSelect plays it when a connection exists and otherwise
 * shows a QR code dialog.
 */
package com.braderio.t9ikandian.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.application.TvServiceApp;
import com.braderio.t9ikandian.net.RequestData;
import com.braderio.t9ikandian.net.RequestRegistry;
import com.braderio.t9ikandian.net.image.ImageLoader;
import com.braderio.t9ikandian.net.request.ApiRequest;
import com.braderio.t9ikandian.tv.common.JsonUtil;
import com.braderio.t9ikandian.tv.common.PlayManager;
import com.braderio.t9ikandian.tv.common.StatsReporter;
import com.braderio.t9ikandian.tv.component.dialog.QRCodeDialog;
import com.braderio.t9ikandian.tv.component.service.connection.ConnectionManager;
import com.braderio.t9ikandian.tv.entity.HotPlayInfo;
import com.braderio.t9ikandian.tv.network.packet.NewPlayPacket;
import com.braderio.t9ikandian.util.NetworkUtil;

import java.util.List;

public class MainFragment extends BaseFragment
        implements View.OnFocusChangeListener,View.OnKeyListener,Response.ErrorListener,Response.Listener{

    private TextView holdThreeName;
    private ImageView holdOneImage;
    private TextView holdVpName;
    private TextView holdVpRemark;
    private ImageView holdThreePlay;
    private ImageView holdTwoPlay;
    private ImageView holdOnePlay;
    private RelativeLayout holdOneLayout;
    private RelativeLayout holdTwoLayout;
    private RelativeLayout holdThreeLayout;

    private String TAG = "MainFragment";
    private TextView holdTwoName;
    private ImageView holdThreeImage;
    private ImageView holdTwoImage;
    /**
     * Index of the big item now on tile one. The carousel advances it and onKey reads it, so
     * selecting tile one picks the item on screen.
     */
    private int bigIndex = 0;
    /**
     * Created only when showHotPlay starts the carousel; null until then.
     */
    private Handler handler;
    private ApiRequest recommendRequest;
    /**
     * Items 0 and 1 feed tiles two and three; both lists come from the latest response.
     */
    private List<HotPlayInfo.ListBeanX.ListBean> smallImages;
    private List<HotPlayInfo.ListBeanX.ListBean> bigImages;
    /**
     * Item chosen by the last key press, kept so onActivityResult can play it later.
     */
    private HotPlayInfo.ListBeanX.ListBean currentBean;

    public static MainFragment newInstance(int position) {
        Bundle args = new Bundle();
        // The position goes into the arguments so it survives fragment recreation.
        args.putInt("position", position);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result where both request and result code are 258 plays the last selected item without
        // the stats report or the connection check.
        if(requestCode == 258 && resultCode == 258){
            handleSelect(true);
        }

    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Removing all pending callbacks stops the carousel before its views are destroyed;
            // otherwise the runnable would keep rescheduling itself.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    protected void initViews(View rootView) {
        holdTwoImage = (ImageView) rootView.findViewById(R.id.ib_hold_two_hold_fr);
        holdThreeImage = (ImageView) rootView.findViewById(R.id.ib_hold_three_hold_fr);
        holdOneImage = (ImageView) rootView.findViewById(R.id.ib_hold_one_hold_fr);
        holdTwoName = (TextView) rootView.findViewById(R.id.tv_hold_two_name);
        holdThreeName = (TextView) rootView.findViewById(R.id.tv_hold_three_name);
        holdVpName = (TextView) rootView.findViewById(R.id.tv_hold_vp_name);
        holdVpRemark = (TextView) rootView.findViewById(R.id.tv_hold_vp_remark);
        holdThreePlay = (ImageView) rootView.findViewById(R.id.iv_hold_three_hold_play);
        holdTwoPlay = (ImageView) rootView.findViewById(R.id.iv_hold_two_hold_play);
        holdOnePlay = (ImageView) rootView.findViewById(R.id.iv_hold_one_hold_play);
        holdOneLayout = (RelativeLayout) rootView.findViewById(R.id.rlt_hold_one);
        holdTwoLayout = (RelativeLayout) rootView.findViewById(R.id.rlt_hold_two);
        holdThreeLayout = (RelativeLayout) rootView.findViewById(R.id.rlt_hold_three);
        // The three tile layouts share this fragment as key and focus listener; the handlers tell
        // them apart by view id.
        holdOneLayout.setOnKeyListener(this);
        holdTwoLayout.setOnKeyListener(this);
        holdThreeLayout.setOnKeyListener(this);

        holdOneLayout.setOnFocusChangeListener(this);
        holdTwoLayout.setOnFocusChangeListener(this);
        holdThreeLayout.setOnFocusChangeListener(this);
    }

    @Override
    protected void initData() {
        requestRecommend();
    }

    /**
     * 请求推荐数据
     *
     * */
    private void requestRecommend() {
        RequestData requestData = new RequestData();
        requestData.method = 0;
        requestData.url = new StringBuffer("https://www.9ikandian.com/jitvui/action/tv/recommend.action");
        recommendRequest = new ApiRequest(requestData, this, this);
        // The request is added to RequestRegistry with its own hash code, and both response
        // callbacks act only when the request's tag equals that hash code.
        RequestRegistry.add(recommendRequest, recommendRequest.hashCode());
    }



    @Override
    public void onErrorResponse(VolleyError error) {
        // getTag is cast to Integer, so the tag must be a non-null Integer here. Errors are logged
        // only while the network is connected.
        if (recommendRequest.hashCode() == (Integer) recommendRequest.getTag()) {
            if (NetworkUtil.isConnected(getContext())) {
                Log.e(TAG, " http request errr msg " + error.toString());
            }
        }
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused tile shows its play icon and hides it when it loses focus; unlisted ids are
        // ignored.
        switch (v.getId()) {
            case R.id.rlt_hold_one:
                if (hasFocus) {
                    holdOnePlay.setVisibility(View.VISIBLE);
                } else {
                    holdOnePlay.setVisibility(View.GONE);
                }
                break;
            case R.id.rlt_hold_two:
                if (hasFocus) {
                    holdTwoPlay.setVisibility(View.VISIBLE);
                } else {
                    holdTwoPlay.setVisibility(View.GONE);
                }
                break;
            case R.id.rlt_hold_three:
                if (hasFocus) {
                    holdThreePlay.setVisibility(View.VISIBLE);
                } else {
                    holdThreePlay.setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press triggers a single selection. Key-up and other
        // keys fall through to false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    switch (v.getId()) {
                        case R.id.rlt_hold_one:
                            // Enter on a tile whose data is missing still returns true, consuming
                            // the key with no action. For example, tile three does nothing when
                            // there is only one small item.
                            if (bigImages == null || bigImages.isEmpty())
                                return true;
                            if (bigImages.get(bigIndex) == null)
                                return true;
                            currentBean = bigImages.get(bigIndex);
                            handleSelect(false);
                            return true;
                        case R.id.rlt_hold_two:
                            if (smallImages == null || smallImages.isEmpty())
                                return true;
                            if (smallImages.get(0) == null)
                                return true;
                            currentBean = smallImages.get(0);
                            handleSelect(false);
                            return true;
                        case R.id.rlt_hold_three:
                            if (smallImages == null || smallImages.size() < 2)
                                return true;
                            if (smallImages.get(1) == null)
                                return true;
                            currentBean = smallImages.get(1);
                            handleSelect(false);
                            return true;
                    }
                    // Reached only for a view id not listed above, leaving the key unconsumed.
                    break;
            }
        }
        return false;
    }

    /**
     * When isConnected is true, both the stats report and the connection check are skipped.
     * Otherwise the item name, the connection state (1 or 0) and the label lanmu are reported;
     * joining with an empty string turns a null name into the text null.
     */
    private void handleSelect(boolean isConnected) {
        if (isConnected) {
            playBean(currentBean);
        } else {
            StatsReporter.report(currentBean.getResourceName()+"",getConnectState(),"lanmu");
            if (getConnectState() == 1) {
                playBean(currentBean);
            } else {
                QRCodeDialog qrCodeDialog = new QRCodeDialog();
                qrCodeDialog.show(getActivity().getSupportFragmentManager(),"");
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        if (response != null) {
            if (recommendRequest.hashCode() == (Integer) recommendRequest.getTag()) {
                // The response is cast to String and parsed into HotPlayInfo; a null parse result
                // is ignored.
                HotPlayInfo hotPlayInfo = JsonUtil.fromJson((String) response,HotPlayInfo.class);
                if (hotPlayInfo != null) {
                    List<HotPlayInfo.ListBeanX> listBeanXList = hotPlayInfo.getList();
                    if (listBeanXList != null) {
                        for (int i = 0; i < listBeanXList.size(); i ++) {
                            // Groups are matched by type. If several share a type, the last one
                            // wins; groups of other types are skipped.
                            if (listBeanXList.get(i).getType().equals("bigHorizonVideo")) {
                                bigImages = listBeanXList.get(i).getList();
                                Log.e(TAG,"bigImageResouce = " + bigImages.size());
                            }else if (listBeanXList.get(i).getType().equals("smallHorizonVideo")) {
                                smallImages = listBeanXList.get(i).getList();
                                Log.e(TAG,"smallImageResouce = " + smallImages.size());
                            }
                        }
                        // Called even when a list is missing; showHotPlay then returns without
                        // touching the views.
                        showHotPlay();
                    }
                }
            }
        }
    }

    private void showHotPlay() {
        // Needs at least one big and two small items, which are the indices read below, plus a
        // non-null application context.
        if (isDataIncomplete() || TvServiceApp.appContext == null) {
            return;
        }
        //加载图片
        ImageLoader.load(TvServiceApp.appContext, smallImages.get(0).getImg(), holdTwoImage, 6);
        ImageLoader.load(TvServiceApp.appContext,smallImages.get(1).getImg(),holdThreeImage,6);
        ImageLoader.load(TvServiceApp.appContext,bigImages.get(0).getImg(),holdOneImage,6);

        //视频名称
        holdTwoName.setText(smallImages.get(0).getResourceName());
        holdThreeName.setText(smallImages.get(1).getResourceName());
        holdVpName.setText(bigImages.get(0).getResourceName());
        holdVpRemark.setText(bigImages.get(0).getRemark());

        //轮播图轮播
        if (bigImages.size() >= 2) {
            // The carousel runs only with two or more big items: the first switch comes after 3 s,
            // then one every 5 s. With three items, tile one shows item 0, then 1 at 3 s, 2 at 8 s
            // and 0 again at 13 s.
            handler = new Handler();
            Runnable update = new Runnable() {
                public void run() {

                    int index = nextBigIndex();
                    ImageLoader.update(TvServiceApp.appContext,bigImages.get(index).getImg(),holdOneImage);
                    holdVpName.setText(bigImages.get(index).getResourceName());
                    holdVpRemark.setText(bigImages.get(index).getRemark());
                    // The runnable reposts itself, so the loop continues until onDestroyView
                    // clears the handler's callbacks.
                    handler.postDelayed(this, 5000);// 5秒后再次执行本线程
                }
            };
            handler.postDelayed(update, 3000); // 3秒后执行update
        }
    }

    private boolean isDataIncomplete() {
        return bigImages == null
                || bigImages.isEmpty()
                || smallImages == null
                || smallImages.size() < 2;
    }

    private int nextBigIndex() {
        // Wraps to 0 after the last index: with size 3, the sequence from 0 is 1, 2, 0, 1.
        if(bigIndex < bigImages.size()-1){
            bigIndex++;
        } else {
            bigIndex = 0;
        }
        return bigIndex;
    }

    private void playBean(HotPlayInfo.ListBeanX.ListBean bean) {
        NewPlayPacket packet = new NewPlayPacket();
        // Only the first play resource is used, so the item must have at least one. Most packet
        // fields are copied from it, while app size is fixed at 1.
        HotPlayInfo.ListBeanX.ListBean.PlayResourcesBean playResourcesBean = bean.getPlayResources().get(0);
        packet.setAppId(playResourcesBean.getAppId());
        packet.setAppName(playResourcesBean.getAppName());
        packet.setAppSize(1);
        packet.setDownloadUrl(playResourcesBean.getDownloadUrl());
        packet.setId(playResourcesBean.getId());
        packet.setLastIndex(playResourcesBean.getLastIndex());
        packet.setPackageName(playResourcesBean.getPackageName());
        packet.setPlayType(playResourcesBean.getPlayType());
        packet.setUrl(playResourcesBean.getUrl());
        packet.setVersionCode(playResourcesBean.getVersionCode());
        packet.setVideoNum(playResourcesBean.getVideoNum());
        packet.setVersionName(playResourcesBean.getVersionName());
        packet.setVideoId(playResourcesBean.getVideoId());
        packet.setPlayName(playResourcesBean.getPlayName());
        packet.setVideoType(playResourcesBean.getVideoType());
        PlayManager.getInstance().play(getContext(), packet);
    }

    private int getConnectState() {
        // 1 when at least one connection exists, else 0; the same value goes into the stats
        // report.
        return ConnectionManager.getInstance().getConnectionCount()>0?1:0;
    }
}
