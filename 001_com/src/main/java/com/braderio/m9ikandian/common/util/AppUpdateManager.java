package com.braderio.m9ikandian.common.util;

import android.support.v7.widget.RecyclerView;

import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.response.AppProgressInfo;
import com.braderio.m9ikandian.common.packet.payload.AppInstallPacket;
import com.braderio.m9ikandian.component.activity.UpdateAppListActivity;
import com.braderio.m9ikandian.entity.bean.AppInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Updates of the TV's apps, one at a time: the TV is asked to install the new version (packet 32)
 * and reports its download and install progress (packet 15); the others wait their turn. Keeps the
 * state of each listed package (UpdateAppListActivity.STATE_*) and refreshes the shown list.
 */
public class AppUpdateManager implements ControlListener {

    private static AppUpdateManager instance;
    private final Map<String, Integer> stateMap = new HashMap<String, Integer>();
    private final Map<String, Integer> progressMap = new HashMap<String, Integer>();
    /** Packages waiting for the current update to end, in the order they were asked for. */
    private final Map<String, AppInfoBean> waiting = new LinkedHashMap<String, AppInfoBean>();
    private String current;
    private RecyclerView.Adapter adapter;

    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /** The shown list, refreshed on every change while set; null stops listening to the TV. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        ConnectionManager.getInstance().removeReceiveListener(this);
        if (adapter != null) {
            ConnectionManager.getInstance().addReceiveListener(this);
        }
    }

    public void clear() {
        stateMap.clear();
        progressMap.clear();
        waiting.clear();
        current = null;
    }

    public void setUpdateList(List<AppInfoBean> updateList) {
        for (AppInfoBean app : updateList) {
            stateMap.put(app.getPackageName(), UpdateAppListActivity.STATE_UPDATE);
        }
    }

    public Map<String, Integer> getStateMap() {
        return stateMap;
    }

    public Map<String, Integer> getProgressMap() {
        return progressMap;
    }

    public void updateAll(List<AppInfoBean> updateList) {
        for (AppInfoBean app : updateList) {
            if (stateMap.get(app.getPackageName()) == UpdateAppListActivity.STATE_UPDATE) {
                startUpdate(app.getPackageName(), app);
            }
        }
    }

    public void cancelAll() {
        for (String packageName : new ArrayList<String>(stateMap.keySet())) {
            int state = stateMap.get(packageName);
            if (state == UpdateAppListActivity.STATE_CANCEL || state == UpdateAppListActivity.STATE_WAITING) {
                stateMap.put(packageName, UpdateAppListActivity.STATE_UPDATE);
            }
        }
        waiting.clear();
        progressMap.clear();
        current = null;
    }

    /** Asks the TV to update the app, or queues it while another update runs. */
    public void startUpdate(String packageName, AppInfoBean app) {
        if (current != null) {
            waiting.put(packageName, app);
            stateMap.put(packageName, UpdateAppListActivity.STATE_WAITING);
            return;
        }
        current = packageName;
        stateMap.put(packageName, UpdateAppListActivity.STATE_CANCEL);
        progressMap.put(packageName, 0);
        AppInstallPacket install = new AppInstallPacket();
        install.packageName = packageName;
        install.appName = app.getAppName();
        install.appSize = Long.valueOf(app.getAppSize());
        ConnectionManager.getInstance().sendMessage(install);
    }

    /** The phone stops following the update; the next waiting one starts. */
    public void cancelUpdate(String packageName, AppInfoBean app) {
        stateMap.put(packageName, UpdateAppListActivity.STATE_UPDATE);
        progressMap.remove(packageName);
        if (packageName.equals(current)) {
            current = null;
            startNext();
        }
    }

    /** A tap on a waiting row takes it out of the queue. */
    public void handleWaiting(String packageName) {
        waiting.remove(packageName);
        stateMap.put(packageName, UpdateAppListActivity.STATE_UPDATE);
    }

    private void startNext() {
        if (!waiting.isEmpty()) {
            String next = waiting.keySet().iterator().next();
            startUpdate(next, waiting.remove(next));
        }
    }

    @Override
    public void onMessage(BasePacket packet) {
        if (packet.getCtrlType() != 15) {
            return;
        }
        AppProgressInfo info = (AppProgressInfo) packet;
        if (!stateMap.containsKey(info.packageName) || !info.packageName.equals(current)) {
            return;
        }
        // The statuses as MessageReceiver reads them: 1 progress, 2 installed, 3 failed.
        if (info.status == 1) {
            progressMap.put(info.packageName, info.progress);
            if (info.progress >= 100) {
                stateMap.put(info.packageName, UpdateAppListActivity.STATE_UPDATING);
            }
        } else if (info.status == 2 || info.status == 3) {
            stateMap.put(info.packageName, info.status == 2 ? UpdateAppListActivity.STATE_OPEN : UpdateAppListActivity.STATE_UPDATE);
            progressMap.remove(info.packageName);
            current = null;
            startNext();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
