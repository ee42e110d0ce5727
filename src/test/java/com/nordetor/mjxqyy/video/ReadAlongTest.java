/*
 * Tests read-along recording in the lesson player with a simulated microphone. setUp feeds
 * AudioRecord a generated sine tone, and readAlong opens the player, turns read-along on and picks
 * the first sentence. Each test then drives the record and playback buttons and follows the
 * player's playState (0 idle, 1 recording, 3 playing back, as asserted), its labels, and the
 * sentence's file and score fields. One test records while the take's raw file is out of the way,
 * and one refuses the microphone permission.
 */
package com.nordetor.mjxqyy.video;

import static com.nordetor.mjxqyy.video.VideoUnitsTest.openPlayer;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.player.video.PlayItem;
import com.nordetor.player.video.videoMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Read along in the player: record a sentence, have it scored (21), play the recording back. */
@RunWith(RobolectricTestRunner.class)
public class ReadAlongTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        // the microphone hears a 440 Hz tone, in real time (16 kHz, 16 bit mono)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so the tone carries on from one buffer to the next
            // without a jump in phase.
            long t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes one 16-bit sample into each pair of bytes; an odd trailing byte is left
                // unwritten.
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    // Amplitude 8000 out of a 16-bit range; at 16000 samples per second, t /
                    // 16000.0 is the time in seconds.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                    // Little-endian order: the low byte first, then the high byte shifted down.
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // Sleeps about as long as the bytes would take to arrive in real time: 16 kHz
                    // at 2 bytes is 32 bytes per ms, so a 3200-byte read sleeps 100 ms, and never
                    // less than 1 ms.
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again, so the recording thread can still see that it
                    // was interrupted.
                    Thread.currentThread().interrupt();
                }
                // Reports only the whole samples written; for example, a request for 3201 bytes
                // returns 3200.
                return size - size % 2;
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the tone source so it does not carry into later tests that use AudioRecord.
        ShadowAudioRecord.clearSource();
    }

    /** The player in read-along mode with the first sentence chosen. */
    private static videoMain readAlong(MainActivity main) throws Exception {
        videoMain player = openPlayer(main, 0, 0);
        // The pronunciation button turns read-along on; it shows the read-along panel and changes
        // its own label, as asserted.
        player.pronunButton.performClick();
        assertEquals(View.VISIBLE, player.pronunLayout.getVisibility());
        assertEquals("关闭", player.pronunButton.getText().toString());
        tapRow(player.trackList, 0);
        // Runs the main-looper work that the row tap posts, so the sentence text and the playback
        // label are updated before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello, hello, how are you?", player.pronunText.getText().toString());
        assertEquals("无录音", player.playRecordLabel.getText().toString());
        return player;
    }

    @Test
    public void aRecordedSentenceIsScoredAndPlaysBack() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        // With RECORD_AUDIO granted up front, the record tap starts at once instead of asking for
        // the permission, as the last test does.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        videoMain player = readAlong(main);
        PlayItem sentence = player.sentences.get(0);

        View record = player.rootView.findViewById(R.id.llRecord);
        record.performClick();
        assertEquals(1, player.playState);
        assertEquals("点击停止", player.recordLabel.getText().toString());
        // the pupil reads for a second (16 kHz, 16 bit), then taps again to stop
        File pcm = new File(sentence.filePath.replace(".wav", "_out.pcm"));
        // Polls for up to 1000 × 10 ms = 10 s until 32000 bytes, one second of 16 kHz 16-bit mono,
        // are on disk.
        for (int i = 0; i < 1000 && pcm.length() < 32000; i++) Thread.sleep(10);
        record.performClick();

        // Scoring finishes off the test thread, so this waits in real time until shieldLevel
        // becomes non-negative.
        AppHost.waitRealTime(() -> sentence.shieldLevel >= 0);
        // A wav file longer than its 44-byte standard header holds samples.
        assertTrue(new File(sentence.filePath).length() > 44);
        assertTrue(sentence.shieldLevel > 0);
        // The message argument shows the label text when it does not start with the score value.
        assertTrue(player.scoreLabel.getText().toString(), player.scoreLabel.getText().toString().startsWith(sentence.scoreValue));
        // the recording plays once after the take; when it ends it can be played again
        AppHost.waitFor(() -> player.playState == 0 && "播放录音".equals(player.playRecordLabel.getText().toString()));

        View playBack = player.rootView.findViewById(R.id.llPlayrecord);
        playBack.performClick();
        assertEquals(3, player.playState);
        assertEquals("点击停止", player.playRecordLabel.getText().toString());
        // DataSource.toDataSource builds the same key the shadow media player stores, so this
        // checks that the sentence's wav file is what plays.
        assertEquals(DataSource.toDataSource(sentence.filePath), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(player.mediaPlayer.isPlaying());
        // A second tap stops playback and returns the player to idle state 0, with the play label
        // back.
        playBack.performClick();
        assertEquals(0, player.playState);
        assertEquals("播放录音", player.playRecordLabel.getText().toString());
    }

    @Test
    public void aTakeWhoseFileIsGoneShowsNoRecording() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        videoMain player = readAlong(main);
        File pcm = new File(player.sentences.get(0).filePath.replace(".wav", "_out.pcm"));
        // The AppHost helper is given the record button and the take's PCM file, and must return
        // null; afterwards the player must be idle and still show the no-recording label.
        assertNull(AppHost.recordWithoutItsFile(player.rootView.findViewById(R.id.llRecord), pcm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.playState);
        assertEquals("无录音", player.playRecordLabel.getText().toString());
    }

    @Test
    public void withoutTheMicrophonePermissionNothingIsRecorded() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        videoMain player = readAlong(main);
        // Without the permission, the record tap asks for RECORD_AUDIO instead of recording.
        player.rootView.findViewById(R.id.llRecord).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Answers as denied with the request code the activity used, so the activity handles the
        // result as its own request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal shows a toast and leaves the recorder idle, with its start label.
        assertEquals("没有录音权限，无法录音。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, player.playState);
        assertEquals("点击录音", player.recordLabel.getText().toString());
    }
}
