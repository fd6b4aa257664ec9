/*
 * Turns a share request for a news item into a call on the SDK's share interface or a system
 * intent. It picks the image, title and text from the item's type string and the chosen target.
 * The public shareToX methods check that the target app is installed, then pass a target code from
 * 0 to 6 into doShare. doShare debounces, checks the network and tags video URLs with the target,
 * then asks UpdateFetcher for a short URL on a new background thread. The fetch callback builds
 * the target-specific payload around that short URL. The only state shared between calls is the
 * static last-share timestamp.
 */
package com.qihoo360.videosdk.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.Logger;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.format.PackageUtils;
import com.qihoo360.videosdk.scene.UpdateFetcher;
import com.qihoo360.videosdk.scene.request.ServiceRequest;

/**
 * 分享助手类
 */
public class ShareHelper {
    /**
     * debug开关
     */
    private static final Boolean isDebug = VideoSDK.isDebug();

    /**
     * tag
     */
    private static final String TAG = ShareHelper.class.getSimpleName();

    /**
     * 上次分享时间戳
     */
    private static long lastShareTime = 0;

    /**
     * 执行分享
     *
     * @param context  上下文环境
     * @param shareData 分享数据
     * @param shareTo  分享至哪里：0朋友圈，1微信好友，2QQ，3QQ空间，4微博，5短信，6WhatsApp
     */
    public static void doShare(final Context context, final ShareData shareData, final int shareTo) {
        // Null input ends the call silently before the debounce, so a rejected call does not start
        // a new 3-second window.
        if (shareData == null || context == null) {
            return;
        }

        // 防抖控制
        long currentTime = System.currentTimeMillis();
        // The debounce spans all targets and callers in the process because lastShareTime is
        // static. Example: a share at 10000 ms sets it; a call at 12500 ms gives 2500 < 3000 and
        // is dropped without touching the timestamp, so a call at 13100 ms (3100 apart) goes
        // through. Math.abs also blocks calls when the clock has moved back by less than 3
        // seconds.
        if (Math.abs(currentTime - lastShareTime) < 3000) {
            return;
        } else {
            // The window starts here, before the network check, so a call that then fails for lack
            // of network still blocks further shares for 3 seconds.
            lastShareTime = currentTime;
        }

        // 网络判断
        if (!NetworkUtils.isConnected(context)) {
            // Resource lookup and Toast are guarded so a missing string or a failed toast cannot
            // escape; either way the share is abandoned by the return below.
            try {
                Toast.makeText(context, context.getResources().getString(VideoSdkResources.StringResources.newssdk_webview_share_network_error), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                // Only the tag is logged; the exception itself is discarded.
                Logger.logError(ShareHelper.TAG);
            }
            return;
        }

        // isDebug is read once when the class loads, so later changes to the SDK's debug flag do
        // not affect these logs.
        if (isDebug) {
            Logger.log(TAG, "share data: " + shareData.describe());
        }

        // 视频分享URL特殊处理
        if (isVideo(shareData)) {
            // Only items whose type is exactly "v_sj" get a target marker. The separator depends
            // on whether a query already exists: a URL ending in /p becomes /p?to=wxhy for target
            // 1, and one ending in /p?id=3 becomes /p?id=3&to=wxhy.
            if (!shareData.shareUrl.contains("?")) {
                // The ShareData passed in is modified in place, so the tagged URL is what the
                // short-link fetch and any later reader of shareUrl see.
                shareData.shareUrl += "?";
            } else {
                shareData.shareUrl += "&";
            }

            // Targets 4 and 6 and any unknown code all get to=other; only codes 0 to 3 and 5 get
            // their own marker.
            switch (shareTo) {
                case 0:
                    shareData.shareUrl += "to=wxpyq";
                    break;
                case 1:
                    shareData.shareUrl += "to=wxhy";
                    break;
                case 2:
                    shareData.shareUrl += "to=qqhy";
                    break;
                case 3:
                    shareData.shareUrl += "to=qqkj";
                    break;
                case 4:
                    shareData.shareUrl += "to=other";
                    break;
                case 5:
                    shareData.shareUrl += "to=duanxin";
                    break;
                case 6:
                    shareData.shareUrl += "to=other";
                    break;
                default:
                    shareData.shareUrl += "to=other";
                    break;
            }
        }

        // 在子线程中执行网络操作
        Runnable calculateTask = new Runnable() {

            // Runs on the thread started at the end of doShare, so the short-URL request never
            // blocks the caller, and doShare returns before any sharing happens.
            @Override
            public void run() {
                // 获取短链接后再分享
                try {
                    // The fetch is given the possibly tagged shareUrl; the payloads below use the
                    // returned short URL, with a few QQ and Qzone cases also passing the long
                    // shareUrl.
                    UpdateFetcher.fetchUpdate(context, shareData.shareUrl, new UpdateFetcher.UpdateCallback() {

                        // Which thread runs this callback is decided by UpdateFetcher; the share
                        // interface and sendSms are called from whichever thread that is.
                        @Override
                        public void onResult(ServiceRequest request, UpdateFetcher.UpdateInfo2 response) {
                            // Without a response nothing is shared and no message is shown, so a
                            // failed short-link lookup ends silently.
                            if (response == null) {
                                return;
                            }

                            // Any exception while building or sending a payload is caught here, so
                            // one bad field cannot crash the callback thread.
                            try {
                                String shortUrl = response.url;
                                // The feizhuanmaye line is true only when none of joke, beauty,
                                // funpic or hasType hold, which in practice means the type is null
                                // or empty.
                                if (isDebug) {
                                    Logger.log(TAG, "************************* share content ****************************");
                                    Logger.log(TAG, "share to                : " + shareTo);
                                    Logger.log(TAG, "news type : video       : " + isVideo(shareData));
                                    Logger.log(TAG, "news type : duanzi      : " + isJoke(shareData));
                                    Logger.log(TAG, "news type : meinv       : " + isBeauty(shareData));
                                    Logger.log(TAG, "news type : qutu        : " + isFunpic(shareData));
                                    Logger.log(TAG, "news type : zhuanmaye   : " + hasType(shareData));
                                    Logger.log(TAG, "news type : zhuanti     : " + isTopic(shareData));
                                    Logger.log(TAG, "news type : zhongmeihao : " + isMediaHome(shareData));
                                    Logger.log(TAG, "news type : feizhuanmaye: " + (!isJoke(shareData) && !isBeauty(shareData) && !isFunpic(shareData) && !hasType(shareData)));
                                    Logger.log(TAG, "short url               : " + shortUrl);
                                    Logger.log(TAG, "share data              : " + shareData.describe());
                                    Logger.log(TAG, "************************* share content ****************************");
                                }

                                // Within each target the type checks run in a fixed order, and
                                // hasType catches every remaining non-empty type, including video
                                // "v_sj" and any unknown value; the final else is reached only
                                // when type is null or empty. Each is* test compares against one
                                // exact string, so at most one is true and swapping the topic and
                                // mediahome checks changes nothing.
                                switch (shareTo) {
                                    // Timeline posts carry one text field: jokes send description,
                                    // every other type sends title or a fixed slogan.
                                    case 0:
                                        if (isJoke(shareData)) {
                                            // Jokes may have no image; the fixed icon URL is sent
                                            // instead so the card still has a thumbnail.
                                            if (TextUtils.isEmpty(shareData.imageUrl)) {
                                                VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, "http://img.cdn.example/d/inn/c9b366f8/share_icon.png", shareData.description);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, shareData.imageUrl, shareData.description);
                                            }
                                        } else if (isFunpic(shareData)) {
                                            // Funpic and beauty items use a fixed line when title
                                            // is empty; topic, mediahome and other typed items
                                            // send title without that check.
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, shareData.imageUrl, "有新槽点，小伙伴们速来围观！");
                                            } else {
                                                VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, shareData.imageUrl, shareData.title);
                                            }
                                        } else if (isBeauty(shareData)) {
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, shareData.imageUrl, "美女福利速来围观");
                                            } else {
                                                VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, shareData.imageUrl, shareData.title);
                                            }
                                        } else if (isTopic(shareData)) {
                                            // Topic, mediahome and other typed items are posted
                                            // identically for this target; their separate branches
                                            // only differ for other targets.
                                            VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, shareData.imageUrl, shareData.title);
                                        } else if (isMediaHome(shareData)) {
                                            //众媒号
                                            VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, shareData.imageUrl, shareData.title);
                                        } else if (hasType(shareData)) {
                                            //其余有类型的数据
                                            VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, shareData.imageUrl, shareData.title);
                                        } else {
                                            // Items with no type get the fixed icon rather than
                                            // imageUrl.
                                            VideoSDK.getShareInterface().doShareToTimeline(context, shortUrl, "http://img.cdn.example/d/inn/c9b366f8/share_icon.png", shareData.title);
                                        }
                                        break;
                                    // WeChat friend shares take separate title and description;
                                    // joke, funpic and beauty use the fixed title 今日爆点 and put the
                                    // content, with a bracketed prefix for funpic and beauty, into
                                    // the description.
                                    case 1:
                                        if (isJoke(shareData)) {
                                            if (TextUtils.isEmpty(shareData.imageUrl)) {
                                                VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, "http://img.cdn.example/d/inn/c9b366f8/share_icon.png", "今日爆点", shareData.description);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, "今日爆点", shareData.description);
                                            }
                                        } else if (isFunpic(shareData)) {
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                // Example: a funpic titled X is sent with
                                                // description 【趣图】X; with an empty title the fixed
                                                // slogan follows the same prefix.
                                                VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, "今日爆点", "【趣图】有新槽点，小伙伴们速来围观！");
                                            } else {
                                                VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, "今日爆点", "【趣图】" + shareData.title);
                                            }
                                        } else if (isBeauty(shareData)) {
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, "今日爆点", "美女福利速来围观！");
                                            } else {
                                                VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, "今日爆点", "【美女】" + shareData.title);
                                            }
                                        } else if (isMediaHome(shareData)) {
                                            //众媒号
                                            VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                        } else if (isTopic(shareData)) {
                                            VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                        } else if (hasType(shareData)) {
                                            //其余有类型的数据
                                            if (TextUtils.isEmpty(shareData.tag)) {
                                                VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                            } else {
                                                // A non-empty tag is wrapped in 【】 before the title,
                                                // so tag 体育 and title X give 【体育】X; the same rule
                                                // repeats for QQ, Qzone, Weibo, SMS and WhatsApp.
                                                VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, shareData.imageUrl, "【" + shareData.tag + "】" + shareData.title, shareData.description);
                                            }
                                        } else {
                                            //无类型
                                            VideoSDK.getShareInterface().doShareToWechat(context, shortUrl, "http://img.cdn.example/d/inn/c9b366f8/share_icon.png", shareData.title, "");
                                        }
                                        break;
                                    // QQ payloads: the funpic branch passes the long
                                    // shareData.shareUrl as the last argument, and the beauty
                                    // branches pass an empty one.
                                    case 2:
                                        if (isJoke(shareData)) {
                                            if (TextUtils.isEmpty(shareData.imageUrl)) {
                                                VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, "http://img.cdn.example/d/inn/c9b366f8/share_icon.png", "今日爆点", shareData.description);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, "今日爆点", shareData.description);
                                            }
                                        } else if (isFunpic(shareData)) {
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                // Funpic shares to QQ send title, or a fixed slogan
                                                // when it is empty, with the long share URL in the
                                                // description slot.
                                                VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, "有新槽点，小伙伴们速来围观！", shareData.shareUrl);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, shareData.title, shareData.shareUrl);
                                            }
                                        } else if (isBeauty(shareData)) {
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                // With an empty title the short URL is also appended
                                                // to the slogan text, besides being passed as the
                                                // link argument.
                                                VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, "美女福利速来围观" + shortUrl, "");
                                            } else {
                                                VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, shareData.title, "");
                                            }
                                        } else if (isMediaHome(shareData)) {
                                            //众媒号
                                            VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                        } else if (isTopic(shareData)) {
                                            //专题
                                            VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                        } else if (hasType(shareData)) {
                                            //其余有类型的数据
                                            if (TextUtils.isEmpty(shareData.tag)) {
                                                VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, shareData.imageUrl, "【" + shareData.tag + "】" + shareData.title, shareData.description);
                                            }
                                        } else {
                                            //无类型
                                            VideoSDK.getShareInterface().doShareToQQ(context, shortUrl, "http://img.cdn.example/d/inn/c9b366f8/share_icon.png", shareData.title, "");
                                        }
                                        break;
                                    // Qzone repeats the QQ branches argument for argument; only
                                    // the interface method differs.
                                    case 3:
                                        if (isJoke(shareData)) {
                                            if (TextUtils.isEmpty(shareData.imageUrl)) {
                                                VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, "http://img.cdn.example/d/inn/c9b366f8/share_icon.png", "今日爆点", shareData.description);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, "今日爆点", shareData.description);
                                            }
                                        } else if (isFunpic(shareData)) {
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, "有新槽点，小伙伴们速来围观！", shareData.shareUrl);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, shareData.title, shareData.shareUrl);
                                            }
                                        } else if (isBeauty(shareData)) {
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, "美女福利速来围观" + shortUrl, "");
                                            } else {
                                                VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, shareData.title, "");
                                            }
                                        } else if (isMediaHome(shareData)) {
                                            //众媒号
                                            VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                        } else if (isTopic(shareData)) {
                                            //专题
                                            VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                        } else if (hasType(shareData)) {
                                            //其余有类型的数据
                                            if (TextUtils.isEmpty(shareData.tag)) {
                                                VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, shareData.title, shareData.description);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, shareData.imageUrl, "【" + shareData.tag + "】" + shareData.title, shareData.description);
                                            }
                                        } else {
                                            //无类型
                                            VideoSDK.getShareInterface().doShareToQZone(context, shortUrl, "http://img.cdn.example/d/inn/c9b366f8/share_icon.png", shareData.title, "");
                                        }
                                        break;
                                    // Weibo takes an image and one text; the short URL is appended
                                    // to the text, and an empty string is passed as the image for
                                    // every type except funpic and beauty.
                                    case 4:
                                        if (isJoke(shareData)) {
                                            // Example: description D and short URL S give the text
                                            // DS, with no separator between them.
                                            VideoSDK.getShareInterface().doShareToWeibo(context, "", shareData.description + shortUrl);
                                        } else if (isFunpic(shareData)) {
                                            if (TextUtils.isEmpty(shareData.title)) {
                                                VideoSDK.getShareInterface().doShareToWeibo(context, shareData.imageUrl, "有新槽点，小伙伴们速来围观！" + shortUrl);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToWeibo(context, shareData.imageUrl, shareData.title + shortUrl);
                                            }
                                        } else if (isBeauty(shareData)) {
                                            // Beauty items ignore title here and always send the
                                            // fixed slogan.
                                            VideoSDK.getShareInterface().doShareToWeibo(context, shareData.imageUrl, "美女福利，小伙伴们速来围观！" + shortUrl);
                                        } else if (isMediaHome(shareData)) {
                                            //众媒号
                                            VideoSDK.getShareInterface().doShareToWeibo(context, "", shareData.title + "：" + shareData.description + shortUrl);
                                        } else if (isTopic(shareData)) {
                                            //专题
                                            VideoSDK.getShareInterface().doShareToWeibo(context, "", shareData.title + shortUrl);
                                        } else if (hasType(shareData)) {
                                            //其余有类型的数据
                                            if (TextUtils.isEmpty(shareData.tag)) {
                                                VideoSDK.getShareInterface().doShareToWeibo(context, "", shareData.title + shortUrl);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToWeibo(context, "", "【" + shareData.tag + "】" + shareData.title + shortUrl);
                                            }
                                        } else {
                                            //无类型
                                            VideoSDK.getShareInterface().doShareToWeibo(context, "", shareData.title + shortUrl);
                                        }
                                        break;
                                    // SMS goes through sendSms rather than the share interface;
                                    // the body is plain text with the short URL appended and no
                                    // separator.
                                    case 5:
                                        if (isJoke(shareData)) {
                                            sendSms(context, shareData.description + shortUrl);
                                        } else if (isFunpic(shareData)) {
                                            // Funpic and beauty SMS bodies are fixed texts; the
                                            // item's title is not used.
                                            sendSms(context, "分享一个#新槽点#：点击查看图片" + shortUrl);
                                        } else if (isBeauty(shareData)) {
                                            sendSms(context, "分享一个#美女福利#：点击查看图片" + shortUrl);
                                        } else if (isMediaHome(shareData)) {
                                            //众媒号
                                            sendSms(context, shareData.title + "：" + shareData.description + shortUrl);
                                        } else if (isTopic(shareData)) {
                                            //专题
                                            sendSms(context, shareData.title + shortUrl);
                                        } else if (hasType(shareData)) {
                                            //其余有类型的数据
                                            if (TextUtils.isEmpty(shareData.tag)) {
                                                sendSms(context, shareData.title + shortUrl);
                                            } else {
                                                sendSms(context, "【" + shareData.tag + "】" + shareData.title + shortUrl);
                                            }
                                        } else {
                                            //无类型
                                            sendSms(context, shareData.title + shortUrl);
                                        }
                                        break;
                                    // WhatsApp receives the short URL and the text as separate
                                    // arguments, so nothing is concatenated onto the URL.
                                    case 6:
                                        if (isJoke(shareData)) {
                                            VideoSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, shareData.description);
                                        } else if (isFunpic(shareData)) {
                                            VideoSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, "分享一个#新槽点#：点击查看图片");
                                        } else if (isBeauty(shareData)) {
                                            // Funpic and beauty texts here are fixed and ignore
                                            // title.
                                            VideoSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, "美女福利，小伙伴们速来围观！");
                                        } else if (isMediaHome(shareData)) {
                                            //众媒号
                                            VideoSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, shareData.title + "：" + shareData.description);
                                        } else if (isTopic(shareData)) {
                                            //专题
                                            VideoSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, shareData.title);
                                        } else if (hasType(shareData)) {
                                            //其余有类型的数据
                                            if (TextUtils.isEmpty(shareData.tag)) {
                                                VideoSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, shareData.title);
                                            } else {
                                                VideoSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, "【" + shareData.tag + "】" + shareData.title);
                                            }
                                        } else {
                                            //无类型
                                            VideoSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, shareData.title);
                                        }
                                    // Unknown target codes reach here and share nothing, although
                                    // the short URL was still fetched.
                                    default:
                                        break;
                                }
                            } catch (Throwable e) {
                                // Only the tag is logged; exception details are dropped.
                                Logger.logError(TAG);
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Catches failures raised synchronously by fetchUpdate; failures inside the
                    // callback are handled by its own catch.
                    Logger.logError(TAG);
                }
            }
        };
        // 启动子线程
        new Thread(calculateTask).start();
    }

    /**
     * 分享至微信时间轴
     *
     * @param activity  activity
     * @param shareData 分享数据
     * @return 显示是否支持微信分享, true支持; false不支持;
     */
    public static boolean shareToTimeline(Context activity,
            ShareData shareData) {
        // 判断是否安装wechat
        boolean isWXAppInstalled = isWechatInstalled(activity);
        // The return value reports only whether the app check passed; doShare can still drop the
        // share afterwards because of the debounce, missing data or no network, without telling
        // the caller.
        if (isWXAppInstalled) {
            doShare(activity, shareData, 0);
            return true;
        } else {
            // Toast.makeText needs a thread with a Looper, so these entry points are meant to be
            // called from such a thread, normally the main thread.
            Toast.makeText(activity, "尚未安装微信，请先安装微信",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 分享至微信好友
     *
     * @param activity  activity
     * @param shareData 分享数据
     * @return 显示是否支持微信分享, true支持; false不支持;
     */
    public static boolean shareToWechat(Context activity, ShareData shareData) {
        // 判断是否安装wechat
        boolean isWXAppInstalled = isWechatInstalled(activity);
        if (isWXAppInstalled) {
            // Code 1 selects the WeChat friend marker to=wxhy and the matching payload branch.
            doShare(activity, shareData, 1);
            return true;
        } else {
            Toast.makeText(activity, "尚未安装微信，请先安装微信",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 分享至QQ
     *
     * @param activity  activity
     * @param shareData 分享数据
     * @return 显示是否支持QQ分享, true支持; false不支持;
     */
    public static boolean shareToQQ(Context activity, ShareData shareData) {
        // 判断是否安装QQ
        boolean isQQAppInstalled = isQqInstalled(activity);
        if (isQQAppInstalled) {
            // Code 2 selects to=qqhy and the QQ payload branch.
            doShare(activity, shareData, 2);
            return true;
        } else {
            Toast.makeText(activity, "尚未安装QQ，请先安装QQ",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 分享至QQ空间
     *
     * @param activity  activity
     * @param shareData 分享数据
     * @return 显示是否支持QQ空间分享, true支持; false不支持;
     */
    public static boolean shareToQzone(Context activity, ShareData shareData) {
        // 判断是否安装QQ空间或者QQ
        boolean isQQAppInstalled = isQzoneInstalled(activity) || isQqInstalled(activity);
        // Qzone sharing goes ahead when either the Qzone app or QQ is installed, so only a device
        // with neither gets the prompt.
        if (isQQAppInstalled) {
            doShare(activity, shareData, 3);
            return true;
        } else {
            Toast.makeText(activity, "尚未安装QQ空间，请先安装QQ空间",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 分享至新浪微博
     *
     * @param activity  activity
     * @param shareData 分享数据
     * @return 总是返回true
     */
    public static boolean shareToWeibo(Context activity, ShareData shareData) {
        // No install check is made for Weibo, so true is returned even when doShare then drops the
        // call.
        doShare(activity, shareData, 4);
        return true;
    }

    /**
     * 分享至WhatsApp
     *
     * @param activity  activity
     * @param shareData 分享数据
     * @return 显示是否支持WhatsApp分享, true支持; false不支持;
     */
    public static boolean shareToWhatsapp(Context activity, ShareData shareData) {
        // 判断是否安装WhatsApp
        boolean isWhatsAppInstalled = isWhatsappInstalled(activity);
        if (isWhatsAppInstalled) {
            // Code 6 tags video URLs with to=other and selects the WhatsApp branch.
            doShare(activity, shareData, 6);
            return true;
        } else {
            Toast.makeText(activity, "尚未安装WhatsApp，请先安装WhatsApp",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 分享至短信
     *
     * @param activity  activity
     * @param shareData 分享数据
     */
    public static void shareByMessage(Context activity, ShareData shareData) {
        // No install check here; the SMS intent goes to whichever app handles smsto.
        doShare(activity, shareData, 5);
    }

    /**
     * 调用系统短信息分享
     *
     * @param context 上下文环境
     * @param text    分享内容
     */
    public static void sendSms(final Context context, final String text) {

        // 调试日志
        if (isDebug) {
            Logger.log(TAG, "sendToMessage" + text);
        }

        try {
            // 系统调用
            Uri smsToUri = Uri.parse("smsto:");
            // ACTION_SENDTO with a bare smsto: URI opens a messaging app with no recipient filled
            // in, and sms_body prefills the message text.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            sendIntent.putExtra("sms_body", text);
            // Required because context may not be an Activity, and starting an activity from a
            // non-Activity context without this flag throws.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        } catch (Throwable e) {
            // If no app handles the intent, startActivity throws ActivityNotFoundException; it is
            // swallowed here and logged only when debug is on.
            if (isDebug) {
                Logger.logError(TAG);
            }
        }
    }

    /**
     * 判断当前新闻数据类型是否为"视频"
     *
     * @param shareData 数据
     * @return 结果
     */
    private static boolean isVideo(ShareData shareData) {
        // Comparisons are exact and case-sensitive; a null or empty type makes every is* predicate
        // false.
        if (shareData != null && !TextUtils.isEmpty(shareData.type)) {
            // Video is the only type whose URL gets tagged, but in the payload switch it has no
            // branch of its own and falls to hasType.
            return shareData.type.equals("v_sj");
        }
        return false;
    }

    /**
     * 判断当前新闻数据类型是否为“段子”
     *
     * @param shareData 数据
     * @return 结果
     */
    private static boolean isJoke(ShareData shareData) {
        if (shareData != null && !TextUtils.isEmpty(shareData.type)) {
            return shareData.type.equals("joke");
        }
        return false;
    }

    /**
     * 判断当前新闻数据类型是否为“美女”
     *
     * @param shareData 数据
     * @return 结果
     */
    private static boolean isBeauty(ShareData shareData) {
        if (shareData != null && !TextUtils.isEmpty(shareData.type)) {
            return shareData.type.equals("beauty");
        }
        return false;
    }

    /**
     * 判断当前新闻数据类型是否为“趣图”
     *
     * @param shareData 数据
     * @return 结果
     */
    private static boolean isFunpic(ShareData shareData) {
        if (shareData != null && !TextUtils.isEmpty(shareData.type)) {
            return shareData.type.equals("funpic");
        }
        return false;
    }

    /**
     * 是否存在类型
     *
     * @param shareData 新闻数据
     * @return 结果
     */
    private static boolean hasType(ShareData shareData) {
        if (shareData != null && !TextUtils.isEmpty(shareData.type)) {
            // True for any non-empty type, including the specific ones, so it must be tested after
            // the specific predicates for those to take effect.
            return true;
        }
        return false;
    }

    /**
     * 判断当前新闻数据类型是否为“专题”
     *
     * @param shareData 数据
     * @return 结果
     */
    private static boolean isTopic(ShareData shareData) {
        if (shareData != null && !TextUtils.isEmpty(shareData.type)) {
            return shareData.type.equals("topic");
        }
        return false;
    }

    /**
     * 判断当前新闻数据类型是否为“众媒号”
     *
     * @param shareData 数据
     * @return 结果
     */
    private static boolean isMediaHome(ShareData shareData) {
        if (shareData != null && !TextUtils.isEmpty(shareData.type)) {
            return shareData.type.equals("mediahome");
        }
        return false;
    }

    /**
     * 检查是否安装微信
     *
     * @param activity activity
     * @return 是否安装微信, true安装: false没安装;
     */
    public static boolean isWechatInstalled(Context activity) {
        // Presence is decided by package name through PackageUtils.
        return PackageUtils.isAppInstalled(activity, "com.tencent.mm");
    }

    /**
     * 检查是否安装QQ
     *
     * @param activity activity
     * @return 是否安装QQ, true安装: false没安装;
     */
    public static boolean isQqInstalled(Context activity) {
        return PackageUtils.isAppInstalled(activity, "com.tencent.mobileqq");
    }

    /**
     * 检查是否安装QQ空间
     *
     * @param activity activity
     * @return 是否安装QQ空间, true安装: false没安装;
     */
    public static boolean isQzoneInstalled(Context activity) {
        // Within this class it is only used together with isQqInstalled, in shareToQzone.
        return PackageUtils.isAppInstalled(activity, "com.qzone");
    }

    /**
     * 检查是否安装WhatsApp
     *
     * @param activity activity
     * @return 是否安装WhatsApp, true安装: false没安装;
     */
    public static boolean isWhatsappInstalled(Context activity) {
        return PackageUtils.isAppInstalled(activity, "com.whatsapp");
    }

    /**
     * 复制链接到剪贴板
     *
     * @param context   上下文环境
     * @param shareData 分享数据
     */
    public static void shareLink(Context context, ShareData shareData) {
        // Copying and browsing use shareData.link, not shareUrl, so neither the video tag nor a
        // short URL applies.
        if (isDebug) {
            Logger.log(TAG, "copyLink" + shareData.describe());
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is null; only the link text matters for pasting. The success toast
            // appears only if setting the clip did not throw.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, shareData.link));
            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * 在默认浏览器打开
     *
     * @param context   上下文环境
     * @param shareData 分享数据
     */
    public static void openInBrowser(Context context, ShareData shareData) {
        if (isDebug) {
            Logger.log(TAG, "openInBrowser" + shareData.describe());
        }
        // Goes through openUrl, so any failure to open is silent.
        openUrl(context, shareData.link);
    }

    /**
     * 打开指定URL
     *
     * @param context 上下文环境
     * @param url     网址
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // A URL that no app can handle makes startActivity throw; that exception is swallowed,
            // so the user sees nothing happen.
            i.setData(Uri.parse(url));
            // Lets this be called with an application context as well as an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable e) {
        }
    }
}
