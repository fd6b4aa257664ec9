/*
 * buildParams fills a map with the order parameters, buildContent renders them as the URL-encoded
 * query, and sign signs the same parameters as raw text. Both outputs go through join, which sorts
 * keys alphabetically, so the signed string and the sent string list parameters in the same order.
 * The two results come back as separate strings for the caller to join.
 */
package com.braderio.m9ikandian.common.util.pay;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The order string handed to the pay service: its parameters, the parameters as a query, and
 * their RSA signature.
 */
public class PayUtils {

    public static Map<String, String> buildParams(String appId, boolean rsa2) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("app_id", appId);
        // out_trade_no is the current time as month, day, hour, minute and second, ten digits in
        // all.
        params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"0.01\",\"subject\":\"1\",\"body\":\"test\",\"out_trade_no\":\""
                + new SimpleDateFormat("MMddHHmmss").format(new Date()) + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        // sign picks SHA256WithRSA or SHA1WithRSA from its own rsa2 argument, so the same flag
        // must go to both calls for sign_type to match the signature.
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // A second new Date() is taken here, so timestamp and out_trade_no can differ by one
        // second if the clock ticks between the two calls.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /** The parameters as key=value pairs in key order, values URL-encoded. */
    public static String buildContent(Map<String, String> params) {
        return join(params, true);
    }

    /** "sign=" and the URL-encoded Base64 signature of the parameters; an unusable key signs nothing. */
    public static String sign(Map<String, String> params, String privateKey, boolean rsa2) {
        String signature = "";
        try {
            Signature signer = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            // The signature covers the unencoded values joined with '&', while buildContent
            // produces the URL-encoded form of the same pairs.
            signer.update(join(params, false).getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line; URL-encoding then turns '+', '/' and '=' into
            // %2B, %2F and %3D so the signature can sit in a query.
            signature = URLEncoder.encode(Base64.encodeToString(signer.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + signature;
    }

    private static String join(Map<String, String> params, boolean encode) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting by key makes the result independent of the map's insertion order.
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            // The separator goes only between pairs, so the result has no leading or trailing '&'.
            if (content.length() > 0) {
                content.append('&');
            }
            String value = params.get(key);
            try {
                content.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (java.io.UnsupportedEncodingException e) {
                content.append(key).append('=').append(value);
            }
        }
        return content.toString();
    }
}
