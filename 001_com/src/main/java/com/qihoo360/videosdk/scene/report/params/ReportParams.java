package com.qihoo360.videosdk.scene.report.params;

import com.qihoo360.videosdk.VideoSDK;

import java.net.URLEncoder;
import java.util.List;

/**
 * Extra report parameters, each starting with "&".
 */
public class ReportParams {

    /** The item's position in its parent card. */
    public static String buildPositionParam(int position) {
        return "&pos=" + position;
    }

    /** The device facts VideoSDK collected at start (maker, model and brand in Base64). */
    public static String buildCommonParams() {
        return "&os=" + VideoSDK.getOs()
                + "&osv=" + VideoSDK.getOsv()
                + "&maker=" + encode(VideoSDK.getMaker())
                + "&model=" + encode(VideoSDK.getModel())
                + "&brand=" + encode(VideoSDK.getBrand())
                + "&carrier=" + VideoSDK.getCarrier()
                + "&screen=" + VideoSDK.getScreenWidth() + "x" + VideoSDK.getScreenHeight();
    }

    /** The reasons the user gave, joined by "," and url-encoded. */
    public static String buildReasonsParam(List<String> reasons) {
        StringBuilder joined = new StringBuilder();
        if (reasons != null) {
            for (String reason : reasons) {
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(reason);
            }
        }
        return "&reason=" + encode(joined.toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
