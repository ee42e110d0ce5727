/*
 * Checks how answers are marked and scored, one test per kind of input, on unit 1 of book 1, which
 * setUp opens and begins. Each test answers through the views, then reads the item's score and
 * userInput from the unit's m_exerlist, where index i is item i. A score of 5 is full marks and -1
 * means unanswered. The ivIfdo image level shows the mark on the page: 1 after a right answer, 0
 * after a wrong one. next waits for the page change, so scores stored on leaving a page can then
 * be read.
 */
package com.nordetor.mjxqyy.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of checking: right and wrong in each kind (choice, blank, order, drag), an unanswered item, reset. */
@RunWith(RobolectricTestRunner.class)
public class ExerCheckTest {
    private MainActivity main;
    /**
     * The unit begun in setUp, whose item list the assertions read.
     */
    private BookInfo.UnitInfo unit;

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        main = AppHost.start();
        Exer.openStart(main);
        Exer.begin(main);
        unit = MainApp.adManager.currentUnit;
    }

    /**
     * Waits for a different, resumed page at the given destination, so the item just left has been
     * handled when its score is read. Word-order items are scored only on this step.
     */
    private void next(int destination) {
        Object page = main.fragment;
        Exer.view(main, R.id.btNxt).performClick();
        AppHost.waitFor(() -> main.fragment != page && main.fragment.isResumed()
                && main.navController.getCurrentDestination().getId() == destination);
    }

    /**
     * Reads the mark image's drawable level: 1 for right and 0 for wrong, as the tests assert.
     */
    private int level() {
        return ((ImageView) Exer.view(main, R.id.ivIfdo)).getDrawable().getLevel();
    }

    private void tapOption(String text) {
        Exer.touch(Exer.find(main.fragment.rootView, text));
    }

    @Test
    public void choiceRightScoresFiveAndWrongScoresLow() {
        tapOption("A. Hello");
        assertEquals(1, level());
        next(R.id.id_exertype2);
        // Item 0 is read after leaving its page, and a right choice gives full marks, 5.
        assertEquals(5, unit.m_exerlist.get(0).score);

        Exer.menuTo(main, 3, R.id.id_exertype4);
        tapOption("B. Goodbye!");
        assertEquals(0, level());
        next(R.id.id_exertype5);
        ExerciseItem wrong = unit.m_exerlist.get(3);
        // userInput keeps the chosen option's position, so B is stored as 1. The wrong answer is
        // only required to score under 3.
        assertEquals("1", wrong.userInput);
        assertEquals(true, wrong.score < 3);
    }

    @Test
    public void blankOnTheKeypadIsCheckedByOk() {
        Exer.menuTo(main, 6, R.id.id_exertype7);
        LinearLayout keys = Exer.view(main, R.id.llLetters);
        // The keys spell nmae, so OK marks the blank wrong with 0. Clear then empties the blank
        // before the right spelling is entered.
        for (String key : new String[]{"n", "m", "a", "e"}) Exer.touch(Exer.find(keys, key));
        Exer.touch(Exer.view(main, R.id.btOK));
        assertEquals(0, unit.m_exerlist.get(6).score);
        assertEquals(0, level());

        Exer.touch(Exer.view(main, R.id.btClear));
        for (String key : new String[]{"n", "a", "m", "e"}) Exer.touch(Exer.find(keys, key));
        Exer.touch(Exer.view(main, R.id.btOK));
        assertEquals(5, unit.m_exerlist.get(6).score);
        assertEquals("name", unit.m_exerlist.get(6).userInput);
        assertEquals(1, level());
    }

    @Test
    public void orderIsCheckedOnNextAndResetClearsIt() {
        Exer.menuTo(main, 2, R.id.id_exertype3);
        for (String word : new String[]{"I'm", "Hello,", "Tom."}) Exer.find(Exer.view(main, R.id.llWords), word).performClick();
        next(R.id.id_exertype4);
        assertEquals(0, unit.m_exerlist.get(2).score);
        // The tapped words are joined with spaces in tapping order; the wrong order scores 0.
        assertEquals("I'm Hello, Tom.", unit.m_exerlist.get(2).userInput);

        // Reset on the start page clears every answer and starts again.
        AppHost.tapTo(main, Exer.view(main, R.id.ivBack), R.id.id_exerstart);
        // Reset from the start page reopens item 0 and returns item 2 to unanswered: score -1 and
        // empty input.
        AppHost.tapTo(main, Exer.view(main, R.id.btReset), R.id.id_exertype1);
        assertEquals(-1, unit.m_exerlist.get(2).score);
        assertEquals("", unit.m_exerlist.get(2).userInput);

        Exer.menuTo(main, 2, R.id.id_exertype3);
        // The answer row is empty after reset, so no word from the first attempt remains.
        assertEquals(0, ((LinearLayout) Exer.view(main, R.id.llAnswer)).getChildCount());
        for (String word : new String[]{"Hello,", "I'm", "Tom."}) Exer.find(Exer.view(main, R.id.llWords), word).performClick();
        next(R.id.id_exertype4);
        assertEquals(5, unit.m_exerlist.get(2).score);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone's screen: the board holds the blanks and the chips
    public void dragIntoBlanksScoresTheShareRight() {
        Exer.menuTo(main, 4, R.id.id_exertype5);
        exerType5 page = (exerType5) main.fragment;
        // Dragging needs the laid-out size, so the test waits until the page has measured its
        // container.
        AppHost.waitFor(() -> page.containerWidth > 0);
        View board = Exer.view(main, R.id.flBoard);
        LinearLayout chips = Exer.view(main, R.id.llAnswers);
        // hello -> 你好 (right), goodbye -> 名字 and name -> 再见 (wrong)
        Exer.drag(board, Exer.find(chips, "你好"), page.blankViews.get(0));
        Exer.drag(board, Exer.find(chips, "名字"), page.blankViews.get(1));
        Exer.drag(board, Exer.find(chips, "再见"), page.blankViews.get(2));
        assertEquals("你好", page.blankViews.get(0).getText().toString());
        assertEquals("名字", page.blankViews.get(1).getText().toString());
        // Check colours each blank separately. After next, one right blank of three is stored as a
        // score of 2.
        Exer.touch(Exer.view(main, R.id.btCheck));
        assertEquals(main.getColor(R.color.colorRight), page.blankViews.get(0).getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorWrong), page.blankViews.get(1).getCurrentTextColor());
        next(R.id.id_exertype6);
        assertEquals(2, unit.m_exerlist.get(4).score);
    }

    @Test
    public void unansweredItemStaysUnscoredAndKeepsResultsClosed() {
        next(R.id.id_exertype2);
        ExerciseItem item = unit.m_exerlist.get(0);
        assertEquals(-1, item.score);
        // An unanswered item keeps score -1, and resultLevel maps it to 2.
        assertEquals(2, exerStart.resultLevel(item));

        AppHost.tapTo(main, Exer.view(main, R.id.ivBack), R.id.id_exerstart);
        exerStart start = (exerStart) main.fragment;
        // With an item unanswered, the results button is disabled, and a click on it leaves the
        // start page showing.
        assertFalse(start.checkButton.isEnabled());
        start.checkButton.performClick();
        AppHost.waitFor(() -> true);
        assertEquals(R.id.id_exerstart, main.navController.getCurrentDestination().getId());
    }
}
