/*
 * Prepares a play request for the TV. applyPlayListJson turns server JSON into PlayListServer
 * entries and picks the header type. It records the first entry's name, URL and player settings in
 * AppConfig, then sends this packet through ConnectionManager and hands it to DownloadTipManager.
 * buildBody writes every entry plus action, playPackageName and userPlayCtrl into the shared JSON
 * object and returns null, so toByteBuffer sends that object.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import com.braderio.m9ikandian.common.DownloadTipManager;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.entity.PlayListServer;
import com.braderio.m9ikandian.common.base.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放列表数据
 */
public class PlayListPacket extends BasePacket {

    public static final int USER_CTRL_ENABLED = 1;

    /**
     * Sent as "userPlayCtrl"; USER_CTRL_ENABLED is 1.
     */
    public int userPlayCtrl;

    private String playPackageName;
    //播放前后action
    public static final int ACTION_STOP = 0;
    public static final int ACTION_START = 1;
    /**
     * ACTION_STOP or ACTION_START, sent as "action"; 0 by default.
     */
    private int action;

	private List<PlayListServer.PlayListEntity> playList = new ArrayList<PlayListServer.PlayListEntity>();

    public PlayListPacket() {
        super(PacketFactory.CTRL_TYPE_1);
    }

    /**
     * 获取播放包名
     */
    public String getPlayPackageName() {
        return playPackageName;
    }

    public void setPlayPackageName(String playPackageName) {
        this.playPackageName = playPackageName;
    }

    /**
     * 获取播放状态
     */
    public int getAction() {
        return action;
    }

    /**
     * 播放状态
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * 取第一个app
     */
    public PlayListServer.PlayListEntity getFirstEntity() {
        // Returns null for an empty list; a null list set through setPlayList would throw here.
        if (playList.size() > 0) {
            return playList.get(0);
        }
        return null;
    }

    @Override
    public String buildBody(JSONObject jsonObject) {

        JSONArray jsonArray = new JSONArray();
        try {
            // The try covers the whole loop, so a failing put skips all later entries and the
            // trailing keys.
            for (PlayListServer.PlayListEntity entity : playList) {
                JSONObject json = new JSONObject();

                json.put("appId", entity.appId);
                json.put("packageName", entity.packageName);
                json.put("appName", entity.appName);
                json.put("versionCode", entity.versionCode);
                json.put("versionName", entity.versionName);
                json.put("downloadUrl", entity.downloadUrl);
                json.put("videoId", entity.videoId);
                json.put("playType", entity.playType);
                json.put("videoType", entity.videoType);
                json.put("videoNum", entity.videoNum);

                json.put("playName", entity.playName);
                json.put("url", entity.url);
                json.put("id", entity.id);
                json.put("lastIndex", entity.lastIndex);
                json.put("playData", entity.playData);
                jsonArray.put(json);
            }
            jsonObject.put("playList", jsonArray);
            jsonObject.put("action", action);
            jsonObject.put("playPackageName", playPackageName);
            jsonObject.put("userPlayCtrl", userPlayCtrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean parse(String bodyStr) {
        return false;
    }

    public List<PlayListServer.PlayListEntity> getPlayList() {
        return playList;
    }

    public void setPlayList(List<PlayListServer.PlayListEntity> playList) {
        this.playList = playList;
    }

    public void applyPlayListJson(String json) {

        PlayListServer server = GsonUtil.fromJson(json, PlayListServer.class);

        // The header becomes type 1 for "com_play" and 38 for anything else, null included. This
        // runs before the empty-list check, so the type changes even when nothing is sent.
        setCtrlType("com_play".equals(server.ctrlType) ? PacketFactory.CTRL_TYPE_1 : PacketFactory.CTRL_TYPE_38);
        // An empty or missing list shows a toast and returns without sending.
        if (server.list == null || server.list.isEmpty()) {
            ToastHelper.showShortToast(M9iApp.getInstance(), "播放数据已过期");
            return;
        }
        setPlayList(server.list);

        PlayListServer.PlayListEntity entity = server.list.get(0);
        AppConfig.playName = entity.playName;
        AppConfig.url = entity.url;

        // True only when series equals "one".
        AppConfig.isFirstLaunch = "one".equals(entity.series);

        // playType 1 sets playerType 3 and the live player's package, and playType 3 sets
        // playerType 0; other values leave both as they were.
        if (1 == entity.playType) {
            AppConfig.playerType = 3;
            setPlayPackageName(SettingPrefs.getLivePlayer(M9iApp.getInstance()).packageName);

        } else if (3 == entity.playType) {
            AppConfig.playerType = 0;
        }

        // The list, type and package are all set before this call, so the sent body reflects them.
        ConnectionManager.getInstance().sendMessage(this);
        DownloadTipManager.getInstance().setPendingApp(this);
    }
}
