/*
 * Drives screen capture from a connected device and shows the saved captures in a pager with share
 * buttons. onClick checks the device address, storage permission and box id, then starts
 * CaptureTask, which fetches the capture over HTTP, stores it through ImageStore and, back on the
 * UI thread, asks for a pager rebuild. All pager and button changes go through mHandler: codes 0
 * and 1 rebuild CapturePagerAdapter from ImageStore's paths, 2 shows a single disconnected page,
 * and each new adapter itself posts 3 or 4 to disable or enable sharing. EventBus events and
 * onActivityResult feed the same handler.
 */
package com.braderio.m9ikandian.component.activity.capture;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.AppStatusPacket;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.dialog.LowVersionUpdateDialog;
import com.braderio.m9ikandian.util.DateFormatUtil;
import com.braderio.m9ikandian.util.EventBus;
import com.braderio.m9ikandian.util.EventListener;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.util.ImageStore;
import com.braderio.m9ikandian.network.discovery.HttpUtil;
import com.braderio.m9ikandian.resid.ShareCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScreenCaptureActivity extends FragmentActivity implements EventListener {
    /**
     * Message codes for mHandler; codes 3, 4 and 5 are used as plain numbers in the handler and
     * callers.
     */
    private static final int NO_CAPTURE_NUM = 0;
    private static final int HAS_CAPTURE_NUM = 1;
    private static final int DISCONNECTED = 2;
    private String tag = "ScreenCaptureActivity";
    private ViewPager pager;
    private Handler mHandler;
    private CapturePagerAdapter adapter;
    /**
     * True from onPreExecute until onCaptureDone, so onClick ignores taps while a capture is
     * running.
     */
    private volatile boolean capturing = false;
    private ImageView sinaIcon;
    private ImageView wechatCircleIcon;
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private Button galleryButton;
    private ImageView shareIcon;
    private View tipsView;
    private ShareAction shareAction;
    private View captureTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_capture_pager);
        // Built once; share() later attaches the current image and shareTo picks the platform
        // before each share.
        shareAction = new ShareAction(this).withTitle(getString(R.string.screen_share))
                .withText(getString(R.string.screen_share)).setCallback(new ShareCallback(this));

        sinaIcon = ((ImageView) findViewById(R.id.icon_sina));
        wechatCircleIcon = ((ImageView) findViewById(R.id.icon_wechat_circle));
        wechatIcon = ((ImageView) findViewById(R.id.icon_wechat));
        qqIcon = (ImageView) findViewById(R.id.icon_qq);
        galleryButton = (Button) findViewById(R.id.gallery);
        shareIcon = (ImageView) findViewById(R.id.icon_share);
        tipsView = findViewById(R.id.tips);
        captureTips = findViewById(R.id.capture_tips);

        // Registered here and removed in onDestroy, so update() receives events only while this
        // activity exists.
        EventBus.getInstance().addListener(this);
        pager = (ViewPager) findViewById(R.id.pager);

        // Created with the no-argument constructor in onCreate, so it is bound to the main thread
        // and every message below, including those sent from EventBus updates and the capture
        // task, is handled on the UI thread. It must exist before any CapturePagerAdapter is
        // built, because the adapter constructor posts through it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case NO_CAPTURE_NUM:
                        // Rebuilds the adapter from the stored paths; its constructor posts 3 or
                        // 4, which is handled after this case and updates the buttons.
                        adapter = new CapturePagerAdapter(getSupportFragmentManager(), ImageStore.getImagePaths());
                        pager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(0);
                        break;
                    case HAS_CAPTURE_NUM:
                        adapter = new CapturePagerAdapter(getSupportFragmentManager(), ImageStore.getImagePaths());
                        pager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // msg.obj carries the page index to show, e.g. 2 from a tapped detail page
                        // jumps to the third capture.
                        if (msg.obj != null) {
                            pager.setCurrentItem((Integer) msg.obj);
                        } else {
                            pager.setCurrentItem(0);
                        }
                        break;
                    case DISCONNECTED:
                        // A one-item list whose only entry is the marker string "disconnected";
                        // the adapter recognizes it and posts 3.
                        ArrayList<String> tmpArrayList = new ArrayList<>();
                        tmpArrayList.add("disconnected");
                        adapter = new CapturePagerAdapter(getSupportFragmentManager(),tmpArrayList);
                        pager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(0);
                        break;
                    // No captures or no connection: share icons are disabled and the tips view
                    // shown, while the gallery button stays usable.
                    case 3:
                        sinaIcon.setEnabled(false);
                        wechatCircleIcon.setEnabled(false);
                        wechatIcon.setEnabled(false);
                        qqIcon.setEnabled(false);
                        galleryButton.setEnabled(true);
                        shareIcon.setEnabled(false);
                        tipsView.setVisibility(View.VISIBLE);
                        galleryButton.setVisibility(View.VISIBLE);
                        break;
                    // At least one capture: tips hidden and every share icon enabled.
                    case 4:
                        tipsView.setVisibility(View.INVISIBLE);
                        galleryButton.setVisibility(View.VISIBLE);
                        sinaIcon.setEnabled(true);
                        wechatCircleIcon.setEnabled(true);
                        wechatIcon.setEnabled(true);
                        qqIcon.setEnabled(true);
                        galleryButton.setEnabled(true);
                        shareIcon.setEnabled(true);
                        break;
                    // Shown when the current device's box id is not 1; both the button and
                    // cancelling just dismiss the dialog.
                    case 5:
                        LowVersionUpdateDialog.Builder builder = new LowVersionUpdateDialog.Builder(ScreenCaptureActivity.this);
                        builder.setTitle("提示").setMessage1("亲~目前只支持在小米盒子上进行截屏，以后我们会改进适配其他机型哦~").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()  {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        };
        // Starts with an empty list, which the adapter turns into a single blank page plus message
        // 3, so sharing stays disabled until a rebuild brings in captures.
        adapter = new CapturePagerAdapter(getSupportFragmentManager(), new ArrayList<String>());
        pager.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
        // hasNew is set after a successful capture and cleared in startGallery; it decides whether
        // the new-capture badge shows.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("hasNew", false)) {
            captureTips.setVisibility(View.VISIBLE);
        } else {
            captureTips.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Feeds the pager one ScreenCaptureFragment per path, passing position and total so each page
     * knows where it sits.
     */
    private class CapturePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> getImagePaths() {
            return imagePaths;
        }

        ArrayList<String> imagePaths;

        /**
         * Keeps the passed list and may add to it: an empty list gets a single "" entry so the
         * pager always has one page. Posting 3 or 4 here keeps the share buttons in step with
         * every adapter swap; e.g. an empty list becomes [""] and posts 3, while a list of two
         * image paths posts 4.
         */
        public CapturePagerAdapter(FragmentManager fm, ArrayList<String> imagePaths) {
            super(fm);
            this.imagePaths = imagePaths;
            Message msg = mHandler.obtainMessage();
            if (imagePaths.isEmpty()) {
                imagePaths.add("");
                msg.what = 3;
            } else if (imagePaths.get(0).equals("disconnected")) {
                msg.what = 3;
            } else {
                msg.what = 4;
            }
            msg.sendToTarget();
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ScreenCaptureFragment.newInstance(imagePaths.get(position), position, imagePaths.size());
        }
    }

    /**
     * Clears the badge flag and hides the badge before opening the grid, passing the current page
     * as lastItemVisible.
     */
    public void startGallery(View view) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("hasNew", false);
        editor.apply();
        captureTips.setVisibility(View.INVISIBLE);

        Intent intent = new Intent(this, ScreenCaptureGridActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("lastItemVisible",pager.getCurrentItem());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void connected(View v) {
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Shares only when read permission is granted and loadBitmap returns the current image's
     * bitmap at once; the callback is empty, so a bitmap that arrives later does not trigger a
     * share.
     */
    public void share(View view) {
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(AppConfig.mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

        int id = view.getId();
        // With no captures, the current entry is the "" placeholder added by CapturePagerAdapter.
        String imagePath = adapter.getImagePaths().get(pager.getCurrentItem());
        Bitmap bitmap = ImageLoader.getInstance(this).loadBitmap(imagePath, new ImageLoader.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap result) {

            }
        }, 1);

        if (bitmap != null) {

            shareAction.withMedia(new UMImage(this, bitmap));
            // The tapped icon's id selects the platform; any other id leaves the media attached
            // without sharing.
            switch (id) {
                case R.id.icon_sina:
                    shareTo(SHARE_MEDIA.SINA);
                    break;
                case R.id.icon_wechat:
                    shareTo(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.icon_wechat_circle:
                    shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.icon_qq:
                    shareTo(SHARE_MEDIA.QQ);
                    break;
                default:
                    break;
            }
        }
        } else {
            ToastHelper.showShortToast(AppConfig.mContext, getString(R.string.please_oepn_read_permission));
        }

    }

    /**
     * Sets the platform matching share_media, then sends the share with the media that share()
     * attached.
     */
    private void shareTo(SHARE_MEDIA share_media) {
        switch (share_media) {
            case WEIXIN:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case WEIXIN_CIRCLE:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case QQ:
                shareAction.setPlatform(SHARE_MEDIA.QQ);
                break;
            case SINA:
                shareAction.setPlatform(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
        shareAction.share();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 rebuilds the pager from the stored paths and shows the first page.
        if (requestCode == 100) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = 0;
            msg.sendToTarget();
        }
    }

    /**
     * An empty device IP switches to the disconnected page. Otherwise permission is checked first,
     * then the box id, and only when no capture is running is the button relabelled, disabled and
     * handed to CaptureTask, which restores it when done.
     */
    public void onClick(View v) {
        if (TextUtils.isEmpty(SearchDeviceManagerAll.currentDevice.getIp())) {
            Message msg = mHandler.obtainMessage();
            msg.what = DISCONNECTED;
            msg.sendToTarget();
        } else {
            if ((android.support.v4.content.ContextCompat.checkSelfPermission(AppConfig.mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                if (SearchDeviceManagerAll.currentDevice.getBoxId() != 1) {
                    mHandler.sendEmptyMessage(5);
                    return;
                }
                if (!capturing) {
                    ((TextView) v).setText("截 屏 中");
                    v.setEnabled(false);
                    CaptureTask task = new CaptureTask();
                    task.execute(new View[]{v});
                }
            } else {
                ToastHelper.showShortToast(AppConfig.mContext, getString(R.string.please_oepn_read_permission));
            }

        }
    }

    /**
     * Runs captureScreen off the UI thread and hands its URL, or null on failure, to onCaptureDone
     * on the UI thread; the button passed to execute is kept so it can be restored afterwards.
     */
    class CaptureTask extends AsyncTask<Object,Object ,String> {
        View button;
        @Override
        protected String doInBackground(Object[] params) {
            return captureScreen((View[]) params);
        }

        @Override
        protected void onPostExecute(String s) {
            onCaptureDone(s);
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs inside execute() on the UI thread, so the flag is already set before onClick
            // returns.
            capturing = true;
        }

        protected String captureScreen(View... param) {
            button = param[0];
            String url = null;
            try {
                // The device is asked to capture over HTTP on port 6095; the data.url field of its
                // JSON reply is then fetched as the image bytes.
                String cmdUrl = String.format("http://%s:6095/controller?action=capturescreen", SearchDeviceManagerAll.currentDevice.getIp());
                byte[] data = HttpUtil.post(cmdUrl,null);
                JSONObject obj = new JSONObject(new String(data));
                url = obj.getJSONObject("data").getString("url");
                byte[] imageData = HttpUtil.get(url);
                // The title is built from the current time in the pattern IMG_yyyyMMdd_HHmmss and
                // passed to ImageStore as the new image's name.
                String title = DateFormatUtil.formatTime("'IMG'_yyyyMMdd_HHmmss", System.currentTimeMillis());
                ImageStore.prepareStorage();
                ImageStore.prepareFile(title);
                ImageStore.insertImage(getContentResolver(), title, System.currentTimeMillis(), null, 0, imageData, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }
            return url;
        }

        /**
         * Runs whether or not the capture succeeded. A null result means it failed, so the toast,
         * the tips badge and the "hasNew" flag are only set when result is not null.
         */
        protected void onCaptureDone(String result) {
            super.onPostExecute(result);
            capturing = false;
            Message msg = mHandler.obtainMessage();
            // Posts code 0 whether or not the capture worked, so the pager is rebuilt from the
            // stored paths and returns to the first page.
            msg.what = 0;
            msg.sendToTarget();
            button.setEnabled(true);
            ((TextView) (button)).setText("截 屏");
            // An AppStatusPacket goes out through ConnectionManager after every attempt.
            ConnectionManager.getInstance().sendMessage(new AppStatusPacket());
            if (result != null) {
                captureTips.setVisibility(View.VISIBLE);
                ToastHelper.showShortToast(AppConfig.mContext, "截屏成功");
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ScreenCaptureActivity.this).edit();
                editor.putBoolean("hasNew", true);
                editor.apply();
            }
        }
    }

    /**
     * Integer events are page indexes, such as a tapped detail page's position;
     * "screen_capture_refresh" rebuilds at page 0. Both post HAS_CAPTURE_NUM, and any other data
     * is ignored.
     */
    @Override
    public void update(EventBus observable, Object data) {
        if (data instanceof Integer) {
            System.err.println("update" + data);
            Message msg = mHandler.obtainMessage();
            msg.what = HAS_CAPTURE_NUM;
            msg.obj = data;
            msg.sendToTarget();
        } else if (data instanceof String) {
            if (data.equals("screen_capture_refresh")) {
                System.err.println("update" + data);
                Message msg = mHandler.obtainMessage();
                msg.what = HAS_CAPTURE_NUM;
                msg.obj = 0;
                msg.sendToTarget();
            }
        }
    }
}
