/*
 * Holds the fields every feed template shares: its type code and list position, request and
 * response timestamps, the scene context it was requested in, display flags, action, channel,
 * content type and unique id, plus the UI state flags selected, visible and loaded. Subclasses
 * supply toJsonString. fillJson writes the common fields under fixed keys and parseFields reads
 * the same keys back, so the two form a round trip. toSceneCommData hands the scene context on to
 * a SceneCommData, and BY_INDEX orders templates by list position.
 */
package com.qihoo360.videosdk.template;

import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.JsonUtil;

import java.util.Comparator;

import org.json.JSONObject;

public abstract class BaseTemplate {

    /**
     * Type code stored under the key "tt"; TemplateFactory.parseTemplate dispatches on it, with 3,
     * 4, 5, 7 and 11 each picking a parser.
     */
    public int templateType;
    /**
     * Position of the template in its list; BY_INDEX sorts on it.
     */
    public int index;

    public long requestTs;
    public long responseTs;

    public int scene;
    public int subscene;

    public int referScene;
    public int referSubscene;
    public int customViewWidth;
    public boolean forceIgnorePadding;

    public String stype;

    public boolean forceHideIgnoreButton;
    public boolean forceJumpVideoDetail;
    public boolean forceShowOnTop;
    public boolean forceShowFullscreen;

    public int action;
    public String channel;
    public int contentType;
    public String uniqueId;

    /**
     * The UI state flags start false. fillJson does not write them and parseFields does not read
     * them, so they do not survive serialization.
     */
    public boolean selected = false;

    public boolean visible = false;
    public boolean loaded = false;
    /** 按 index 从小到大排序 **/
    public static final Comparator<BaseTemplate> BY_INDEX = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {
            // Subtracts the two indices. Index 2 against 5 gives -3, so the template at 2 sorts
            // first, and equal indices give 0.
            return ((BaseTemplate) o1).index - ((BaseTemplate) o2).index;
        }
    };

    /**
     * Builds a new SceneCommData from this template's scene fields. Pull-to-refresh is always
     * switched off here, whatever the original context had.
     */
    public SceneCommData toSceneCommData() {
        final SceneCommData comm = new SceneCommData();
        comm.scene = scene;
        comm.subscene = subscene;
        comm.referScene = referScene;
        comm.referSubscene = referSubscene;
        comm.customViewWidth = customViewWidth;
        comm.forceIgnorePadding = forceIgnorePadding;
        comm.enablePullToRefresh = false;
        comm.stype = stype;
        return comm;
    }

    public abstract String toJsonString();

    /**
     * A null json is ignored. customViewWidth and forceIgnorePadding are not written. contentType
     * goes under the key "type" and uniqueId under "uniqueid".
     */
    protected void fillJson(final JSONObject json) {
        if (json != null) {
            JsonUtil.putInt(json, "tt", templateType);
            JsonUtil.putInt(json, "index", index);

            JsonUtil.put(json, "requestTs", requestTs);
            JsonUtil.put(json, "responseTs", responseTs);

            JsonUtil.putInt(json, "scene", scene);
            JsonUtil.putInt(json, "subscene", subscene);

            JsonUtil.putInt(json, "referScene", referScene);
            JsonUtil.putInt(json, "referSubscene", referSubscene);

            JsonUtil.put(json, "stype", stype);
            JsonUtil.put(json, "forceHideIgnoreButton", forceHideIgnoreButton);
            JsonUtil.put(json, "forceJumpVideoDetail", forceJumpVideoDetail);
            JsonUtil.put(json, "forceShowOnTop", forceShowOnTop);
            JsonUtil.put(json, "forceShowFullscreen", forceShowFullscreen);

            JsonUtil.putInt(json, "action", action);
            JsonUtil.put(json, "channel", channel);
            JsonUtil.putInt(json, "type", contentType);
            JsonUtil.put(json, "uniqueid", uniqueId);
        }
    }

    /**
     * Reads the keys fillJson writes. A missing key yields 0, false or an empty string rather than
     * keeping the current value, while a null json leaves every field untouched.
     */
    protected void parseFields(final JSONObject json) {
        if (json != null) {
            templateType = json.optInt("tt");
            index = json.optInt("index");

            requestTs = json.optLong("requestTs");
            responseTs = json.optLong("responseTs");

            scene = json.optInt("scene");
            subscene = json.optInt("subscene");

            referScene = json.optInt("referScene");
            referSubscene = json.optInt("referSubscene");

            stype = json.optString("stype");
            forceHideIgnoreButton = json.optBoolean("forceHideIgnoreButton");
            forceJumpVideoDetail = json.optBoolean("forceJumpVideoDetail");
            forceShowOnTop = json.optBoolean("forceShowOnTop");
            forceShowFullscreen = json.optBoolean("forceShowFullscreen");

            action = json.optInt("action");
            channel = json.optString("channel");
            contentType = json.optInt("type");
            uniqueId = json.optString("uniqueid");
        }
    }

    @Override
    public String toString() {
        // Labels each field with a letter, in declaration order, instead of its name.
        return "A{" +
                "a=" + templateType +
                ", b=" + index +
                ", c=" + requestTs +
                ", d=" + responseTs +
                ", e=" + scene +
                ", f=" + subscene +
                ", g=" + referScene +
                ", h=" + referSubscene +
                ", i=" + customViewWidth +
                ", j=" + forceIgnorePadding +
                ", k='" + stype + '\'' +
                ", l=" + forceHideIgnoreButton +
                ", m=" + forceJumpVideoDetail +
                ", n=" + forceShowOnTop +
                ", o=" + forceShowFullscreen +
                ", p=" + action +
                ", q='" + channel + '\'' +
                ", r=" + contentType +
                ", s='" + uniqueId + '\'' +
                ", t=" + selected +
                ", u=" + visible +
                ", v=" + loaded +
                '}';
    }
}
