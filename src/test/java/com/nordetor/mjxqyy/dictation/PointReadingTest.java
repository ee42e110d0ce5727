/*
 * Robolectric tests that drive the point-reading area of MainActivity from the unit list through
 * the page grid to the page reader, its sentence dialogs, repeat, continuous and read-aloud modes,
 * and its settings. Before each test, AppHost stores book 1, starts the activity and opens the
 * tile. The helpers then navigate, tap at fractions of the shown page, and read the latest dialog,
 * toast, downloaded files, shadow media players and shared preferences. Most waits run on
 * Robolectric's paused clock, while the recording test also sleeps in real time so that the
 * recorder's own thread can write.
 */
package com.nordetor.mjxqyy.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.ClickTextDialog;
import com.nordetor.mjxqyy.diandu.DianduUnit;
import com.nordetor.mjxqyy.diandu.PlayClickListener;
import com.nordetor.mjxqyy.diandu.PlayRecordClickListener;
import com.nordetor.mjxqyy.diandu.dianduPagesFragment;
import com.nordetor.mjxqyy.diandu.trackFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Point-reading (课本点读): home tile -> units -> page grid -> page reader and its dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackParamsShadow.class)
public class PointReadingTest {
    /**
     * Set in setUp; readingEverySentenceMarksThePageDone replaces it with a fresh start to see
     * what a later launch lists.
     */
    private MainActivity main;

