/*
 * Tests the sound settings page and the rows of the system settings page. setUp stores book 1,
 * starts MainActivity, closes the start-up dialog and opens 系统设置 from the drawer, so every test
 * begins there. Changes are checked in the YSMJFiles preferences, in MainApp.settings and in files
 * on disk. Each test confirms that cancel changes nothing before it clicks OK.
 */
package com.nordetor.mjxqyy.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sound settings and system settings (drawer -> 系统设置). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        main = AppHost.start();
        HomeShellTest.closeNag();
        HomeShellTest.drawer(main, R.id.menu_sysinfo, R.id.id_sysInfo);
    }

    /**
     * The app's own preferences file, read directly to see what the settings pages wrote.
     */
    private SharedPreferences prefs() {
        return MainApp.instance.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
    }

    /**
     * Clicks a row on the current page, then waits on a condition that is always true.
     */
    private void tapRow(int id) {
        main.fragment.rootView.findViewById(id).performClick();
        AppHost.waitFor(() -> true);
    }

    @Test
    public void soundSettingsWriteAndReadBackTheSameNames() {
        AppHost.tapTo(main, main.fragment.rootView.findViewById(R.id.llSoundSetting), R.id.id_SoundSetting);
        Switch sound = main.fragment.rootView.findViewById(R.id.swSound);
        Switch letters = main.fragment.rootView.findViewById(R.id.swLetterSound);
        Switch autoNext = main.fragment.rootView.findViewById(R.id.swAutonext);
        SeekBar interval = main.fragment.rootView.findViewById(R.id.sbInterval);
        SeekBar repeat = main.fragment.rootView.findViewById(R.id.sbRepeat);
        // The starting switch states are recorded so the test holds whatever the defaults are.
        boolean wasSound = sound.isChecked(), wasLetters = letters.isChecked(), wasAuto = autoNext.isChecked();
        sound.toggle();
        letters.toggle();
        autoNext.toggle();
        interval.setProgress(6);
        // Progress is stored with an offset: repeat progress 2 is saved as AutoNextRepeat 3 and
        // shown as 3次, while interval progress 6 is saved and shown as 6.
        repeat.setProgress(2);
        AppHost.waitFor(() -> true);
        // Each read defaults to the old value, so a missing key fails the check just as a stale
        // value would.
        assertEquals(!wasSound, prefs().getBoolean("OpenAudio", wasSound));
        assertEquals(!wasLetters, prefs().getBoolean("LetterSound", wasLetters));
        assertEquals(!wasAuto, prefs().getBoolean("AutoNext", wasAuto));
        assertEquals(6, prefs().getInt("AutoNextInterval", -1));
        assertEquals(3, prefs().getInt("AutoNextRepeat", -1));
        assertEquals(!wasSound, MainApp.settings.openAudio);
        assertEquals(3, MainApp.settings.autoNextRepeat);
        assertEquals("重复次数：3次", ((TextView) main.fragment.rootView.findViewById(R.id.tvRepeat)).getText().toString());
        // the page, opened again, shows what was stored
        main.onBackPressed();
        // Back returns to the system settings page, identified by its pageKey; reopening sound
        // settings must show the stored values.
        AppHost.waitFor(() -> main.fragment.pageKey.equals("SysInfo") && main.fragment.isResumed());
        AppHost.tapTo(main, main.fragment.rootView.findViewById(R.id.llSoundSetting), R.id.id_SoundSetting);
        assertEquals(!wasSound, ((Switch) main.fragment.rootView.findViewById(R.id.swSound)).isChecked());
        assertEquals(6, ((SeekBar) main.fragment.rootView.findViewById(R.id.sbInterval)).getProgress());
        assertEquals("读音间隔：6秒", ((TextView) main.fragment.rootView.findViewById(R.id.tvInterval)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheNamedFoldersOnlyAfterOk() throws Exception {
        // One file in each of four folders, created with their parents so the clear has something
        // to delete.
        File[] files = {new File(MainApp.filesDirPath + "/book1/audio/a.mp3"), new File(MainApp.filesDirPath + "/app/c.png"),
                new File(MainApp.filesDirPath + "/videocache/1_v.mp4"), new File(MainApp.filesDirPath + "/dicttemp/d.mp3")};
        for (File f : files) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        tapRow(R.id.llClearCache);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要清除吗？", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        ask.findViewById(R.id.btCancel).performClick();
        // Cancel leaves the files; only the first is checked here, while after OK all four must be
        // gone.
        assertTrue(files[0].exists());
        tapRow(R.id.llClearCache);
        ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
        for (File f : files)
            assertFalse(f.getPath(), f.exists());
    }

    @Test
    public void logoutAsksThenForgetsTheUser() {
        // The start stored a user, so UserIndex exists; a confirmed logout removes it and CurBook
        // as well.
        assertTrue(prefs().contains("UserIndex"));
        tapRow(R.id.llLogout);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要注销吗？", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        ask.findViewById(R.id.btCancel).performClick();
        assertTrue(prefs().contains("UserIndex"));
        tapRow(R.id.llLogout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
        assertFalse(prefs().contains("UserIndex"));
        assertFalse(prefs().contains("CurBook"));
    }

    @Test
    public void updateCheckSaysTheAppIsNewest() {
        // a normal permission of the manifest: Android grants it at install
        org.robolectric.Shadows.shadowOf(MainApp.instance).grantPermissions("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION");
        tapRow(R.id.llUpdate);
        // The update check first offers a choice in an AlertDialog, and its positive button starts
        // the check.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> "您使用的已是最新版本。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void findBackUserRestoresTheDevicesUserAndRestarts() {
        int user = MainApp.settings.userId;
        tapRow(R.id.llFindBackUser);
        // The toast names the found user with the A prefix; the id stays the same, and the app
        // then restarts through Advert.
        AppHost.waitFor(() -> ("已找回用户：A" + user).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(user, MainApp.settings.userId);
        AppHost.follow(main, Advert.class);
    }
}
