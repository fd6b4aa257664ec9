/*
 * Turns timestamps and durations into display text with no shared state. formatRelativeTime and
 * formatTimestamp both measure time elapsed since a seconds-or-milliseconds epoch timestamp
 * against the current clock and attach localized suffixes from VideoSdkResources. formatDuration
 * renders milliseconds as [HH:]MM:SS, and parseDuration reads colon-separated text back into
 * seconds. formatTimestampOrDefault wraps formatTimestamp and substitutes a fallback when it
 * returns null.
 */
package com.qihoo360.videosdk.format;

import android.content.Context;

import com.qihoo360.videosdk.VideoSdkResources;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    /**
     * 格式化时间为X分钟前 ,X小时前 ,X月前 ,X年前<br>
     * <p/>
     * 时间戳为秒或毫秒 <br>
     */
    public static String formatRelativeTime(Context context, long s, int minute_threshold, int hour_threshold, int day_threshold) {
        if (s < 0) return null;

        // A 10-digit value is taken as seconds and scaled to milliseconds; every other length is
        // assumed to be milliseconds already.
        if (String.valueOf(s).length() == 10) s = s * 1000;

        int seconds = (int) ((System.currentTimeMillis() - s) / 1000);

        String time;

        // A timestamp in the future gives negative elapsed time and is shown as "just now".
        if (seconds < 0) {
            time = context.getString(VideoSdkResources.StringResources.time_justnow);
        } else if (seconds < day_threshold * 86400) {
            if (seconds < hour_threshold * 3600) {
                if (seconds < minute_threshold * 60) {
                    time = context.getString(VideoSdkResources.StringResources.time_justnow);
                } else {
                    time = (seconds / 60) + context.getString(VideoSdkResources.StringResources.time_minutes_before);
                }
            } else {
                time = (seconds / 3600) + context.getString(VideoSdkResources.StringResources.time_hours_before);
            }

        } else {

            // Past the day threshold, months are 30-day blocks and years are 12 such months. For
            // example, 400 days gives 13 months, which prints as "1" plus the years suffix.
            int days = seconds / 86400;

            if (days < 30) {
                time = days + context.getString(VideoSdkResources.StringResources.time_days_before);
            } else {
                int months = days / 30;

                if (months < 12) {
                    time = months + context.getString(VideoSdkResources.StringResources.time_mouths_before);
                } else {
                    time = months / 12 + context.getString(VideoSdkResources.StringResources.time_years_before);
                }
            }

        }

        return time;
    }

    /**
     * 格式化时长为[时:]分:秒
     * <p/>
     * 时长为毫秒 <br>
     */
    public static String formatDuration(int duration) {
        // Integer division drops the leftover milliseconds, so 65999 ms counts as 65 s.
        int totalSeconds = duration / 1000;
        DecimalFormat df = new DecimalFormat("00");
        StringBuilder timeBuilder = new StringBuilder();

        int hours = totalSeconds / 3600;
        if (hours > 0) {
            timeBuilder.append(df.format(hours) + ":");
        }
        // Minutes and seconds are always two digits, while hours appear only when nonzero. 3725000
        // ms gives "01:02:05", and 65000 ms gives "01:05".
        timeBuilder.append(df.format((totalSeconds % 3600) / 60) + ":").append(df.format((totalSeconds % 3600) % 60));

        return timeBuilder.toString();
    }

    /**
     * 解析字符串时长为秒
     * <p/>
     * 字符串时长, 以":"分隔 <br>
     */
    public static int parseDuration(String s) {
        int duration = 0;
        try {
            if (s != null) {
                String[] time = s.split(":");

                for (int i = 0; i < time.length; i++) {
                    // Fields are read right to left, each weighted by 60^i, so "1:02:05" gives 5 +
                    // 2*60 + 1*3600 = 3725. A field that fails to parse leaves the total built
                    // from the fields to its right, and null gives 0.
                    duration += Integer.valueOf(time[time.length - i - 1]) * Math.pow(60, i);
                }
            }
        } catch (Exception e) {
            // no-op
        }
        return duration;
    }


    /**
     * 格式化时间为三小时前 <br>
     * <p/>
     * 时间戳为秒或毫秒 <br>
     */

    public static String formatTimestamp(Context context, String timestamp) {
        // A 10-digit string is seconds and gets three zeros appended. A null string makes length()
        // throw, and non-numeric text makes parseLong throw, out of this method.
        if (timestamp.length() == 10) timestamp = timestamp + "000";
        Long date = Long.parseLong(timestamp);
        if (date < 0) return null;
        // Both values are reduced to whole seconds before subtracting, so a future timestamp
        // yields a negative count and falls into "just now".
        int seconds = (int) (System.currentTimeMillis() / 1000 - date / 1000);
        if (seconds < 60)
            return context.getString(VideoSdkResources.StringResources.time_justnow);
        if (seconds / 60 < 60)
            return seconds / 60 + context.getString(VideoSdkResources.StringResources.time_minutes_before);
        if (seconds / 60 / 60 < 24) {
            return seconds / 60 / 60
                    + context.getString(VideoSdkResources.StringResources.time_hours_before);
        } else if (seconds / 60 / 60 < 48) {
            SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
            Date d1 = new Date(date);
            return context.getString(VideoSdkResources.StringResources.time_yesterday) + df2.format(d1);
        } else if (seconds / 60 / 60 < 72) {
            SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
            Date d1 = new Date(date);
            return context.getString(VideoSdkResources.StringResources.time_day_before_yesterday)
                    + df2.format(d1);
        } else {
            SimpleDateFormat df2 = new SimpleDateFormat("yy-MM-dd HH:mm");
            Date d1 = new Date(date);
            Date now = new Date(System.currentTimeMillis());

            // getYear compares calendar years in the default time zone, so the year is printed
            // only for timestamps from an earlier year.
            if (d1.getYear() != now.getYear()) {
                return df2.format(d1);
            } else {
                df2 = new SimpleDateFormat("MM-dd HH:mm");
                return df2.format(d1);
            }
        }

    }

    /**
     * 格式化时间为三小时前，结果为null时返回defult
     */

    public static String formatTimestampOrDefault(Context context, String timestamp, String defult) {
        // formatTimestamp returns null only when the parsed value is negative, so only then does
        // the default apply.
        String time = formatTimestamp(context, timestamp);
        return time != null ? time : defult;
    }

}
