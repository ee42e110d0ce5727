/*
 * Exercises follow-reading and spelling for a unit's words. A recording is scored, a wrong letter
 * is graded, and a better attempt replaces a worse one. Each page writes its score onto the
 * current BookData in two forms: ten times the percentage, and a five-point grade. The tests then
 * clear the unit's cached word list and reopen the list, so the values read afterwards come from a
 * fresh fetch rather than memory. record, spell and letterOtherThan are the shared steps that
 * drive the recorder button and the letter tiles.
 */
package com.nordetor.mjxqyy.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordetor.app.word.WordRead;
import com.nordetor.app.word.WordWrite;
import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads2.BookData;

/** Follow-reading (record, score 21, upload 111) and spelling (tiles, grading, 111). */
@RunWith(RobolectricTestRunner.class)
public class WordPracticeTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) Words.view(main, id)).getText().toString();
    }

    /** Records on the follow-reading page and waits for the server's score. */
    static void record(MainActivity main, WordRead read) {
        // The click sets recording synchronously. The wait then ends when llScore becomes visible,
        // so a second call needs llScore hidden first, or it returns at once.
        Words.view(main, R.id.rlRecord).performClick();
        assertTrue(read.recording);
        AppHost.waitFor(() -> read.llScore.getVisibility() == View.VISIBLE);
    }

    @Test
    public void followReadingScoresARecordingAndTheServerKeepsIt() {
        MainActivity main = AppHost.start();
        Words.openWordList(main);
        Words.microphone(main, 0.3);
        Words.startMode(main, R.id.btFollow, R.id.id_wordread);
        WordRead read = (WordRead) main.fragment;
        assertEquals("跟读（第1/3个）", text(main, R.id.tvTitle));
        assertEquals("下一个", read.nextButton.getText().toString());
        record(main, read);
        // A full score of 100.0 is stored as 1000 with grade 5, and llShield is shown once the
        // score is in.
        assertEquals("得分：100.0", text(main, R.id.tvScore));
        assertEquals("太棒了！", text(main, R.id.tvComment));
        assertEquals(1000, read.currentWord.readscore);
        assertEquals(5, read.currentWord.readscore5);
        assertEquals(View.VISIBLE, read.llShield.getVisibility());

        // the score was uploaded (111): the unit's words, fetched again, carry it
        MainApp.adManager.currentUnit.m_wordlist.clear();
        AppHost.tapTo(main, Words.view(main, R.id.ivBack), R.id.id_wordlist);
        AdapterView<?> list = Words.view(main, R.id.lvWords);
        AppHost.waitFor(() -> list.getChildCount() > 0 && main.fragment.popupWindow == null);
        assertEquals(1000, ((BookData) MainApp.adManager.currentUnit.m_wordlist.get(0)).readscore);
    }

    @Test
    public void aSilentRecordingScoresLowAndABetterOneReplacesIt() {
        MainActivity main = AppHost.start();
        Words.openWordList(main);
        // A microphone level of 0 makes the recording silent.
        Words.microphone(main, 0);
        Words.startMode(main, R.id.btFollow, R.id.id_wordread);
        WordRead read = (WordRead) main.fragment;
        record(main, read);
        assertEquals("得分：0.0", text(main, R.id.tvScore));
        assertEquals("没有听清你的声音，请大声朗读。", text(main, R.id.tvComment));
        // The silent take scores 0.0 with grade 0.
        assertEquals(0, read.currentWord.readscore5);

        Words.microphone(main, 0.3);
        // llScore is still visible from the first take; hiding it makes record wait for the new
        // score.
        read.llScore.setVisibility(View.INVISIBLE);
        record(main, read);
        // The better take's grade 5 replaces the earlier 0.
        assertEquals(5, read.currentWord.readscore5);
    }

    /** Spells by touching the tiles of the given letters, then 确定. */
    static void spell(MainActivity main, String letters) {
        ViewGroup rows = Words.view(main, R.id.llLetters);
        for (char c : letters.toCharArray()) {
            View tile = null;
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++)
                    if (((TextView) row.getChildAt(i)).getText().toString().equals(String.valueOf(c)))
                        tile = row.getChildAt(i);
            }
            Words.touch(tile);
        }
        Words.touch(Words.view(main, R.id.btOK));
    }

    /**
     * Same search as in the picture-book test, but it returns the tile's whole text, so it can be
     * concatenated into the spelling.
     */
    static String letterOtherThan(MainActivity main, String word) {
        ViewGroup rows = Words.view(main, R.id.llLetters);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                String l = ((TextView) row.getChildAt(i)).getText().toString();
                if (!word.contains(l))
                    return l;
            }
        }
        throw new AssertionError("no distractor tile");
    }

    @Test
    public void spellingGradesRightAndWrongLettersAndEndsAtTheLastWord() {
        MainActivity main = AppHost.start();
        Words.openWordList(main);
        Words.startMode(main, R.id.btDictation, R.id.id_wordwrite);
        WordWrite write = (WordWrite) main.fragment;
        assertEquals("拼写（第1/3个）", text(main, R.id.tvTitle));
        // Five "_ " slots for "hello".
        assertEquals("_ _ _ _ _ ", text(main, R.id.tvWorden));
        // a wrong spelling: one wrong letter of five
        String wrong = letterOtherThan(main, "hello");
        spell(main, "hell" + wrong);
        assertEquals("h e l l " + wrong + " ", text(main, R.id.tvWorden));
        // 4 of 5 letters right: 4 ÷ 5 × 100 = 80.0, stored as 800.
        assertEquals("得分：80.0", text(main, R.id.tvScore));
        assertEquals(800, write.currentWord.writescore);
        // cleared and spelled right: the better score replaces it
        Words.touch(Words.view(main, R.id.btClear));
        // Clearing restores the empty slots.
        assertEquals("_ _ _ _ _ ", text(main, R.id.tvWorden));
        spell(main, "hello");
        assertEquals("得分：100.0", text(main, R.id.tvScore));
        assertEquals(1000, write.currentWord.writescore);
        assertEquals(5, write.currentWord.writescore5);
        // The best score so far is shown separately from the latest one.
        assertEquals("本人最高得分：100.0", text(main, R.id.tvHisScore));

        // the score was uploaded (111): the unit's words, fetched again, carry it
        AppHost.tapTo(main, Words.view(main, R.id.ivBack), R.id.id_wordread);
        MainApp.adManager.currentUnit.m_wordlist.clear();
        AppHost.tapTo(main, Words.view(main, R.id.ivBack), R.id.id_wordlist);
        AdapterView<?> list = Words.view(main, R.id.lvWords);
        AppHost.waitFor(() -> list.getChildCount() > 0 && main.fragment.popupWindow == null);
        assertEquals(1000, ((BookData) MainApp.adManager.currentUnit.m_wordlist.get(0)).writescore);

        // the last word's button ends the unit
        Words.view(main, R.id.btDictation).performClick();
        // With dictation mode set, row 1 opens spelling at the second word. Its next button then
        // opens a new spelling page for the third word.
        Words.tapItem(list, 1);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordwrite && main.fragment.isResumed());
        write = (WordWrite) main.fragment;
        AppHost.tapTo(main, write.nextButton, R.id.id_wordwrite);
        WordWrite last = (WordWrite) main.fragment;
        assertEquals("拼写（第3/3个）", text(main, R.id.tvTitle));
        assertEquals("结束", last.nextButton.getText().toString());
        // Spelling "name" on the last word before 结束 takes the unit to its finish page.
        spell(main, "name");
        AppHost.tapTo(main, last.nextButton, R.id.id_wordfinish);
    }
}
