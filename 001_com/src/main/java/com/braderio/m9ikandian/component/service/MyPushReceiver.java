/*
 * Handles broadcasts from the push SDK: payload broadcasts are parsed as JSON and routed by their
 * type field, and client-id broadcasts bind the device id as the push alias. System, manual and
 * feedback pushes become custom notifications whose image is downloaded on a worker thread and
 * which are then posted through the handler. A cleanCookies push logs the user out by clearing the
 * stored token and WebView cookies, broadcasting the change and showing a logout dialog. The tap
 * target of a notification depends on its type, its URL or resource type, and whether a navigator
 * exists. The HttpCallback2 methods only log.
 */
package com.braderio.m9ikandian.component.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RemoteViews;

import com.cantv.remote.assistant.android.R;
import com.igexin.sdk.PushManager;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.PlayStationPacket;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.activity.LoginActivity;
import com.braderio.m9ikandian.component.activity.MovieDetailActivity;
import com.braderio.m9ikandian.component.activity.NextUrlActivity;
import com.braderio.m9ikandian.component.activity.PlayLiveDetailActivity;
import com.braderio.m9ikandian.component.activity.PushMessageActivity;
import com.braderio.m9ikandian.component.activity.SplashActivity;
import com.braderio.m9ikandian.component.dialog.LoginOutDialog;
import com.braderio.m9ikandian.component.fragment.FragmentMy;
import com.qihoo360.videosdk.format.DrawableUtils;
import com.braderio.m9ikandian.entity.FilmNotificationModel;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver implements HttpCallback2 {
    private final String LOG_TAG = "MyPushReceiver";
    /**
     * The application context is used for resources, broadcasts and notifications rather than the
     * short-lived context passed to onReceive.
     */
    private Context mContext = M9iApp.getInstance();
    private int notificationId;
    /**
     * Bound to the looper of the thread that constructs the receiver; showNotification uses it to
     * post the notification after the slow image work done on a worker thread.
     */
    private Handler mHandler = new Handler();
    public final static String TYPE_FEEDBACK = "feedback";
    public final static String TYPE_SYSTEM = "system";
    public final static String TYPE_MANUAL = "manual";
    public final static String TYPE_CLEAN_COOKIES = "cleanCookies";
    public static final String EXTRA_PUSH_TYPE = "extra_push_type";

    /**
     * Ids already used by this receiver object, so a new random id never repeats one of them; it
     * starts empty for each instance.
     */
    private List<Integer> notificationIds = new ArrayList<>();
    /**
     * Static log of every payload that parsed as JSON, one per line; it only grows here.
     */
    public static StringBuilder pushLog = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.d(LOG_TAG, " onReceive() action=" + bundle.getInt("action"));
        // A missing action extra reads as 0 and falls through to default, doing nothing.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Bytes are decoded with the platform default charset.
                    String data = new String(payload);

                    Logger.d(LOG_TAG, "receiver payload : " + data);
                    try {
                        JSONObject jSONObject = new JSONObject(data);
                        String type = jSONObject.optString("type");
                        // The payload is logged only after dispatchPush returns, so an exception
                        // in dispatch skips the log entry, and a JSON error skips both dispatch
                        // and logging.
                        dispatchPush(data, type);
                        pushLog.append(data);
                        pushLog.append("\n");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Logger.log("cid == " + cid);
                // The alias is PhoneInfo.mDeviceId, not the received cid; the cid itself is only
                // logged.
                boolean isSuccess = PushManager.getInstance().bindAlias(context, PhoneInfo.mDeviceId);
                Log.d(LOG_TAG, "bindPush: " + isSuccess);
                break;
            default:
                break;
        }
    }

    private void dispatchPush(final String data, final String type) {
        Log.i(LOG_TAG, "push data: " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // optString gives an empty string for a missing type, which matches no case and is
        // ignored.
        switch (type) {
            case TYPE_SYSTEM:
            case TYPE_MANUAL:
                // A new thread is used because showNotification downloads the image over the
                // network, which Android does not allow on the main thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // System and manual pushes honour the new-notice setting, while feedback
                        // pushes below always notify.
                        if (SettingPrefs.isNewNotice()) {
                            showNotification(data, type);
                        }
                    }
                }).start();
                break;
            case TYPE_FEEDBACK:
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        showNotification(data, type);
                    }
                }).start();
                break;
            case TYPE_CLEAN_COOKIES:
                // Logout order: empty the stored token, clear and sync WebView cookies, mark
                // FragmentMy for reload, broadcast action_clean_usertokon for other components,
                // then show the dialog.
                PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit().putString("token", "").apply();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                FragmentMy.needReload = true;
                Intent intent = new Intent("action_clean_usertokon");
                mContext.sendBroadcast(intent);
                // The dialog is built on the current navigator, and finishOnStart is set before it
                // is shown.
                LoginOutDialog labledialog = new LoginOutDialog.LoginOutDialogBuilder(M9iApp.getInstance().getNavigator()).create();
                LoginActivity.finishOnStart = true;
                labledialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 显示推送消息
     */
    private void showNotification(String data, final String type) {
        Log.i(LOG_TAG, "notification data: " + data);
        // Every field comes from the same JSON string; for system pushes url is later searched
        // with contains(), so it must be present in those payloads.
        final FilmNotificationModel filmModel = GsonUtil.fromJson(data, FilmNotificationModel.class);
        final String title = filmModel.getName();
        String info = filmModel.getInfo();
        String imgUrl = filmModel.getImg();
        final String url = filmModel.getUrl();
        final String ticker = filmModel.getTicker();
        final String resourceType = filmModel.getResourceType();

        Bitmap thumb = null;
        // The thumbnail is optional: an empty URL, a failed download or undecodable bytes leave
        // thumb null and the icon view keeps its layout default, while a decoded image is
        // transformed to 124 by 104.
        if (!TextUtils.isEmpty(imgUrl)) {
            byte[] data1 = downloadImage(imgUrl);
            if (data1 != null) {
                thumb = BitmapFactory.decodeByteArray(data1, 0, data1.length);
                if (thumb != null) {
                    thumb = DrawableUtils.transformBitmap(thumb, 124, 104);
                }
            }
        }
        RemoteViews mRemoteViews = null;
        // Time of receipt in the device locale, for example 09:05.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        // System and manual pushes share the film layout with the title wrapped in 《》, feedback
        // uses the message layout with the plain title, and any other type leaves mRemoteViews
        // null so nothing is posted.
        if (TYPE_SYSTEM.equals(type) || TYPE_MANUAL.equals(type)) {
            mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_film);
            mRemoteViews.setTextViewText(R.id.tv_title_film_notification, String.format("《%s》", title));
            mRemoteViews.setTextViewText(R.id.tv_info_film_notification, info);
            mRemoteViews.setTextViewText(R.id.tv_time_film_notification, time);
            if (thumb != null) {
                mRemoteViews.setImageViewBitmap(R.id.iv_icon_film_notification, thumb);
            }
        } else if (TYPE_FEEDBACK.equals(type)) {
            mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_msg);
            mRemoteViews.setTextViewText(R.id.tv_title_msg_notification, title);
            mRemoteViews.setTextViewText(R.id.tv_info_msg_notification, info);
            mRemoteViews.setTextViewText(R.id.tv_time_msg_notification, time);
            if (thumb != null) {
                mRemoteViews.setImageViewBitmap(R.id.iv_icon_msg_notification, thumb);
            }
        }
        if (mRemoteViews != null) {
            final RemoteViews remoteViews = mRemoteViews;
            // The intent and notification are built and posted on the handler's thread once the
            // image work has finished on the worker.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent();
                    if (TYPE_SYSTEM.equals(type)) {
                        // With a navigator, live-channel URLs open PlayLiveDetailActivity and,
                        // when connected, also send the box a station packet; VideoDetails URLs
                        // open MovieDetailActivity; any other URL leaves the intent with no class.
                        // Without a navigator the tap goes through SplashActivity, tagged with
                        // EXTRA_PUSH_TYPE.
                        if (M9iApp.getInstance().getNavigator() != null) {
                            if (url.contains("selectchannel=zhibotai")) {
                                intent.setClass(mContext, PlayLiveDetailActivity.class);
                                if (AppConfig.isConnected) {
                                    ConnectionManager.getInstance().sendMessage(
                                            new PlayStationPacket(title, filmModel.getChannelName()));
                                }
                            } else if (url.contains("VideoDetails")) {
                                intent.setClass(mContext, MovieDetailActivity.class);
                            }
                        } else {
                            intent.setClass(mContext, SplashActivity.class);
                            intent.putExtra(EXTRA_PUSH_TYPE, TYPE_SYSTEM);
                        }
                        // User parameters are appended to the URL only for system pushes; feedback
                        // and manual URLs pass through unchanged.
                        intent.putExtra("url", CommonUtils.appendUserParams(url));
                        intent.putExtra("show", false);
                        intent.putExtra("from", "homePlayDetailUrl");
                    } else if (TYPE_FEEDBACK.equals(type)) {
                        intent.putExtra("url", url);
                        intent.putExtra("from", "normalChange");
                        intent.setClass(mContext, PushMessageActivity.class);
                    } else if (TYPE_MANUAL.equals(type)) {
                        intent.putExtra("url", url);
                        // Manual pushes choose the screen from resourceType; any other value
                        // leaves the intent with no target class.
                        if ("video".equals(resourceType)) {
                            intent.setClass(mContext, MovieDetailActivity.class);
                        } else if ("zhuanti".equals(resourceType)) {
                            intent.setClass(mContext, NextUrlActivity.class);
                        }
                    }
                    // 生成当前通知唯一id
                    Random r = new Random();
                    // Random ids are drawn until one not yet in notificationIds appears. The id is
                    // also the PendingIntent request code, so each notification keeps its own
                    // intent extras instead of sharing one PendingIntent.
                    notificationId = r.nextInt();
                    while (notificationIds.contains(notificationId)) {
                        notificationId = r.nextInt();
                    }

                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(mContext, notificationId, intent, 0);
                    notificationIds.add(notificationId);

                    // 构建Notification对象
                    NotificationManager notificationManager =
                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification =
                            new NotificationCompat.Builder(mContext).setContent(remoteViews)
                                    .setContentIntent(pendingIntent).setAutoCancel(true).setTicker(ticker)
                                    .setSmallIcon(Build.VERSION.SDK_INT > 21 ? R.mipmap.ic_launcher_6 : R.mipmap.ic_launcher)
                                    .setPriority(Notification.PRIORITY_MAX).setVisibility(Notification.VISIBILITY_PUBLIC).build();

                    // 设置默认声音
                    if (SettingPrefs.isVoice()) {
                        // Flags are ORed into defaults on the already built notification, so the
                        // sound and vibration settings apply independently.
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }

                    if (SettingPrefs.isShake()) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    } else {
                        // With shaking off, an explicit all-zero pattern replaces the default
                        // vibration.
                        notification.vibrate = new long[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
                    }

                    // 发送到通知栏
                    notificationManager.notify(notificationId, notification);

                }
            });
        }
    }

    @Override
    public void onSuccess(int id, String data) {
        Logger.log(data);
    }

    @Override
    public void onFailure(int id, com.b.a.d.c_2 error, int statusCode) {
        String error2 = "null";
        if (id == ApiUrls.CONST_ID_3) {
            error2 = "requestID:getUser catch error=";
        } else if (id == ApiUrls.CONST_ID_4) {
            error2 = "requestID:getChat catch error=";
        } else if (id == ApiUrls.CONST_ID_5) {
            error2 = "requestID:getChatDetail catch error=";
        }

        Logger.e(error2 + error.getMessage());
    }

    /**
     * Returns null if the URL is malformed or the connection fails before reading; a failure while
     * reading instead yields the bytes read so far. The read timeout is 5000 ms.
     */
    public byte[] downloadImage(String imgUrl) {
        byte[] data = null;
        URL url;
        try {
            url = new URL(imgUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setReadTimeout(5000);
            InputStream inputStream = httpURLConnection.getInputStream();
            data = readStream(inputStream);
            inputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return data;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; on an IOException it stops and returns
     * what it has gathered, possibly empty but never null.
     */
    public byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len = 0;
        byte[] buffer = new byte[1024];
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }
}
