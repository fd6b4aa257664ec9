/*
 * Static helpers for Android screen work. The start methods build an explicit Intent for the
 * target class, optionally add a Bundle or request code, start it, play the slide-left transition
 * and optionally finish the caller. finishToRootWithAnim climbs to the outermost parent activity
 * and plays the slide-right transition on it. The other methods each wrap a single platform call:
 * a drawable on one side of a TextView, the dialer, the package version name and code, the
 * telephony device id, or a Snackbar. No state is kept between calls.
 */
package com.braderio.m9ikandian.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

/**
 * 自定义Activity操作
 */
public class ActivityUtils {

    /**
     * 初始化一个Activity带动画效果
     */
    public static void startActivityAnim(Activity activity, Class<?> mClass, boolean finish) {
        Intent starter = new Intent();
        starter.setClass(activity, mClass);
        activity.startActivity(starter);
        // The transition applies to the start just requested, so it must come after startActivity;
        // the optional finish comes last.
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (finish) activity.finish();
    }

    /**
     * 初始化一个Activity带动画效果
     */
    public static void startActivityWithBundle(
        Activity activity, Class<?> mClass, Bundle bundle, boolean finish) {
        Intent starter = new Intent();
        starter.setClass(activity, mClass);
        starter.putExtras(bundle);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (finish) activity.finish();
    }

    /**
     * 初始化一个Activity带动画效果
     */
    public static void startActivityForResultAnim(
        Activity activity, Class<?> mClass, int requestCode, boolean finish) {
        Intent starter = new Intent();
        starter.setClass(activity, mClass);
        // The result goes to onActivityResult with requestCode; if finish is true, the caller is
        // finished at once and will not receive it.
        activity.startActivityForResult(starter, requestCode);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (finish) activity.finish();
    }

    /**
     * 初始化一个Activity带动画效果
     */
    public static void startActivityForResultWithBundle(
        Activity activity, Class<?> mClass, Bundle bundle,
        int requestCode, boolean finish) {
        Intent starter = new Intent();
        starter.setClass(activity, mClass);
        starter.putExtras(bundle);
        activity.startActivityForResult(starter, requestCode);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (finish) activity.finish();
    }

    /**
     * 初始化一个Activity带动画效果，并清除其上的界面
     */
    public static void startActivityClearTop(
        Activity activity, Class<?> mClass, boolean flag, boolean finish) {
        Intent starter = new Intent();
        starter.setClass(activity, mClass);
        // With flag false the intent carries SINGLE_TOP plus CLEAR_TOP: the screens above an
        // existing target instance are closed, and that instance gets the intent through
        // onNewIntent. With flag true only CLEAR_TOP is set, so a standard-mode target is itself
        // finished and created again.
        if (!flag) starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (finish) activity.finish();
    }

    /**
     * 结束所有带tab分栏的界面
     */
    public static void finishToRootWithAnim(Activity activity, boolean finish) {
        Activity parent = activity.getParent();
        // Embedded tab screens report their host through getParent, so the loop climbs to the
        // outermost activity; the animation and the optional finish apply to that activity.
        while (parent != null) {
            activity = parent;
            parent = activity.getParent();
        }

        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        if (finish) activity.finish();
    }

    /**
     * 设置TextView的Drawable
     * @param view
     * @param drawable
     * @param loc 1 Left,2 Right,3 Top,4 Bottom
     */
    public static final int LEFT = 0x01, RIGHT = 0x02, TOP = 0x03, BOTTOM = 0x04;

    public static void setCompoundDrawableAt(TextView view, int drawable, int loc) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
        // minimum size, e.g. 0,0,24,24 for a 24x24 icon.
        Drawable d = view.getResources().getDrawable(drawable);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        // Each case follows the left, top, right, bottom argument order of setCompoundDrawables
        // and passes null for the other three sides, so drawables set there earlier are removed. A
        // loc outside 1 to 4 leaves the view unchanged.
        switch (loc) {
            case LEFT:
                view.setCompoundDrawables(d, null, null, null);
                break;
            case RIGHT:
                view.setCompoundDrawables(null, null, d, null);
                break;
            case TOP:
                view.setCompoundDrawables(null, d, null, null);
                break;
            case BOTTOM:
                view.setCompoundDrawables(null, null, null, d);
                break;
            default:
                break;
        }
    }

    /**
     * 拨打电话（跳转到拨号界面，用户点击拨打）
     *
     * @param phoneNum 电话号码
     */
    public static void dialPhone(Context ct, String phoneNum) {
        // ACTION_DIAL only fills the number into the dialer, e.g. 12345 becomes tel:12345, and
        // needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        ct.startActivity(intent);
    }

    /**
     * Function: 获取当前版本 
     * @return String
     */
    public static String getVersion(Context context) {
        // 1.获取PackageManager
        String versionName = "null";
        // Any failure returns the literal text "null"; otherwise the name gets a V prefix, so
        // versionName 2.3.1 yields V2.3.1.
        try {
            PackageManager pckMan = context.getPackageManager();

            // 2.getPackageInfo
            PackageInfo packageInfo = pckMan.getPackageInfo(context.getPackageName(), 0);

            versionName = "V" + packageInfo.versionName;
            // 如果要获取versionCode,在packageInfo中already有了。
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 3.getVersionName
        return versionName;
    }

    /**
     * 获取当前 versionCode
     */
    public static int getVersionCode(Context context) {
        // Returning 0 on failure makes minimum-version checks such as
        // UpnpUtils.isNewUpnpWaySupported take their lower path.
        int vercode = 0; // 1.获取PackageManager
        try {
            PackageManager pckMan = context.getPackageManager();

            // 2.getPackageInfo
            PackageInfo packageInfo = pckMan.getPackageInfo(
                context.getPackageName(), 0);

            // 如果要获取versionCode,在packageInfo中already有了。
            vercode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vercode;
    }

    /**
     * 获取当前手机的IMEI码
     */
    public static String getDeviceIdFromTelephony(Context context) {
        TelephonyManager mTm =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTm.getDeviceId();
    }

    /**
     * 长时间弹出一个 snackbar
     */
    public static void showSnackbar(Activity activity, String message) {
        // 0 is the value of Snackbar.LENGTH_LONG; make searches upward from the decor view for a
        // parent to attach to.
        Snackbar.make(activity.getWindow().getDecorView(), message, 0)
            .show();
    }
}
