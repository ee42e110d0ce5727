/*
 * Drives the lesson player into the full-screen activity and back. The test launches the
 * full-screen activity from the player's button and builds it from the captured intent. It then
 * reports the video prepared by hand, seeks with the seek bar, closes it and hands its result
 * intent back to the main activity. The position the full-screen activity returns, 4200 ms, must
 * reach the lesson player's video view and select the sentence that holds it.
 */
package com.nordetor.mjxqyy.video;

import static com.nordetor.mjxqyy.video.VideoUnitsTest.openPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.player.video.FilmPlayOnActivity;
import com.nordetor.player.video.videoMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The full-screen player plays and seeks, and gives its position back to the lesson. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    @Test
    public void fullScreenPlaysSeeksAndReturnsThePosition() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        videoMain player = openPlayer(main, 0, 0);
        // Clears the activities started while opening the player, so the next started activity
        // read below is the one the full-screen button launched.
        shadowOf(main).clearNextStartedActivities();
        player.fullScreenButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilmPlayOnActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(player.videoView.videoPath, started.intent.getStringExtra("url"));
        // The first launch has not returned a result yet, so a second click must start nothing and
        // the next started activity is null.
        player.fullScreenButton.performClick();   // a second launch is held back
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Robolectric does not start the activity by itself; building it from the captured intent
        // gives it the same "url" extra and runs it up to resumed.
        FilmPlayOnActivity full = Robolectric.buildActivity(FilmPlayOnActivity.class, started.intent).setup().get();
        assertEquals("Hello Song", ((TextView) full.findViewById(R.id.video_title)).getText().toString());
        assertEquals(player.videoView.videoPath, shadowOf(full.videoView).getVideoPath());
        shadowOf(full.videoView).setDuration(7000);
        MediaPlayer media = new MediaPlayer();
        // The shadow VideoView never prepares on its own, so the prepared listener is called
        // directly; with the 7000 ms duration set above, the total reads 00:07.
        shadowOf(full.videoView).getOnPreparedListener().onPrepared(media);
        assertTrue(full.videoView.isPlaying());
        assertEquals("00:07", full.totalTimeText.getText().toString());

        // the seek bar works in percent: 60 % of 7 s
        SeekBar bar = full.findViewById(R.id.seekbar);
        // fromUser is true, as for a drag by the user.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60, true);
        assertEquals(4200, full.videoView.getCurrentPosition());
        full.findViewById(R.id.play_btn).performClick();
        assertFalse(full.videoView.isPlaying());

        full.findViewById(R.id.left_tv).performClick();
        assertTrue(full.isFinishing());
        Intent result = shadowOf(full).getResultIntent();
        assertEquals(4200, result.getIntExtra("result", 0));

        // Delivers the full-screen activity's result code and intent to the main activity as if it
        // had returned; idling the main looper runs the posted work before the checks.
        shadowOf(main).receiveResult(started.intent, shadowOf(full).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4200, player.videoView.getCurrentPosition());
        // 4200 ms lies past the second sentence's start at 3000 ms, so index 1 is current.
        assertEquals(1, player.currentIndex);
        assertFalse(player.resultChecked);
    }
}
