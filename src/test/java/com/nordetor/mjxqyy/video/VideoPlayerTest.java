/*
 * Tests the lesson player page on the first unit of the stored book, opened through openPlayer,
 * which reports a 7000 ms video as prepared. The cases step and seek between the two timed
 * sentences and follow the highlight as playback moves. They also apply and store the settings
 * dialog's choices and handle the end of the last video in each completion mode. The last case
 * streams a video through a local cache proxy, then plays the cached file until that file fails.
 * Robolectric's VideoView records seeks without playing, so playTo and direct listener calls
 * report playback progress.
 */
package com.nordetor.mjxqyy.video;

import static com.nordetor.mjxqyy.video.VideoUnitsTest.openPlayer;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.prepared;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.tapRow;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.waitList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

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

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** The lesson player (videoMain) with its timed sentences, settings, end of play and cache. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as the work a click or a seek queues,
        // before the assertions read the player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentencesStepSeekAndTheIntroTabShows() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        videoMain player = openPlayer(main, 0, 0);
        // Two sentences, and the seek bar's maximum equals the 7000 ms duration that prepared
        // reported.
        assertEquals(2, player.sentenceCount);
        assertEquals(7000, player.seekBar.getMax());
        assertTrue(player.videoView.videoPath.contains("3001.mp4"));

        // Next jumps to the second sentence's start at 3000 ms; Previous goes back to 0.
        player.rootView.findViewById(R.id.ibtNext).performClick();
        idle();
        assertEquals(1, player.currentIndex);
        assertEquals(3000, player.videoView.getCurrentPosition());
        player.rootView.findViewById(R.id.ibtPrevious).performClick();
        idle();
        assertEquals(0, player.currentIndex);
        assertEquals(0, player.videoView.getCurrentPosition());

        // dragging the seek bar to 4 s lands in the second sentence
        player.seekBarListener.onStartTrackingTouch(player.seekBar);
        player.seekBar.setProgress(4000);
        player.seekBarListener.onStopTrackingTouch(player.seekBar);
        idle();
        // 4000 ms is past the second sentence's start at 3000 ms, so index 1 becomes current.
        assertEquals(4000, player.videoView.getCurrentPosition());
        assertEquals(1, player.currentIndex);

        // The intro tab shows the intro text and hides the sentence list; the lyric tab brings the
        // list back.
        player.introTab.performClick();
        assertEquals(View.VISIBLE, player.introText.getVisibility());
        assertEquals("Sing and say hello.", player.introText.getText().toString().trim());
        assertEquals(View.GONE, player.trackList.getVisibility());
        player.lyricTab.performClick();
        assertEquals(View.VISIBLE, player.trackList.getVisibility());
    }

    /** The media framework's part: playback has reached ms (Robolectric's VideoView only records the seek). */
    private static void playTo(videoMain player, int ms) {
        // seekTo on the view only records the position; calling the seek-complete listener on its
        // media player ends the seek, after which seeking must be false.
        player.videoView.seekTo(ms);
        shadowOf(player.videoView.mediaPlayer).invokeSeekCompleteListener();
        assertFalse(player.videoView.seeking);
    }

    @Test
    public void highlightFollowsThePlaybackAndATappedSentenceStopsAtItsEnd() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        videoMain player = openPlayer(main, 0, 0);
        // Waits until the player is on the first sentence and has finished resuming playback.
        AppHost.waitFor(() -> player.currentIndex == 0 && !player.resumingPlay);
        assertTrue(player.sentences.get(0).selected);
        // 3500 ms lies inside the second sentence, which starts at 3000 ms, so the highlight, the
        // adapter's selection and the selected flag all move to index 1.
        playTo(player, 3500);
        AppHost.waitFor(() -> player.currentIndex == 1);
        assertEquals(1, player.listAdapter.selectedPosition);
        assertTrue(player.sentences.get(1).selected);

        // "continue reading" off: a tapped sentence plays to its end, then the video pauses
        player.readTextContinue = false;
        tapRow(player.trackList, 0);
        // Tapping a row seeks to its start, and playTo(0) completes that seek.
        playTo(player, 0);
        AppHost.waitFor(() -> !player.resumingPlay);
        // 3200 ms is past the end of the first sentence, since the second starts at 3000 ms, so
        // the player enters replayMode, stays on index 0 and pauses.
        playTo(player, 3200);
        AppHost.waitFor(() -> player.replayMode);
        assertEquals(0, player.currentIndex);
        // The play button's tag holds its state as asserted across these tests: 1 after a tapped
        // sentence ends, -1 after the stop at the end, and 0 when a loop starts again.
        assertEquals(1, player.playButton.getTag());
        assertFalse(player.videoView.isPlaying());
    }

    @Test
    public void settingsDialogKeepsAndAppliesTheChoices() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        videoMain player = openPlayer(main, 0, 0);
        player.rootView.findViewById(R.id.btSettings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Chooses English-only text, play next and original sound, and switches continue reading
        // off.
        dialog.findViewById(R.id.rbEn).performClick();
        dialog.findViewById(R.id.rbPlayNext).performClick();
        dialog.findViewById(R.id.rbOrigin).performClick();
        dialog.findViewById(R.id.cbContinue).performClick();
        // OK closes the dialog, writes the four choices to YSMJFiles and sets the player's fields.
        dialog.findViewById(R.id.btOK).performClick();
        idle();
        assertFalse(dialog.isShowing());

        SharedPreferences prefs = main.getSharedPreferences("YSMJFiles", 0);
        // Text mode 1 is English only and completion mode 2 is play next; each default given to
        // the getters differs from the expected value, so a missing key fails the test.
        assertEquals(1, prefs.getInt("VideoShowTextMode", -1));
        assertEquals(2, prefs.getInt("OnCompleteMode", -1));
        assertTrue(prefs.getBoolean("VideoOriginalSound", false));
        assertFalse(prefs.getBoolean("VideoReadTextContinue", true));
        assertEquals(1, player.textMode);
        assertEquals(2, player.onCompleteMode);
        assertTrue(player.originalSound);
        assertFalse(player.readTextContinue);
        // English only: the rows no longer show the translation
        String row = AppHost.screenText(player.listAdapter.getView(0, null, player.trackList));
        assertEquals("Hello, hello, how are you?\n", row);
    }

    @Test
    public void endOfTheLastVideoStopsLoopsOrGoesBackToTheFirst() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        // Video row 1 is the unit's last, so "next" has to wrap round to row 0.
        videoMain player = openPlayer(main, 0, 1);   // Goodbye Song, the unit's last video
        MediaPlayer.OnCompletionListener end = shadowOf(player.videoView).getOnCompletionListener();

        // stop (the default)
        end.onCompletion(player.videoView.mediaPlayer);
        idle();
        assertEquals(-1, player.playButton.getTag());
        assertEquals(player.seekBar.getMax(), player.seekBar.getProgress());
        assertEquals("VideoMain", main.fragment.pageKey);
        assertTrue(player == main.fragment);

        // loop: starts the same video again from its first sentence
        player.onCompleteMode = 1;
        // Loop mode keeps the same player instance and seeks back to 0 and sentence 0.
        end.onCompletion(player.videoView.mediaPlayer);
        idle();
        assertEquals(0, player.playButton.getTag());
        assertEquals(0, player.currentIndex);
        assertEquals(0, player.videoView.getCurrentPosition());
        assertTrue(player == main.fragment);

        // next: after the last video comes the first one
        player.onCompleteMode = 2;
        end.onCompletion(player.videoView.mediaPlayer);
        // Play next replaces the page, so this waits for a different, resumed videoMain instance.
        AppHost.waitFor(() -> main.fragment != player && main.fragment instanceof videoMain && main.fragment.isResumed());
        videoMain next = prepared(main);
        // StudyingIndex 0 and video 3001 show that playback wrapped round to the first video.
        assertEquals(0, next.currentUnit.StudyingIndex);
        assertTrue(next.videoView.videoPath.contains("3001.mp4"));
        assertEquals("Hello, hello, how are you?", next.sentences.get(0).text);
    }

    @Test
    public void aStreamedVideoIsPlayedFromTheCacheUntilItFails() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        videoMain player = openPlayer(main, 0, 0);
        String streamed = player.videoView.videoPath;
        // A loopback URL on any port: the player streams through a local HTTP proxy.
        assertTrue(streamed, streamed.startsWith("http://127.0.0.1:"));
        // the player reads the stream through the cache proxy
        long size = 0;
        // Reading the whole stream makes the proxy fill its cache file.
        try (InputStream in = new URL(streamed).openStream()) {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream, summing the bytes read.
            for (int n; (n = in.read(buffer)) > 0; ) size += n;
        }
        assertTrue(size > 1000);
        // The cache path joins the cache directory, the book id, an underscore and the video file
        // name.
        File cached = new File(MainApp.videoCacheDir + MainApp.adManager.bookId + "_3001.mp4");
        // The proxy writes the file in the background, so the test waits until it exists; its
        // length must then equal the bytes streamed.
        AppHost.waitFor(cached::isFile);
        assertEquals(size, cached.length());

        main.onBackPressed();
        // Back goes to the unit's list, and reopening the same row must give a new player that
        // uses the cached file's path directly.
        tapRow(waitList(main, "VideoList", R.id.lvSectionlist), 0);
        videoMain again = prepared(main);
        assertNotSame(player, again);
        assertEquals(cached.getPath(), again.videoView.videoPath);

        // a cached copy that fails to play is dropped, and the next time the video streams again
        shadowOf(again.videoView).getOnErrorListener().onError(again.videoView.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(cached.exists());
        main.onBackPressed();
        tapRow(waitList(main, "VideoList", R.id.lvSectionlist), 0);
        // With the file gone, the next open streams through the proxy again.
        assertTrue(prepared(main).videoView.videoPath.startsWith("http://127.0.0.1:"));
    }
}
