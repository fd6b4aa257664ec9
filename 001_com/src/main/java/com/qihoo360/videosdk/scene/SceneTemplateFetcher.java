/*
 * Fetches the template assignment for each scene and converts it to and from JSON. fetchTemplates
 * sends the factory's template request through FetchTask, parseList turns the reply's "data" array
 * into SceneTemplate objects, and listToJson and listFromJson let a list be saved as a JSON string
 * and read back.
 */
package com.qihoo360.videosdk.scene;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.videosdk.format.JsonUtil;
import com.qihoo360.videosdk.scene.request.RequestFactory;
import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.task.fetch.FetchTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneTemplateFetcher {

    /**
     * One scene, subscene and channel, with an action number and the list of template numbers for
     * it.
     */
    public static class SceneTemplate {

        public int scene;

        public int subscene;

        public String channel;

        public int action;

        public List<Integer> templates;

        static List<SceneTemplate> parseList(Context ctx, ServiceRequest request, String response) {
            // An empty response gives an immutable empty list, so callers must not add to it.
            if (TextUtils.isEmpty(response)) {
                return Collections.emptyList();
            }
            final List<SceneTemplate> list = new ArrayList<SceneTemplate>();
            try {
                JSONObject outJson = new JSONObject(response);
                int errno = outJson.optInt("errno");
                // A non-zero errno or a missing "data" array gives an empty, mutable list rather
                // than null.
                if (errno == 0) {
                    JSONArray array = outJson.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            // getJSONObject throws on an element that is not an object; that ends
                            // the loop, but items parsed before it stay in the returned list.
                            SceneTemplate t = SceneTemplate.fromJson(array.getJSONObject(i));
                            if (t != null) {
                                list.add(t);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
            }
            return list;
        }

        /**
         * Missing fields default to 0 or an empty string, and templates is always a non-null list.
         */
        static SceneTemplate fromJson(JSONObject obj) {
            SceneTemplate t = new SceneTemplate();
            t.scene = obj.optInt("scene");
            t.subscene = obj.optInt("subscene");
            t.channel = obj.optString("channel");
            t.action = obj.optInt("action");
            t.templates = new ArrayList<Integer>();
            JSONArray array = obj.optJSONArray("templates");
            if (array != null && array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    // A template entry that is not a number becomes 0.
                    t.templates.add(array.optInt(i));
                }
            }
            return t;
        }

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            JsonUtil.putInt(obj, "scene", scene);
            JsonUtil.putInt(obj, "subscene", subscene);
            JsonUtil.putString(obj, "channel", channel);
            JsonUtil.putNumber(obj, "action", action);
            JSONArray array = new JSONArray();
            // Null or empty templates are written as an empty array.
            if (templates != null && templates.size() > 0) {
                for (Integer template : templates) {
                    array.put(template);
                }
            }
            JsonUtil.putArray(obj, "templates", array);
            return obj;
        }

        public static String listToJson(List<SceneTemplate> list) {
            JSONArray array = new JSONArray();
            // A null or empty list gives "[]".
            if (list != null && list.size() > 0){
                for (SceneTemplate t : list){
                    JsonUtil.appendObject(array, t.toJson());
                }
            }
            return array.toString();
        }
        
        /**
         * Returns null for malformed or null input and also for an empty array; so listToJson of
         * an empty list, "[]", reads back as null, not as an empty list.
         */
        public static List<SceneTemplate> listFromJson(String json) {
            try{
                JSONArray array = new JSONArray(json);
                if (array != null && array.length() > 0){
                    List<SceneTemplate> list = new ArrayList<SceneTemplate>();
                    for (int i = 0; i < array.length(); i ++){
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null){
                            list.add(SceneTemplate.fromJson(obj));
                        }
                    }
                    return list;
                }
            }catch(Exception e){                
            }
            return null;
        }

    }

    public interface TemplateCallback {

        void onResult(ServiceRequest request, List<SceneTemplate> list, int code);
    }

    public static void fetchTemplates(final Context ctx, final TemplateCallback callback) {
        // If the factory returns null, nothing is sent and the callback is never called.
        ServiceRequest request = RequestFactory.createTemplateRequest();
        if (request != null) {
            new FetchTask(ctx, request, new FetchTask.FetchCallback() {

                @Override
                public void onFetched(Context ctx, long startMillis, long endMillis, ServiceRequest request, String response, int code) {
                    if (callback != null) {
                        List<SceneTemplate> list = SceneTemplate.parseList(ctx, request, response);
                        callback.onResult(request, list, code);
                    }
                }
            }).execute();
        }
    }

}
