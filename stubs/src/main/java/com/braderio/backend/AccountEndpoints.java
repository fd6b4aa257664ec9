// Stand-in for the app's web back end (which can't be had here): accounts and what its web pages keep per user.
package com.braderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account pages' endpoints, kept in memory per user (a user is known by the token login
 * gives). Answers are {"code":0,...}, or code 1 with a message for an unknown token or a wrong
 * password.
 * <ul>
 * <li>/jitvui/action/user/login.action (phone, password): logs in, registering a new phone;
 * gives token and userId. /jitvui/action/user/identify.action (userToken): the user's id, head
 * and sign;</li>
 * <li>/jitvfileserver/action/file/upload/img.action: stores the posted image, answers its name
 * as text; /jitvui/action/updateHead.action (head, userToken) and
 * /jitvui/action/updateSign.action (sign, userToken) set them;</li>
 * <li>play records: /jitvui/action/mobile/play/addplay.action (userToken, id, vType) adds one,
 * /jitvui/mobile/playrecord/list.action lists them, /jitvui/mobile/playrecord/delete.action
 * (ids, comma separated) deletes;</li>
 * <li>collections and reservations, each with add (id, name), list and delete (ids):
 * /jitvui/action/collect/{add,list,delete}.action, /jitvui/action/reserve/{add,list,delete}.action.</li>
 * </ul>
 */
final class AccountEndpoints {

    private static final class User {
        final String id;
        final String password;
        String head = "";
        String sign = "";
        final Map<String, Map<String, String>> lists = new LinkedHashMap<String, Map<String, String>>();

        User(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final Map<String, User> byPhone = new LinkedHashMap<String, User>();
    private final Map<String, User> byToken = new LinkedHashMap<String, User>();
    private final List<byte[]> images = new ArrayList<byte[]>();

    private AccountEndpoints() {
    }

    static void addTo(BackendServer server) {
        AccountEndpoints store = new AccountEndpoints();
        server.handle("/jitvui/action/user/login.action", store::login);
        server.handle("/jitvui/action/user/identify.action", request -> store.withUser(request, user -> {
            JsonObject answer = ok();
            answer.addProperty("userId", user.id);
            answer.addProperty("head", user.head);
            answer.addProperty("sign", user.sign);
            return answer;
        }));
        server.handle("/jitvfileserver/action/file/upload/img.action", store::image);
        server.handle("/jitvui/action/updateHead.action", request -> store.withUser(request, user -> {
            user.head = request.param("head");
            return ok();
        }));
        server.handle("/jitvui/action/updateSign.action", request -> store.withUser(request, user -> {
            user.sign = request.param("sign");
            return ok();
        }));
        server.handle("/jitvui/action/mobile/play/addplay.action", store.add("record"));
        server.handle("/jitvui/mobile/playrecord/list.action", store.list("record"));
        server.handle("/jitvui/mobile/playrecord/delete.action", store.delete("record"));
        for (String kind : new String[] {"collect", "reserve"}) {
            server.handle("/jitvui/action/" + kind + "/add.action", store.add(kind));
            server.handle("/jitvui/action/" + kind + "/list.action", store.list(kind));
            server.handle("/jitvui/action/" + kind + "/delete.action", store.delete(kind));
        }
    }

    private interface UserAction {
        JsonObject run(User user);
    }

    private synchronized Reply login(Request request) {
        String phone = request.param("phone");
        String password = request.param("password");
        if (phone == null || phone.isEmpty() || password == null) {
            return failed("phone and password needed");
        }
        User user = byPhone.get(phone);
        if (user == null) {
            user = new User(String.valueOf(10000 + byPhone.size()), password);
            byPhone.put(phone, user);
        } else if (!user.password.equals(password)) {
            return failed("wrong password");
        }
        String token = "t" + Integer.toHexString((phone + byToken.size()).hashCode());
        byToken.put(token, user);
        JsonObject answer = ok();
        answer.addProperty("token", token);
        answer.addProperty("userId", user.id);
        return Reply.json(answer.toString());
    }

    private synchronized Reply image(Request request) {
        images.add(request.body().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        return Reply.text("img/" + images.size() + ".jpg");
    }

    private synchronized Reply withUser(Request request, UserAction action) {
        User user = byToken.get(request.param("userToken"));
        return user == null ? failed("not logged in") : Reply.json(action.run(user).toString());
    }

    private Endpoint add(String kind) {
        return request -> withUser(request, user -> {
            String id = request.param("id");
            if (id == null) {
                return error("id needed");
            }
            String name = request.param("name");
            entries(user, kind).put(id, name != null ? name : request.param("vType"));
            return ok();
        });
    }

    private Endpoint list(String kind) {
        return request -> withUser(request, user -> {
            JsonArray result = new JsonArray();
            for (Map.Entry<String, String> entry : entries(user, kind).entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", entry.getKey());
                item.addProperty("name", entry.getValue());
                result.add(item);
            }
            JsonObject answer = ok();
            answer.add("result", result);
            return answer;
        });
    }

    private Endpoint delete(String kind) {
        return request -> withUser(request, user -> {
            String ids = request.param("ids");
            for (String id : (ids == null ? "" : ids).split(",")) {
                entries(user, kind).remove(id.trim());
            }
            return ok();
        });
    }

    private static Map<String, String> entries(User user, String kind) {
        Map<String, String> entries = user.lists.get(kind);
        if (entries == null) {
            entries = new LinkedHashMap<String, String>();
            user.lists.put(kind, entries);
        }
        return entries;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", message);
        return answer;
    }

    private static Reply failed(String message) {
        return Reply.json(error(message).toString());
    }
}
