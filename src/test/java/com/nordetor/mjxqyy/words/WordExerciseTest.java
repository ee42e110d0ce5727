/*
 * Walks a unit's word from the word list through card, follow-reading and spelling into its two
 * exercises: a text choice and then a picture choice. It then checks the unit's finish page for a
 * trial user and for a paid user. toExercises performs the fixed route to the first exercise, and
 * pickPicture touches a picture by its index in a two-column grid. Answers are checked through the
 * fragments' counters and through the scores stored on the current BookData. Unit changes are
 * checked through MainApp.adManager.currentUnit.
 */
package com.nordetor.mjxqyy.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordetor.app.word.WordExercise1;
import com.nordetor.app.word.WordExercise2;
import com.nordetor.app.word.WordWrite;
import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads2.BookData;

/** A word's exercises (text and picture choices) and the unit's finish page. */
@RunWith(RobolectricTestRunner.class)
public class WordExerciseTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) Words.view(main, id)).getText().toString();
    }

    /** From the word list: the word's card, follow-reading, spelling, on to its first exercise. */
    static void toExercises(MainActivity main, int word) {
        AdapterView<?> list = Words.view(main, R.id.lvWords);
        Words.tapItem(list, word);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordmain && main.fragment.isResumed());
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_wordread);
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_wordwrite);
        assertEquals("继续", text(main, R.id.btNxt));
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_wordexercise1);
    }

    /**
     * Pictures sit two per row in llQuestions. Index 2 is row 1, column 0, and index 0 is row 0,
     * column 0.
     */
    static void pickPicture(MainActivity main, int index) {
        ViewGroup rows = Words.view(main, R.id.llQuestions);
        Words.touch(((ViewGroup) rows.getChildAt(index / 2)).getChildAt(index % 2));
    }

    @Test
    public void exercisesCountRightAndWrongAnswers() {
        MainActivity main = AppHost.start();
        Words.openWordList(main);
        toExercises(main, 0);
        WordExercise1 ex1 = (WordExercise1) main.fragment;
        assertTrue(text(main, R.id.tvQuestion).startsWith("hello 的意思是"));
        ViewGroup options = Words.view(main, R.id.llItems);
        // The text exercise offers three options.
        assertEquals(3, options.getChildCount());
        // nothing picked: told to choose
        ex1.nextButton.performClick();
        assertEquals("请选择正确选项。", ShadowToast.getTextOfLatestToast());
        // a wrong answer, then the right one: 1 of 2 attempts right -> 40/2 + 60 = 80
        Words.touch(options.getChildAt(1));
        // Option 1 is a wrong answer and is counted at once.
        assertEquals(1, ex1.wrongCount);
        Words.touch(options.getChildAt(0));
        BookData word = ex1.currentWord;
        // The 80 is stored ten times over as 800, and its five-point grade is 4.
        assertEquals(800, word.ex1score);
        assertEquals(4, word.ex1score5);
        assertEquals("继续", ex1.nextButton.getText().toString());
        AppHost.tapTo(main, ex1.nextButton, R.id.id_wordexercise2);

        // the picture choice: a wrong picture counts, the right one scores 60 + 40 * 1/2
        WordExercise2 ex2 = (WordExercise2) main.fragment;
        assertTrue(text(main, R.id.tvQuestion), text(main, R.id.tvQuestion).startsWith("听一听"));
        pickPicture(main, 2);
        // After one wrong picture, ex2.score reads 1.
        assertEquals(1, ex2.score);
        pickPicture(main, 0);
        // The picture score is stored like ex1score, at ten times the percentage.
        assertEquals(800, word.ex2score);
        assertEquals("下一个", ex2.nextButton.getText().toString());
        AppHost.tapTo(main, ex2.nextButton, R.id.id_wordmain);
        // 下一个 goes to the next word's card, so StudyingIndex moves from 0 to 1.
        assertEquals(1, MainApp.adManager.currentUnit.StudyingIndex);
    }

    @Test
    public void theLastWordEndsInTheFinishPageWhoseNextUnitIsLockedForATrialUser() {
        MainActivity main = AppHost.start();
        Words.openWordList(main);
        // Word 2 is the unit's third and last word.
        toExercises(main, 2);
        // Option 2 is touched here only to get past the first exercise; its result is not checked.
        Words.touch(((ViewGroup) Words.view(main, R.id.llItems)).getChildAt(2));
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_wordexercise2);
        pickPicture(main, 2);
        // On the last word the exercise button reads 结束 instead of 下一个.
        assertEquals("结束", text(main, R.id.btNxt));
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_wordfinish);
        assertEquals("Unit 1 Hello!", text(main, R.id.tvTitle));
        assertEquals("恭喜完成本单元！", text(main, R.id.tvWorden));
        // The right rate is shown as a percentage with one decimal.
        assertEquals("16.7%", text(main, R.id.tvRightrate));
        assertEquals("下一单元", text(main, R.id.btNxt));
        Words.view(main, R.id.btNxt).performClick();
        // For a trial user the next unit is locked: a dialog shows and the finish page stays
        // current.
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        assertEquals(R.id.id_wordfinish, main.navController.getCurrentDestination().getId());
        nag.dismiss();
        // After the dialog is dismissed, btPre leads back to the unit list.
        AppHost.tapTo(main, Words.view(main, R.id.btPre), R.id.id_wordunit);
    }

    @Test
    public void aPaidUsersFinishPageOpensTheUnitAfterTheOneStudied() {
        MainActivity main = AppHost.start();
        // loaded is set before the units open. With it, the second unit's userType is 101, where
        // the trial test in WordStudyTest reads 0.
        MainApp.adManager.loaded = true;
        AdapterView<?> units = Words.openUnits(main);
        assertEquals(101, ((com.nordetor.mjxqyy.userdata.BookInfo.UnitInfo) units.getItemAtPosition(1)).userType);
        Words.tapItem(units, 1);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordlist && main.fragment.isResumed());
        AdapterView<?> list = Words.view(main, R.id.lvWords);
        AppHost.waitFor(() -> list.getChildCount() > 0 && main.fragment.popupWindow == null);
        // The unit at position 1 has _id 102.
        assertEquals(102, MainApp.adManager.currentUnit._id);
        // spelling mode, started at the unit's last word
        Words.view(main, R.id.btDictation).performClick();
        Words.tapItem(list, list.getCount() - 1);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordwrite && main.fragment.isResumed());
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_wordfinish);
        // The finish page's button opens the list of the next unit, 103, one after the unit
        // studied.
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_wordlist);
        assertEquals(103, MainApp.adManager.currentUnit._id);
        // The test also expects adManager.lineSpacing to read 2 after this route.
        assertEquals(2, MainApp.adManager.lineSpacing);
    }
}
