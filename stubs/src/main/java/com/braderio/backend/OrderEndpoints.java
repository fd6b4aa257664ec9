// Stand-in for the app's web back end (which can't be had here): the orders of the pay test.
package com.braderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The orders of orders.json, kept per server:
 * <ul>
 * <li>/ui/action/order/getorder.action?orderId=: {"result": Base64 of the order's JSON encrypted
 * with AES (ECB, PKCS5) under the MD5 of the empty key}, the whole body URL-encoded; an unknown
 * order has an empty result;</li>
 * <li>/jitvui/action/order/binkuser.action?orderId=&amp;userToken=: binds the order to that user;</li>
 * <li>/api/action/order/alipay.action?orderId=: the order string the pay service is handed.</li>
 * </ul>
 */
final class OrderEndpoints {

    private final Map<String, JsonObject> orders = new ConcurrentHashMap<String, JsonObject>();

    private OrderEndpoints() throws IOException {
        JsonArray list = JsonParser.parseString(DataFiles.read("orders.json")).getAsJsonArray();
        for (JsonElement order : list) {
            orders.put(order.getAsJsonObject().get("id").getAsString(), order.getAsJsonObject());
        }
    }

    static void addTo(BackendServer server) {
        OrderEndpoints store;
        try {
            store = new OrderEndpoints();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.handle("/ui/action/order/getorder.action", store::getOrder);
        server.handle("/jitvui/action/order/binkuser.action", request -> {
            JsonObject order = store.orders.get(String.valueOf(request.param("orderId")));
            if (order == null) {
                return Reply.status(404);
            }
            order.addProperty("userId", request.param("userToken"));
            return Reply.json("{\"result\":1}");
        });
        server.handle("/api/action/order/alipay.action", request -> {
            JsonObject order = store.orders.get(String.valueOf(request.param("orderId")));
            return order == null ? Reply.status(404) : Reply.text("out_trade_no=" + order.get("id").getAsString()
                    + "&subject=" + URLEncoder.encode(order.get("subject").getAsString(), "UTF-8")
                    + "&total_amount=" + order.get("amount").getAsString());
        });
    }

    private Reply getOrder(Request request) throws IOException {
        JsonObject order = orders.get(String.valueOf(request.param("orderId")));
        JsonObject answer = new JsonObject();
        answer.addProperty("result", order == null ? "" : encrypt(order.toString()));
        return Reply.text(URLEncoder.encode(answer.toString(), "UTF-8"));
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("MD5").digest(new byte[0]);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
