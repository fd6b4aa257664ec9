// Stand-in for the Alipay payment SDK (a payment service can't be had here): every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string. Nothing is paid here: the answer is always resultStatus "6001" (the
 * payment was not completed), with the order string as the result.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", orderInfo);
        return result;
    }
}
