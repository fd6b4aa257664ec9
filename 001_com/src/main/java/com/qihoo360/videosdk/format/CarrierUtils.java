/*
 * getCarrier checks the start of the IMSI against fixed lists of five-digit codes and returns one
 * of four private codes; the context argument is not used.
 */
package com.qihoo360.videosdk.format;

import android.content.Context;
import android.text.TextUtils;

/**
 * The carrier, told from the operator code at the start of the IMSI.
 */
public class CarrierUtils {

    private static final int CARRIER_UNKNOWN = 0;
    private static final int CARRIER_CHINA_MOBILE = 1;
    private static final int CARRIER_CHINA_UNICOM = 2;
    private static final int CARRIER_CHINA_TELECOM = 3;

    public static int getCarrier(Context context, String imsi) {
        // A null or empty IMSI gives CARRIER_UNKNOWN before any prefix test.
        if (TextUtils.isEmpty(imsi)) {
            return CARRIER_UNKNOWN;
        }
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            return CARRIER_CHINA_MOBILE;
        }
        if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
            return CARRIER_CHINA_UNICOM;
        }
        if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            return CARRIER_CHINA_TELECOM;
        }
        // Every prefix not listed above ends here, including a too-short IMSI such as "4600".
        return CARRIER_UNKNOWN;
    }
}
