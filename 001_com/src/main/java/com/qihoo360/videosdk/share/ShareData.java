package com.qihoo360.videosdk.share;

import android.text.TextUtils;

import com.qihoo360.videosdk.data.request.report.ReportData;
import com.qihoo360.videosdk.data.share.extra.ShareExtras;

/**
 * What a share sheet shares: the item's link and the url to shorten and share (shareUrl), its
 * title, description, image, type ("v_sj" a video) and tag; the page the share was opened from
 * (place); the report of the share (reportInfo); a report page and a homepage, whose rows show
 * only when they are set.
 */
public class ShareData {

    public String title;
    public String description;
    public String link;
    public String shareUrl;
    public String imageUrl;
    public String type;
    public String tag;
    public String time;
    public String place;
    public String reportUrl;
    public String homepageUrl;
    public String homepageImage;
    public String templateInfo;
    public ShareExtras extras;
    public ReportData reportInfo;

    public boolean hasHomepage() {
        return !TextUtils.isEmpty(homepageUrl);
    }

    public boolean canReport() {
        return !TextUtils.isEmpty(reportUrl);
    }

    public String describe() {
        return "title=" + title + " type=" + type + " link=" + link + " shareUrl=" + shareUrl + " image=" + imageUrl
                + " place=" + place;
    }
}
