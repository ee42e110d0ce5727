package com.nordetor.mjxqyy.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.player.video.videoMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The video units (videoUnit) and a unit's videos (videoList), with the trial lock. Also the
 * steps the other video tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUnitsTest {
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** Waits until the page with the given key is the current, resumed one. */
    static void waitPage(MainActivity main, String pageKey) {
        AppHost.waitFor(() -> pageKey.equals(main.fragment.pageKey) && main.fragment.isResumed());
    }

    /** Waits until the page's list (by id) shows rows, and returns it. */
    static ListView waitList(MainActivity main, String pageKey, int listId) {
        AppHost.waitFor(() -> pageKey.equals(main.fragment.pageKey) && main.fragment.isResumed()
                && ((ListView) main.fragment.rootView.findViewById(listId)).getChildCount() > 0);
        return main.fragment.rootView.findViewById(listId);
    }

    /** Opens the video units page: the program has no forward route to it. */
    static ListView openUnits(MainActivity main) {
        main.navController.navigate(R.id.id_videounit);
        return waitList(main, "VideoUnit", R.id.lvUnitlist);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** The buy nag shown after the one of the start, or null. */
    static Dialog newBuyNag(Dialog before) {
        Dialog nag = ShadowDialog.getLatestDialog();
        if (nag == null || nag == before || !nag.isShowing()) return null;
        View buy = nag.findViewById(R.id.btSelect);
        return buy instanceof TextView && "购买".equals(((TextView) buy).getText().toString()) ? nag : null;
    }

    /**
     * Waits for the player and its sentences, then lets the media framework report the video
     * prepared (Robolectric's VideoView never does): a 7 s video.
     */
    static videoMain prepared(MainActivity main) throws Exception {
        waitPage(main, "VideoMain");
        videoMain player = (videoMain) main.fragment;
        AppHost.waitFor(() -> player.sentenceCount > 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(player.videoView.videoPath);
        media.prepare();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(media);
        AppHost.waitFor(() -> !player.videoView.pendingPrepare);
        return player;
    }

    /** From home: video units -> unit row -> (its list ->) video row -> the prepared player. */
    static videoMain openPlayer(MainActivity main, int unitRow, int videoRow) throws Exception {
        tapRow(openUnits(main), unitRow);
        if (videoRow >= 0) tapRow(waitList(main, "VideoList", R.id.lvSectionlist), videoRow);
        return prepared(main);
    }

    @Test
    public void unitOpensItsVideoListAndAFreeVideoPlays() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        ListView units = openUnits(main);
        String shown = AppHost.screenText(units);
        assertTrue(shown, shown.contains("Unit 1 Hello!") && shown.contains("Unit 3 Animals"));

        tapRow(units, 0);
        ListView videos = waitList(main, "VideoList", R.id.lvSectionlist);
        String bar = AppHost.screenText(main.getWindow().getDecorView());
        assertTrue(bar, bar.startsWith("视频学习\nUnit 1\n"));
        shown = AppHost.screenText(videos);
        assertTrue(shown, shown.contains("Hello Song") && shown.contains("Goodbye Song"));

        tapRow(videos, 1);
        videoMain player = prepared(main);
        bar = AppHost.screenText(main.getWindow().getDecorView());
        assertTrue(bar, bar.startsWith("Unit 1\nGoodbye Song\n"));
        assertEquals(1, player.currentUnit.StudyingIndex);
        assertEquals(1, player.sentenceCount);
        assertEquals("Goodbye, goodbye, see you soon.", player.sentences.get(0).text);
        assertTrue(player.videoView.videoPath, player.videoView.videoPath.contains("3002.mp4"));

        // Back leads from the player to the unit's list (MainActivity's back table)
        main.onBackPressed();
        waitPage(main, "VideoList");
    }

    @Test
    public void trialUserMeetsTheLockOnAPaidUnit() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        Dialog startNag = ShadowDialog.getLatestDialog();
        ListView units = openUnits(main);
        // once the unit pictures are in, only the free unit carries the free tag
        AppHost.waitFor(() -> ((ImageView) units.getChildAt(0).findViewById(R.id.imgUnitface)).getDrawable() != null
                && ((ImageView) units.getChildAt(1).findViewById(R.id.imgUnitface)).getDrawable() != null);
        assertEquals(View.VISIBLE, units.getChildAt(0).findViewById(R.id.tvFree).getVisibility());
        assertEquals(View.INVISIBLE, units.getChildAt(1).findViewById(R.id.tvFree).getVisibility());
        tapRow(units, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(newBuyNag(startNag));
        assertEquals("VideoUnit", main.fragment.pageKey);
    }

    @Test
    public void paidUserOpensAOneVideoUnitStraightInThePlayer() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        MainApp.adManager.loaded = true;
        videoMain player = openPlayer(main, 1, -1);
        assertEquals(102, player.currentUnit._id);
        assertEquals("My Family", player.currentUnit.m_videolist.get(0).get("VideoName"));
        assertEquals("This is my father.", player.sentences.get(0).text);
    }
}
