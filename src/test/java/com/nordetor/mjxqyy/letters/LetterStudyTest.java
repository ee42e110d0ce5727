/*
 * Drives the letter pages of a started MainActivity as a trial user: the unit grid, a unit's word
 * grid, the word study page with a take from the scripted microphone, and the letter introduction
 * grid. Every test begins from setUp's state, with book 1 stored and the microphone source
 * installed. It then moves between pages by tapping list items and waiting for the navigation
 * destination. The checks cover screen text, lock visibility, downloaded files and LetterMain or
 * LetterInduction fields.
 */
package com.nordetor.mjxqyy.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.AdapterView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.letter.LetterInduction;
import com.nordetor.mjxqyy.letter.LetterMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

/** Letter units, a unit's words, letter study with recording, letter introduction. */
@RunWith(RobolectricTestRunner.class)
public class LetterStudyTest {
    /**
     * The host is set up before book 1 is stored. The microphone source is installed before any
     * test can start a recording. Letters.microphone also resets the static loudness to 0, so
     * every take in this class is silent.
     */
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        Letters.microphone();
    }

    /**
     * ShadowAudioRecord's source is static Robolectric state, so the source installed in setUp is
     * cleared here rather than left for later tests.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Returns the unit grid only once its adapter is set and it has child rows, so callers can
     * index units by grid position straight away.
     */
    static AdapterView<?> openUnits(MainActivity main) {
        AppHost.openTile(main, "趣学字母");
        return Letters.list(main, R.id.gvUnitlist);
    }

    /**
     * After opening unit 0's word page, the method also waits for the fragment's popupWindow to be
     * null. The returned grid is therefore read and tapped with no popup shown.
     */
    static AdapterView<?> openWords(MainActivity main) {
        Letters.tapItemTo(main, openUnits(main), 0, R.id.id_letterwords);
        AdapterView<?> grid = Letters.list(main, R.id.gvWords);
        AppHost.waitFor(() -> main.fragment.popupWindow == null);
        return grid;
    }

    /**
     * With no purchase state set, only the first of the two units is unlocked.
     */
    @Test
    public void unitsListFreeUnitsAndLockTheRestForATrialUser() {
        MainActivity main = AppHost.start();
        AdapterView<?> grid = openUnits(main);
        assertEquals(2, grid.getCount());
        assertEquals("Aa Bb Cc\nDd Ee Ff\n", AppHost.screenText(grid));
        assertEquals(android.view.View.GONE, grid.getChildAt(0).findViewById(R.id.llLock).getVisibility());
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(1).findViewById(R.id.llLock).getVisibility());
        // dialogOf needs a new, showing dialog, so the check fails if the tap shows nothing.
        // Because the buy notice opens instead of a page, the destination stays on the unit page.
        assertTrue(Letters.isBuyNotice(Letters.dialogOf(() -> Letters.tapItem(grid, 1))));
        assertEquals(R.id.id_letterunit, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void wordsOfAUnitAreListedAndTheirAudioDownloaded() {
        MainActivity main = AppHost.start();
        AdapterView<?> grid = openWords(main);
        assertEquals(3, grid.getCount());
        String words = AppHost.screenText(grid);
        assertTrue(words, words.startsWith("apple\n"));
        assertEquals("Aa Bb Cc", ((android.widget.TextView) Letters.view(main, R.id.tvTitle)).getText().toString());
        // Downloads land under the app files dir in book1/audio. Requiring at least two entries,
        // each non-empty, checks that the files hold data rather than merely exist.
        String audio = MainApp.filesDirPath + "/book1/audio/";
        assertTrue(new File(audio).list().length >= 2);
        for (String name : new File(audio).list())
            assertTrue(name, new File(audio + name).length() > 0);
    }

    @Test
    public void studyShowsTheWordThenRecordsScoresAndReplaysTheRecording() {
        MainActivity main = AppHost.start();
        // Word index 1 of the 3 words is opened, which the title shows as 第2/3个.
        Letters.tapItemTo(main, openWords(main), 1, R.id.id_lettermain);
        LetterMain study = (LetterMain) main.fragment;
        assertEquals("bag", study.wordText.getText().toString());
        assertEquals("爱背单词（第2/3个）", study.titleText.getText().toString());
        assertEquals("上一个", study.prevButton.getText().toString());
        assertEquals("继续", study.nextButton.getText().toString());
        // a word of several letters shows its picture (downloaded) and its own video
        assertEquals(android.view.View.VISIBLE, study.wordImage.getVisibility());
        AppHost.waitFor(() -> study.wordImage.getDrawable() != null);
        assertEquals(android.view.View.VISIBLE, study.wordVideoLayout.getVisibility());
        assertTrue(shadowOf(study.wordVideo).getVideoPath().length() > 0);

        // The first 继续 tap does not advance. It reveals the spelling and record controls and
        // relabels the button 下一个; only a later tap moves on to the next word.
        study.nextButton.performClick();
        assertEquals(android.view.View.VISIBLE, study.spellLayout.getVisibility());
        assertEquals("下一个", study.nextButton.getText().toString());
        assertEquals("点击录音，2秒后自动结束", study.recordText.getText().toString());

        // Permission is granted just before the record tap.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        study.recordLayout.performClick();
        // lastIndex is 1 right after the record tap. It falls back to 0 once the take is scored,
        // and it is 3 while the recording plays back.
        assertEquals(1, study.lastIndex);
        // Real time has to pass, because the recorder thread reads the microphone at 20 ms per
        // read.
        Letters.sleep(300);
        // the countdown (2 s) ends the take; it is converted to wav and scored (21)
        AppHost.waitFor(() -> study.scoreText.getText().length() > 0);
        // The wav name joins the user id and the current letter's id, so this checks the file of
        // this very take. A length above 44 bytes means audio data beyond a canonical WAV header.
        String wav = MainApp.filesDirPath + "/book1/audio/" + MainApp.settings.userId + "_" + study.currentLetter.id + ".wav";
        assertTrue(new File(wav).length() > 44);
        AppHost.waitFor(() -> study.lastIndex == 0);
        assertEquals(1, study.playRecordButton.getDrawable().getLevel());

        study.playRecordLayout.performClick();
        assertEquals(3, study.lastIndex);
        assertTrue(study.recordPlayer.isPlaying());

        // This second tap on the same button now advances, to word index 2.
        study.nextButton.performClick();
        assertEquals("cake", study.wordText.getText().toString());
    }

    /**
     * The introduction grid holds 4 letters, and the first is shown with a video path as soon as
     * the page opens.
     */
    @Test
    public void introductionListsTheLettersAndPlaysTheirVideos() {
        MainActivity main = AppHost.start();
        AppHost.openTile(main, "字母入门");
        AdapterView<?> grid = Letters.list(main, R.id.gridView);
        LetterInduction intro = (LetterInduction) main.fragment;
        assertEquals(4, grid.getCount());
        assertEquals("Aa\n", AppHost.screenText(grid.getChildAt(0)));
        assertEquals("Aa", intro.letterText.getText().toString());
        String first = intro.videoPath;
        assertTrue(first.length() > 0);

        Letters.tapItem(grid, 2);
        assertEquals("Cc", intro.letterText.getText().toString());
        assertTrue(!intro.videoPath.equals(first));
        // Tapping index 2 switches the letter and the video. It also stores the study message in
        // the YSMJFiles preferences under ItemStudied plus main.extraFlag.
        assertEquals("您学习了字母“Cc”", main.getSharedPreferences("YSMJFiles", 0).getString("ItemStudied" + main.extraFlag, ""));
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(3).findViewById(R.id.ll).getVisibility());
        // Index 3 shows its R.id.ll view, and tapping it brings up the buy notice without changing
        // the shown letter.
        assertTrue(Letters.isBuyNotice(Letters.dialogOf(() -> Letters.tapItem(grid, 3))));
        assertEquals("Cc", intro.letterText.getText().toString());
    }
}
