/*
 * Runs the device and app database managers under Robolectric and checks what their public read
 * methods return after a series of saves, upserts and deletes. Each test wraps a new manager in
 * open(), which records it. The @After method then reads the manager's SQLiteOpenHelper out of its
 * dbHelper field by reflection and closes it before the next test.
 */
package com.braderio.m9ikandian.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.braderio.m9ikandian.entity.AppInfoModel;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.entity.HomeContentDBInfo;
import com.braderio.m9ikandian.entity.HomeTabDBInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> managers = new ArrayList<Object>();

    /**
     * Records the manager for closing and returns it unchanged, so a test can wrap the constructor
     * call in place.
     */
    private <T> T open(T manager) {
        managers.add(manager);
        return manager;
    }

    /** The managers keep their database open for the app's life; a test closes what it opened. */
    @After
    public void closeDatabases() throws Exception {
        for (Object manager : managers) {
            // getDeclaredField sees only fields declared by the exact class given, so the class
            // holding dbHelper is chosen per manager: BaseDBManager for an AppDBManager and
            // DevDBManager for anything else. Any other manager type would fail here with
            // NoSuchFieldException.
            Class<?> type = manager instanceof AppDBManager ? BaseDBManager.class : DevDBManager.class;
            Field helper = type.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            ((SQLiteOpenHelper) helper.get(manager)).close();
        }
    }

    /**
     * Only MAC and IP vary, so two devices with the same MAC stand for one TV seen at different
     * addresses.
     */
    private static DevInfo tv(String mac, String ip) {
        DevInfo dev = new DevInfo();
        dev.setBoxId(6);
        dev.setBoxName("海信电视");
        dev.setMac(mac);
        dev.setIp(ip);
        return dev;
    }

    @Test
    public void aTvIsSavedByMacRenamedFoundAgainAndDeleted() {
        DevDBManager store = open(new DevDBManager(context));
        store.upsertDevInfoByMac(tv("AABBCC001122", "192.168.1.20"));
        store.upsertDevInfoByMac(tv("AABBCC003344", "192.168.1.21"));

        // This has the same MAC as the first device but a new IP and a changed name. The upsert is
        // expected to update that row, so the list stays at two.
        DevInfo renamed = tv("AABBCC001122", "192.168.1.30");
        renamed.setChangeName("客厅电视");
        store.upsertDevInfoByMac(renamed);

        List<DevInfo> saved = store.getDevInfoList();
        assertEquals(2, saved.size());
        DevInfo first = saved.get(0);
        // The test expects the upsert to write the stored row's id back into the object passed in,
        // and the list to return that row first.
        assertEquals(renamed.getId(), first.getId());
        assertEquals("客厅电视", first.getChangeName());
        assertEquals("192.168.1.30", first.getIp());
        assertEquals(6, first.getBoxId());
        // A device saved without protocol types reads back with an empty list, not null.
        assertEquals(0, first.getProtocolTypes().size());

        store.deleteDevInfoByMac("AABBCC001122");
        store.deleteDevInfoByMac("FFFFFFFFFFFF");
        assertEquals("AABBCC003344", store.getDevInfoList().get(0).getMac());
        assertEquals(1, store.getDevInfoList().size());
    }

    @Test
    public void saveInsertsWithoutAnIdAndUpdatesByIdWhileANullMacIsNotSaved() {
        DevDBManager store = open(new DevDBManager(context));
        // A device whose MAC is null is expected to be skipped, which leaves the store empty.
        store.upsertDevInfoByMac(tv(null, "10.0.0.2"));
        assertTrue(store.getDevInfoList().isEmpty());

        DevInfo dev = tv("001122334455", "10.0.0.3");
        // dev has no id yet, so this save inserts. The second save, after the MAC changes, updates
        // that same row by id, leaving one row with the new MAC.
        store.saveDevInfo(dev);
        dev.setMac("665544332211");
        store.saveDevInfo(dev);
        assertEquals("665544332211", store.getDevInfoList().get(0).getMac());
        assertEquals(1, store.getDevInfoList().size());

        store.clearDevInfos();
        assertTrue(store.getDevInfoList().isEmpty());
    }

    @Test
    public void theAppAndHomeStoresKeepOneRowPerKeyAndReturnIt() {
        AppDBManager store = open(new AppDBManager(context));
        AppInfoModel app = new AppInfoModel();
        app.packageName = "com.example.player";
        app.appName = "Player";
        app.time = 1L;
        store.saveAppInfo(app);
        AppInfoModel opened = new AppInfoModel();
        opened.packageName = "com.example.player";
        opened.appName = "Player";
        opened.time = 2L;
        // Same package name with a later time: this save should replace the first row's time and
        // take over its id.
        store.saveAppInfo(opened);
        List<AppInfoModel> apps = store.getAppInfoList();
        assertEquals(1, apps.size());
        assertEquals(2L, apps.get(0).time);
        assertEquals(app.getId(), opened.getId());

        store.saveHomeTab(new HomeTabDBInfo(1L, "[\"old\"]"));
        store.saveHomeTab(new HomeTabDBInfo(1L, "[\"new\"]"));
        List<HomeTabDBInfo> tabs = store.getHomeTabList();
        assertEquals(1, tabs.size());
        assertEquals("[\"new\"]", tabs.get(0).getHometabData());

        // tab1 is saved twice and keeps only the later data, while tab2 gets its own row. An index
        // id that was never saved reads back as null.
        store.saveHomeContent(new HomeContentDBInfo("tab1", "{a}"));
        store.saveHomeContent(new HomeContentDBInfo("tab1", "{b}"));
        store.saveHomeContent(new HomeContentDBInfo("tab2", "{c}"));
        assertEquals("{b}", store.getHomeContentByIndexId("tab1").getHomeContentData());
        assertEquals("{c}", store.getHomeContentByIndexId("tab2").getHomeContentData());
        assertNull(store.getHomeContentByIndexId("tab3"));
    }
}
