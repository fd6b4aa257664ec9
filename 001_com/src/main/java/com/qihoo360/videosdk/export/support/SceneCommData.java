package com.qihoo360.videosdk.export.support;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a page or list sits in the host (scene, subscene and the scene it was opened from) and how
 * it is laid out. Pages pass it on to each other as a JSON string.
 */
public class SceneCommData {

    public int scene;
    public int subscene;
    public int referScene;
    public int referSubscene;
    public int customViewWidth;
    public boolean enablePullToRefresh;
    public boolean enableInviewSearchbar;
    public boolean forceIgnorePadding;
    public String stype;

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("scene", scene);
            json.put("subscene", subscene);
            json.put("referScene", referScene);
            json.put("referSubscene", referSubscene);
            json.put("customViewWidth", customViewWidth);
            json.put("enablePullToRefresh", enablePullToRefresh);
            json.put("enableInviewSearchbar", enableInviewSearchbar);
            json.put("forceIgnorePadding", forceIgnorePadding);
            json.put("stype", stype);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * Returns null for text that is not a JSON object; missing keys read as 0, false or "".
     */
    public static SceneCommData createFromJsonString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            SceneCommData data = new SceneCommData();
            data.scene = json.optInt("scene");
            data.subscene = json.optInt("subscene");
            data.referScene = json.optInt("referScene");
            data.referSubscene = json.optInt("referSubscene");
            data.customViewWidth = json.optInt("customViewWidth");
            data.enablePullToRefresh = json.optBoolean("enablePullToRefresh");
            data.enableInviewSearchbar = json.optBoolean("enableInviewSearchbar");
            data.forceIgnorePadding = json.optBoolean("forceIgnorePadding");
            data.stype = json.optString("stype");
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
