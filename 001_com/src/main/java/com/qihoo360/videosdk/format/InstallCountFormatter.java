/*
 * Turns a raw install count into localized display text using the string resources
 * app_install_number_1, app_install_number_2 and app_install_number_3. Counts below 10 000 are
 * passed through whole, counts below 100 000 000 are scaled to units of 10 000, and larger ones to
 * units of 100 000 000, with at most one fraction digit.
 */
package com.qihoo360.videosdk.format;

import android.content.Context;

import com.qihoo360.videosdk.VideoSdkResources;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 文件名: InstallCountFormatter.java <br>
 * <p/>
 * 用途: 格式化短视频相关文本 <br>
 * <p/>
 */

public class InstallCountFormatter {
    /**
     * The static block below makes this shared formatter always print exactly one fraction digit.
     */
    public static NumberFormat numberFormat = NumberFormat.getInstance();
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.#");

    static {
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
    }

    /**
     * 格式化安装量文本<br>
     */
    public static String formatInstallCount(Context context, long installcount) {
        String result = null;
        try {
            // The raw long goes straight into the resource format, so 9999 is shown with all its
            // digits.
            if (installcount < 10000) {
                result = context.getResources().getString(VideoSdkResources.StringResources.app_install_number_1, installcount);
            } else if (installcount < 100000000) {
                // For example, 123456 / 10000 = 12.3456 formats as "12.3", while 50000 gives "5"
                // with no fraction digit.
                String wanshu = oneDecimalFormat.format((float) installcount / 10000);
                result = context.getResources().getString(VideoSdkResources.StringResources.app_install_number_2, wanshu);
            } else {
                // 250000000 divided by 100000000 is 2.5, which formats as "2.5".
                String yishu = oneDecimalFormat.format((float) installcount / 100000000);
                result = context.getResources().getString(VideoSdkResources.StringResources.app_install_number_3, yishu);
            }
        } catch (Exception e) {
            // If looking up or formatting the resource string throws, the caller still gets the
            // plain decimal digits of the count.
            result = "" + installcount;
        }
        return result;
    }
}