    /**
     * The steps run in order: the book is stored before the activity starts, and the tile is
     * opened on the started activity, so every test begins on the unit list.
     */
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        main = AppHost.start();
        AppHost.openTile(main, "课本点读");
    }

    /**
     * getChildAt counts only laid-out rows, so the position is shifted by the first visible one;
     * with rows 3 to 9 shown, position 5 is child 2.
     */
    private static void click(AdapterView<?> list, int i) {
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
    }

    /** Unit -> page grid, waiting until pages and audio are in and the popup is gone. */
    private dianduPagesFragment openUnit(int position) {
        AdapterView<?> units = main.fragment.rootView.findViewById(R.id.lvUnitlist);
        click(units, position);
        // Checking isResumed as well as the type keeps later lookups off a fragment that is still
        // starting.
        AppHost.waitFor(() -> main.fragment instanceof dianduPagesFragment && main.fragment.isResumed());
        dianduPagesFragment grid = (dianduPagesFragment) main.fragment;
        // A null popup together with grid children marks the end of loading; a tap before then
        // could find no cell.
        AppHost.waitFor(() -> grid.popupWindow == null && grid.gridView.getChildCount() > 0);
        return grid;
    }

    private trackFragment openPage(int page) {
        // Always unit 0, the one unitListShowsUnitsAndLocksTheUnpaidOnes shows is not locked.
        dianduPagesFragment grid = openUnit(0);
        click(grid.gridView, page);
        AppHost.waitFor(() -> main.fragment instanceof trackFragment && main.fragment.isResumed());
        trackFragment track = (trackFragment) main.fragment;
        // Until the current page is laid out its width is 0, and tap would land every touch at
        // 0,0.
        AppHost.waitFor(() -> track.pageViews.get(track.pager.getCurrentItem()).getWidth() > 0);
        return track;
    }

    /** Taps the shown page at the given fractions of its width and height. */
    private static void tap(trackFragment track, double fx, double fy) {
        View page = track.pageViews.get(track.pager.getCurrentItem());
        // Example: on a 1000 by 1600 page, fx 0.5 and fy 0.25 give x = 500, y = 400.
        float x = (float) (page.getWidth() * fx), y = (float) (page.getHeight() * fy);
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up comes 50 ms later, a short tap sent straight
        // to the page view.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the work the tap posted, such as showing a sentence dialog, before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Dialog d) {
        return ((TextView) d.findViewById(R.id.tvText)).getText().toString();
    }

    private static Dialog shown() {
        // The latest dialog may be one already dismissed, so the isShowing check fails a test that
        // expects a new one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static File book(String name) {
        return new File(MainApp.filesDirPath + "/book1/" + name);
    }

    private static boolean plays(android.media.MediaPlayer p, String path) {
        // The shadow player records its data source, so comparing DataSource values tells which
        // file a player was given.
        return DataSource.toDataSource(path).equals(shadowOf(p).getDataSource());
    }

    private SharedPreferences prefs() {
        // Read by readAlongSettingsAreKeptAndUsed for the DDSpeed, DDShowTextMode and
        // DDOriginalSound keys.
        return main.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
    }

    // ---- units, locked for a trial user ----

    @Test
    public void unitListShowsUnitsAndLocksTheUnpaidOnes() {
        assertTrue(main.fragment instanceof DianduUnit);
        AdapterView<?> units = main.fragment.rootView.findViewById(R.id.lvUnitlist);
        assertEquals(3, units.getCount());
        String shown = AppHost.screenText(units);
        assertTrue(shown, shown.contains("Hello!") && shown.contains("My Family"));
        // The destination is kept before tapping locked unit 1, so the last check proves the tap
        // only showed the purchase dialog.
        int destination = main.navController.getCurrentDestination().getId();
        click(units, 1);
        Dialog nag = shown();
        assertEquals("购买", ((TextView) nag.findViewById(R.id.btSelect)).getText().toString());
        assertEquals(destination, main.navController.getCurrentDestination().getId());
    }

    // ---- the page grid, its images and audio ----

    @Test
    public void pageGridListsTheUnitPagesAndDownloadsThem() {
        dianduPagesFragment grid = openUnit(0);
        assertEquals(2, grid.gridView.getCount());
        assertEquals(2, MainApp.adManager.currentUnit.m_pagelist.size());
        // Each page needs a non-empty image and its own mp3 on disk, which shows the grid
        // downloaded them.
        assertTrue(book("pages/p101_1.png").length() > 0);
        assertTrue(book("pages/p101_2.png").length() > 0);
        assertTrue(book("mp3/u101_1.mp3").length() > 0 && book("mp3/u101_2.mp3").length() > 0);   // one audio per page
        assertEquals("Unit 1", main.subTitleView.getText().toString());
    }

    @Test
    public void notBoughtPageGoesHomeWithANotice() {
        // With the flag set, reopening the tile and tapping unit 1 ends back home with the
        // purchase toast instead of the dialog.
        MainApp.adManager.loaded = true;
        main.onBackPressed();
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_home && main.fragment.isResumed());
        AppHost.openTile(main, "课本点读");
        AdapterView<?> units = main.fragment.rootView.findViewById(R.id.lvUnitlist);
        click(units, 1);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_home && main.fragment.isResumed());
        assertEquals("读取点读信息出错，请检查您是否已购买本书。", ShadowToast.getTextOfLatestToast());
    }

    // ---- the page reader ----

    @Test
    public void tapOnASentencePlaysItAndShowsItsText() {
        trackFragment track = openPage(0);
        assertEquals("Unit 1", track.titleView.getText().toString());
        int before = ShadowDialog.getShownDialogs().size();
        // A tap at 95% of the height must add no shown dialog, counted before and after; the tap
        // at 25% hits the first sentence.
        tap(track, 0.5, 0.95);
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        tap(track, 0.5, 0.25);
        Dialog d = shown();
        assertTrue(text(d), text(d).contains("Hello! I'm Tom."));
        assertTrue(text(d).contains("你好！我是汤姆。"));
        assertEquals(0, track.rangeStart);
    }

    @Test
    public void arrowsTurnPagesAndTheLastPageHidesNext() {
        trackFragment track = openPage(0);
        View pre = track.rootView.findViewById(R.id.ivPre), next = track.rootView.findViewById(R.id.ivNext);
        // On the first page the previous arrow is gone; after one step, page index 1 is the last
        // of two and hides next.
        assertEquals(View.GONE, pre.getVisibility());
        next.performClick();
        AppHost.waitFor(() -> track.pager.getCurrentItem() == 1);
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, pre.getVisibility());
        pre.performClick();
        AppHost.waitFor(() -> track.pager.getCurrentItem() == 0);
    }

    @Test
    public void aPageWithoutItsImageStillOpensAndTurns() {
        dianduPagesFragment grid = openUnit(0);
        // The image is deleted after the grid loaded, so the reader opens that page with no image
        // file.
        assertTrue(book("pages/p101_1.png").delete());
        click(grid.gridView, 0);
        AppHost.waitFor(() -> main.fragment instanceof trackFragment && main.fragment.isResumed());
        trackFragment track = (trackFragment) main.fragment;
        track.rootView.findViewById(R.id.ivNext).performClick();
        AppHost.waitFor(() -> track.pager.getCurrentItem() == 1);
    }

    // ---- repeat a range, continuous play ----

    @Test
    public void repeatRangeLoopsFromItsEndBackToItsStart() {
        trackFragment track = openPage(0);
        // The repeat button moves to mode 1 and shows a prompt; the two taps then choose the first
        // and second sentences as the range and mode becomes 3.
        track.btnRepeat.performClick();
        assertEquals(1, track.playMode);
        shown().dismiss();
        tap(track, 0.5, 0.25);
        tap(track, 0.5, 0.65);
        assertEquals(3, track.playMode);
        Dialog d = shown();
        assertTrue(text(d).contains("Hello! I'm Tom."));
        // The text goes from sentence one to two and back to one, which proves playback loops over
        // the range.
        AppHost.waitFor(() -> text(d).contains("Hi! My name is Amy."));
        AppHost.waitFor(() -> text(d).contains("Hello! I'm Tom."));
        assertTrue(d.isShowing());
    }

    @Test
    public void continuousPlayReadsThePageInTurn() {
        trackFragment track = openPage(0);
        track.btnSuccessive.performClick();
        assertEquals(4, track.playMode);
        Dialog d = shown();
        assertTrue(text(d).contains("Hello! I'm Tom."));
        AppHost.waitFor(() -> text(d).contains("Hi! My name is Amy."));
        // Dismissing the dialog and idling ends continuous play, shown by mode returning to 0.
        d.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, track.playMode);
    }

    // ---- 我来读 ----

    /** A microphone that hears a 440 Hz tone, a buffer every 20 ms. */
    private static void microphoneHearsATone() {
        // The source serves every recording the shadow AudioRecord makes during this test.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // n counts samples across calls, so the sine runs on unbroken between buffers.
            int n;

            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Writes 16-bit samples low byte first; i + 1 < size skips a lone trailing byte.
                // Example: n = 10 gives 8000 · sin(2π · 440 · 10 / 16000) ≈ 7901.
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    buf[off + i] = (byte) v;
                    buf[off + i + 1] = (byte) (v >> 8);
                }
                try {
                    // The 20 ms pause paces buffers like a live microphone, and an interrupt
                    // returns -1 to end the read.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return -1;
                }
                return size;
            }
        });
    }

    @Test
    public void readAloudRecordsScoresAndPlaysTheRecordingBack() {
        // The permission is granted before the mode is entered, so tapping record can open the
        // microphone.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphoneHearsATone();
        trackFragment track = openPage(0);
        track.btnMyRead.performClick();
        assertEquals(10, track.playMode);
        assertEquals("请点击选择要读的词条。", ((TextView) shown().findViewById(android.R.id.message)).getText().toString());
        shown().dismiss();
        tap(track, 0.5, 0.25);
        Dialog d = shown();
        assertEquals(View.VISIBLE, d.findViewById(R.id.llRecord).getVisibility());
        d.findViewById(R.id.ivRecord).performClick();
        // the pupil reads in real time: the recorder's own thread fills the file, the clock stands still
        File pcm = new File(MainApp.filesDirPath + "/book1/mp3/u101_10_out.pcm");
        // Waits up to about 10 s of real time (1000 × 10 ms) until the file holds more than 3200
        // bytes, that is 1600 16-bit samples.
        for (int i = 0; i < 1000 && pcm.length() <= 3200; i++) sleep(10);
        d.findViewById(R.id.ivStop).performClick();
        TextView score = d.findViewById(R.id.tvScore);
        AppHost.waitRealTime(() -> score.getText().toString().startsWith("得分："));
        // The score must read 得分： then digits or dots, a dash pair and any remark.
        assertTrue(score.getText().toString(), score.getText().toString().matches("得分：[0-9.]+——.*"));
        File wav = book("mp3/u101_10.wav");
        // A canonical WAV header is 44 bytes, so a longer file holds recorded audio.
        assertTrue(wav.length() > 44);
        View playRecording = d.findViewById(R.id.ivPlayrecord);
        playRecording.performClick();
        // The listener's owner is the sentence dialog, whose completionPlayer plays the recording
        // back.
        ClickTextDialog sentence = ((PlayRecordClickListener) shadowOf(playRecording).getOnClickListener()).owner;
        assertTrue(plays(sentence.completionPlayer, wav.getPath()));
        assertTrue(sentence.completionPlayer.isPlaying());

        // page 2's first sentence has no recording of its own: it offers none and plays its page's audio
        d.dismiss();
        track.rootView.findViewById(R.id.ivNext).performClick();
        AppHost.waitFor(() -> track.pager.getCurrentItem() == 1 && track.pageViews.get(1).getWidth() > 0);
        SystemClock.sleep(500);   // the clock stood still while recording: a tap at once would be a double tap
        tap(track, 0.5, 0.25);
        Dialog other = shown();
        // The ic_playrecord_u icon is how the dialog shows that no recording exists for this
        // sentence.
        assertEquals(R.drawable.ic_playrecord_u, shadowOf(((ImageView) other.findViewById(R.id.ivPlayrecord)).getDrawable()).getCreatedFromResId());
        ClickTextDialog next = ((PlayClickListener) shadowOf((View) other.findViewById(R.id.ivPlay)).getOnClickListener()).dialog;
        assertTrue(plays(next.player, book("mp3/u101_2.mp3").getPath()));
    }

    // ---- settings and the page marked done ----

    @Test
    public void readAlongSettingsAreKeptAndUsed() {
        trackFragment track = openPage(0);
        track.rootView.findViewById(R.id.ivMenu).performClick();
        Dialog settings = shown();
        ((SeekBar) settings.findViewById(R.id.sbSpeed)).setProgress(12);
        ((RadioGroup) settings.findViewById(R.id.rgText)).check(R.id.rbEn);
        ((RadioGroup) settings.findViewById(R.id.rgVoice)).check(R.id.rbOrigin);
        settings.findViewById(R.id.btOK).performClick();
        assertFalse(settings.isShowing());
        // Slider progress 12 is stored as 15, and the player later runs at 15 / 10 = 1.5.
        assertEquals(15, prefs().getInt("DDSpeed", -1));
        // The English-only choice is stored as mode 1, and the dialog then shows only the English
        // sentence.
        assertEquals(1, prefs().getInt("DDShowTextMode", -1));
        assertTrue(prefs().getBoolean("DDOriginalSound", false));
        assertEquals(15, track.speed);
        tap(track, 0.5, 0.25);
        Dialog d = shown();
        assertEquals("Hello! I'm Tom.", text(d));
        ClickTextDialog sentence = ((PlayClickListener) shadowOf((View) d.findViewById(R.id.ivPlay)).getOnClickListener()).dialog;
        assertEquals(1.5f, sentence.player.getPlaybackParams().getSpeed(), 0.01f);
        assertTrue(plays(sentence.player, book("mp3/u101_1.mp3").getPath()));
    }

    @Test
    public void readingEverySentenceMarksThePageDone() {
        trackFragment track = openPage(0);
        assertEquals(0, MainApp.adManager.currentUnit.m_pagelist.get(0).done);
        tap(track, 0.5, 0.25);
        shown().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One sentence of two leaves the page undone; done turns 1 only after the second is read.
        assertEquals(0, MainApp.adManager.currentUnit.m_pagelist.get(0).done);
        tap(track, 0.5, 0.65);
        assertEquals(1, MainApp.adManager.currentUnit.m_pagelist.get(0).done);
        // the server keeps it: a later start lists the page as done
        shown().dismiss();
        // Waiting for requests lets the server store the done page before the restart reads it
        // back.
        AppHost.waitForRequests();
        Object unit = MainApp.adManager.currentUnit;
        main = AppHost.start();
        AppHost.openTile(main, "课本点读");
        openUnit(0);
        // A new unit object proves the page list was loaded again and not reused from before.
        assertNotSame(unit, MainApp.adManager.currentUnit);
        assertEquals(1, MainApp.adManager.currentUnit.m_pagelist.get(0).done);
        assertEquals(0, MainApp.adManager.currentUnit.m_pagelist.get(1).done);
    }

    /**
     * A real thread sleep, so the recorder's own thread can write; an interrupt fails the test
     * with an AssertionError.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
