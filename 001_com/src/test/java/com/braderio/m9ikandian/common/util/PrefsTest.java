/*
 * Checks the preference stores on a fresh Robolectric application: each starts at its default, and
 * a value that is set is read back.
 */
package com.braderio.m9ikandian.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braderio.m9ikandian.entity.user.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void storesKeepWhatIsSavedAndStartWithTheirDefaults() {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(AppPrefs.isFirstRecord(context));
        AppPrefs.setFirstRecord(context, false);
        assertFalse(AppPrefs.isFirstRecord(context));

        ReserveDialogPrefs reminders = ReserveDialogPrefs.getInstance(context);
        assertTrue(reminders.isReserveDialogEnabled());
        reminders.setReserveDialogEnabled(false);
        assertFalse(reminders.isReserveDialogEnabled());

        // voiceRemindPending starts true; the first isVoiceRemind call returns true and clears it.
        assertTrue(SettingPrefs.voiceRemindPending);
        assertTrue(SettingPrefs.isVoiceRemind());
        assertFalse(SettingPrefs.voiceRemindPending);
        SettingPrefs.setNewNotice(false);
        assertFalse(SettingPrefs.isNewNotice());

        AppInfo player = SettingPrefs.getLivePlayer(context);
        assertEquals("com.elinkway.tvlive2", player.packageName);
        // The value is "package,app name", and the part after the comma becomes appName.
        SettingPrefs.setLivePlayer(context, "hdpfans.com,HDP直播");
        assertEquals("HDP直播", SettingPrefs.getLivePlayer(context).appName);
    }
}
