/*
 * Covers the rhyme section from the home tile through the unit list and a unit's rhyme list into
 * the rhymeMain player. setUp installs a generated microphone source for AudioRecord, and tearDown
 * clears it. openPlayer prepares a MediaPlayer with a 6 s duration and hands it to the video
 * view's prepared listener so playback can proceed. The tests step through lines, change the
 * settings, record, score and play back a line, and check the trial-user locks through the newest
 * dialog.
 */
package com.nordetor.mjxqyy.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import prineRio.VideoItem;

/** The rhyme units, a unit's rhymes, and the rhyme player with read-along. */
@RunWith(RobolectricTestRunner.class)
public class RhymesTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        // the microphone hears a 440 Hz tone, in real time (16 kHz, 16 bit mono)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // t counts samples across calls, so the sine wave carries on from one read to the next
            // and does not restart.
            long t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each sample takes two bytes, low byte first (16-bit little-endian PCM); an odd
                // trailing byte is left unwritten.
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    // Amplitude 8000 of a possible 32767, and the phase 2π·440·t/16000 gives a 440
                    // Hz tone at 16000 samples per second.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // 16000 samples × 2 bytes is 32000 bytes a second, 32 per millisecond, so a
                    // 3200-byte read sleeps 100 ms; the minimum is 1 ms.
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                // Returns the even number of bytes written, for example 3200 whether 3200 or 3201
                // were requested.
                return size - size % 2;
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the tone source so it does not carry over into later tests.
        ShadowAudioRecord.clearSource();
    }

    static ListView waitList(MainActivity main, String pageKey, int listId) {
        // Waiting for rows as well as the page key means the adapter has child views before tapRow
        // calls getChildAt.
        AppHost.waitFor(() -> pageKey.equals(main.fragment.pageKey) && main.fragment.isResumed()
                && ((ListView) main.fragment.rootView.findViewById(listId)).getChildCount() > 0);
        return main.fragment.rootView.findViewById(listId);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** The buy nag opened after the given dialog, or null. */
    static Dialog newNag(Dialog before) {
        Dialog nag = ShadowDialog.getLatestDialog();
        // Counts only a dialog that differs from before and is still showing.
        return nag == null || nag == before || !nag.isShowing() ? null : nag;
    }

    /** From home: the rhymes tile -> its first unit -> the unit's rhyme list. */
    static ListView openFirstUnit(MainActivity main) {
        AppHost.openTile(main, "经典童谣");
        ListView units = waitList(main, "RhymeHome", R.id.lvUnitlist);
        tapRow(units, 0);
        return waitList(main, "RhymeList", R.id.lvSectionlist);
    }

    /** Opens the first rhyme, waits for its lines, and lets the video report itself prepared (6 s). */
    static rhymeMain openPlayer(MainActivity main) throws Exception {
        tapRow(openFirstUnit(main), 0);
        AppHost.waitFor(() -> "RhymeMain".equals(main.fragment.pageKey) && main.fragment.isResumed()
                && ((rhymeMain) main.fragment).trackCount > 0);
        rhymeMain player = (rhymeMain) main.fragment;
        // The info provider is read during media.prepare(), so this player gets 6000 ms, and
        // players prepared afterwards get 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(player.videoView.videoPath);
        media.prepare();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The video view's prepared listener is taken from its shadow and called with this player;
        // the wait ends once the view reports pendingPrepare false.
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(media);
        AppHost.waitFor(() -> !player.videoView.pendingPrepare);
        return player;
    }

    @Test
    public void rhymeUnitsLeadToTheUnitsRhymes() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        AppHost.openTile(main, "经典童谣");
        ListView units = waitList(main, "RhymeHome", R.id.lvUnitlist);
        // the server's trailing collection row is not listed
        assertEquals(2, units.getAdapter().getCount());
        String shown = AppHost.screenText(units);
        assertTrue(shown, shown.contains("Nursery Rhymes 1") && shown.contains("Nursery Rhymes 2") && !shown.contains("More"));

        tapRow(units, 0);
        ListView rhymes = waitList(main, "RhymeList", R.id.lvSectionlist);
        // The title bar keeps the section name on the rhyme list page.
        assertEquals("经典童谣", main.titleView.getText().toString());
        shown = AppHost.screenText(rhymes);
        assertTrue(shown, shown.contains("Twinkle Twinkle") && shown.contains("Row Your Boat"));
        // Back leads to the units (MainActivity's back table)
        main.onBackPressed();
        waitList(main, "RhymeHome", R.id.lvUnitlist);
    }

    @Test
    public void trialUserMeetsTheLocksOfUnitsAndRhymes() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        Dialog startNag = ShadowDialog.getLatestDialog();
        AppHost.openTile(main, "经典童谣");
        ListView units = waitList(main, "RhymeHome", R.id.lvUnitlist);
        tapRow(units, 1);            // a unit for buyers
        shadowOf(Looper.getMainLooper()).idle();
        // newNag(startNag) skips the dialog already present at start, so only a dialog opened by
        // this tap counts.
        Dialog nag = newNag(startNag);
        assertTrue(nag != null);
        assertEquals("购买", ((TextView) nag.findViewById(R.id.btSelect)).getText().toString());
        assertEquals("RhymeHome", main.fragment.pageKey);
        nag.dismiss();

        tapRow(units, 0);
        ListView rhymes = waitList(main, "RhymeList", R.id.lvSectionlist);
        tapRow(rhymes, 1);           // only the first rhyme of a unit is free
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(newNag(nag) != null);
        assertEquals("RhymeList", main.fragment.pageKey);
    }

    @Test
    public void playerShowsTheTimedLinesAndItsControlsStep() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        rhymeMain player = openPlayer(main);
        // The decor view's text begins with the section title and then the rhyme's name.
        String bar = AppHost.screenText(main.getWindow().getDecorView());
        assertTrue(bar, bar.startsWith("经典童谣\nTwinkle Twinkle\n"));
        assertEquals(2, player.trackCount);
        VideoItem second = player.tracks.get(1);
        assertEquals("How I wonder what you are.", second.subtitle);
        assertEquals("我多想知道你是什么。", second.cover);
        // Next seeks the video to this line's 3.0 s start (3000 ms below); subtitle holds the
        // English text and cover the Chinese.
        assertEquals(3.0, second.progress, 0.001);
        assertEquals(6.0, second.duration, 0.001);
        assertEquals(View.VISIBLE, player.imageView.getVisibility());   // an audio rhyme: the pictures sing
        String shown = AppHost.screenText(player.trackList);
        assertTrue(shown, shown.contains("Twinkle, twinkle, little star."));
        // Opening a rhyme stores a studied note in YSMJFiles under ItemStudied plus the activity's
        // extraFlag.
        assertEquals("您学习了童谣 Twinkle Twinkle", main.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE)
                .getString("ItemStudied" + main.extraFlag, ""));

        View play = player.playButton;
        // playButton's tag is the play state: 0 while playing, 1 when paused.
        assertEquals(0, play.getTag());            // the rhyme plays on opening
        AppHost.waitFor(() -> player.selectedIndex == 0);   // the first line is marked as it plays
        player.rootView.findViewById(R.id.ibtNext).performClick();
        assertEquals(1, player.selectedIndex);
        assertTrue(second.selected && !player.tracks.get(0).selected);
        assertEquals(3000, player.videoView.getCurrentPosition());
        player.rootView.findViewById(R.id.ibtNext).performClick();   // no line after the last
        assertEquals(1, player.selectedIndex);
        player.rootView.findViewById(R.id.ibtPrevious).performClick();
        assertEquals(0, player.selectedIndex);
        play.performClick();                       // pause
        assertEquals(1, play.getTag());
        assertFalse(player.videoView.isPlaying());
        play.performClick();                       // resume
        assertEquals(0, play.getTag());

        // a line tapped in the list plays from its start
        tapRow(player.trackList, 1);
        assertEquals(1, player.selectedIndex);

        // the settings dialog: English text only, play the next rhyme on completion
        player.rootView.findViewById(R.id.btSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.findViewById(R.id.rbEn).performClick();
        settings.findViewById(R.id.rbPlayNext).performClick();
        settings.findViewById(R.id.btOK).performClick();
        assertFalse(settings.isShowing());
        // rbEn sets showTextMode to 1 and rbPlayNext sets onCompleteMode to 2; the text mode is
        // also saved as VideoShowTextMode.
        assertEquals(1, player.showTextMode);
        assertEquals(2, player.onCompleteMode);
        assertEquals(1, second.index);
        assertEquals(1, main.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).getInt("VideoShowTextMode", 0));
    }

    @Test
    public void aLineIsRecordedScoredAndPlayedBack() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        // RECORD_AUDIO is granted before the player opens so that recording is allowed.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rhymeMain player = openPlayer(main);
        player.pronunButton.performClick();        // 跟读
        assertEquals(View.VISIBLE, player.pronunLayout.getVisibility());
        // The follow-read button reads 关闭 while its panel is shown.
        assertEquals("关闭", player.pronunButton.getText().toString());
        tapRow(player.trackList, 0);
        AppHost.waitFor(() -> !player.isPlayingAudio);   // the video has reached the line
        assertEquals("Twinkle, twinkle, little star.", player.pronunText.getText().toString());
        // 无录音 shows that this line has no take yet.
        assertEquals("无录音", player.playRecordText.getText().toString());
        VideoItem line = player.tracks.get(0);

        View record = player.rootView.findViewById(R.id.llRecord);
        record.performClick();
        // As the checks in this test show, playState is 1 while recording, 3 while a take plays
        // back and 0 when idle.
        assertEquals(1, player.playState);
        assertEquals("点击停止", player.recordLabel.getText().toString());
        // the pupil reads (in real time) until the recorder has written about half a second
        File pcm = new File(line.author.replace(".wav", "_out.pcm"));
        // Polls at most 1000 times at 10 ms (10 s) for the raw PCM file next to the wav to reach
        // 16000 bytes, half a second at 32000 bytes a second.
        for (int i = 0; i < 1000 && pcm.length() < 16000; i++) Thread.sleep(10);
        record.performClick();                     // stop: the take is scored
        // The wait ends once line.type is non-negative and the score text is filled.
        AppHost.waitRealTime(() -> line.type >= 0 && player.scoreText.getText().length() > 0);
        // A WAV file larger than its 44-byte header holds recorded audio.
        assertTrue(new File(line.author).length() > 44);
        assertTrue(line.type > 0);
        // The score text begins with the line's score and a space.
        assertTrue(player.scoreText.getText().toString(), player.scoreText.getText().toString().startsWith(line.score + " "));
        AppHost.waitFor(() -> player.playState == 0 && "播放录音".equals(player.playRecordText.getText().toString()));

        View playBack = player.rootView.findViewById(R.id.llPlayrecord);
        playBack.performClick();
        assertEquals(3, player.playState);
        assertEquals("点击停止", player.playRecordText.getText().toString());
        // The take is played back from line.author, the same wav path the recording wrote to.
        assertEquals(DataSource.toDataSource(line.author), shadowOf(player.audioPlayer).getDataSource());
        assertTrue(player.audioPlayer.isPlaying());
        playBack.performClick();
        assertEquals(0, player.playState);
        assertEquals("播放录音", player.playRecordText.getText().toString());
    }

    @Test
    public void aTakeWhoseFileIsGoneShowsNoRecording() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rhymeMain player = openPlayer(main);
        player.pronunButton.performClick();        // 跟读
        tapRow(player.trackList, 0);
        AppHost.waitFor(() -> !player.isPlayingAudio);
        File pcm = new File(player.tracks.get(0).author.replace(".wav", "_out.pcm"));
        // recordWithoutItsFile records with the PCM file gone and returns null here; the line must
        // then go back to state 0 and still show 无录音.
        assertNull(AppHost.recordWithoutItsFile(player.rootView.findViewById(R.id.llRecord), pcm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.playState);
        assertEquals("无录音", player.playRecordText.getText().toString());
    }
}
