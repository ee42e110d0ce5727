/*
 * Checks the results page reached after the last item: the summary line, the colour of each
 * numbered cell, reopening an item from its cell, reset, and going back through the start page to
 * the unit list. Cells are TextViews labelled 1 to 14 and found by their text. StudyingIndex
 * counts from 0, so cell n opens item n - 1. Each reopened page must show btGoback, which returns
 * to the results page.
 */
package com.nordetor.mjxqyy.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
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

/** The results page (each item right or wrong, reopen one, reset, back), and the submitted scores. */
@RunWith(RobolectricTestRunner.class)
public class ExerFinishTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    private static TextView cell(MainActivity main, int number) {
        // Finds, within the results grid, the cell whose text is the item number.
        return Exer.find(Exer.view(main, R.id.llItems), String.valueOf(number));
    }

    @Test
    public void resultsMarkEachItemReopenResetAndGoBack() {
        MainActivity main = AppHost.start();
        Exer.openStart(main);
        Exer.begin(main);
        BookInfo.UnitInfo unit = MainApp.adManager.currentUnit;
        // Item 0 is answered right and item 3 wrong, and the rest stay unanswered, which the
        // summary counts as 2 answered, 1 right, of 14.
        Exer.touch(Exer.find(main.fragment.rootView, "A. Hello"));
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exertype2);
        Exer.menuTo(main, 3, R.id.id_exertype4);
        Exer.touch(Exer.find(main.fragment.rootView, "B. Goodbye!"));
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exertype5);
        Exer.menuTo(main, 13, R.id.id_exertype16);
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exerfinish);

        String score = ((TextView) Exer.view(main, R.id.tvScore)).getText().toString();
        assertTrue(score, score.contains("已答2题，答对1题，共14题"));
        // Cell 1 is in the right colour, cell 2 (unanswered) in the neutral colour, and cell 4 in
        // the wrong colour.
        assertEquals(main.getColor(R.color.colorRight), cell(main, 1).getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorLightBlack), cell(main, 2).getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorWrong), cell(main, 4).getCurrentTextColor());

        // Reopen item 4: its page shows the way back to the results.
        AppHost.tapTo(main, cell(main, 4), R.id.id_exertype4);
        assertEquals(3, unit.StudyingIndex);
        View goback = Exer.view(main, R.id.btGoback);
        assertEquals(View.VISIBLE, goback.getVisibility());
        AppHost.tapTo(main, goback, R.id.id_exerfinish);

        // Reset from the results sets every score back to -1 and opens item 0; btGoback then shows
        // results with 0 answered.
        AppHost.tapTo(main, Exer.view(main, R.id.btReset), R.id.id_exertype1);
        for (ExerciseItem item : unit.m_exerlist) assertEquals(-1, item.score);
        AppHost.tapTo(main, Exer.view(main, R.id.btGoback), R.id.id_exerfinish);
        assertTrue(((TextView) Exer.view(main, R.id.tvScore)).getText().toString().contains("已答0题"));

        AppHost.tapTo(main, Exer.view(main, R.id.btBack), R.id.id_exerstart);
        // The scores submitted (130) come back with the unit list (126).
        AppHost.tapTo(main, Exer.view(main, R.id.ivBack), R.id.id_exerciseunit);
        ListView list = Exer.view(main, R.id.lvUnitlist);
        // The list is read only after its rows exist and the loading popup is gone. The first
        // unit's status must no longer be the untested label once its scores were submitted.
        AppHost.waitFor(() -> list.getChildCount() > 0 && main.fragment.popupWindow == null);
        assertNotEquals("未测", ((TextView) list.getChildAt(0).findViewById(R.id.tvDone)).getText().toString());
    }

    @Test
    public void everyItemPageLeadsBackToTheResults() {
        MainActivity main = AppHost.start();
        Exer.openStart(main);
        Exer.begin(main);
        Exer.menuTo(main, 13, R.id.id_exertype16);
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exerfinish);
        // Each of the 14 cells is opened twice, once returning with btGoback and once with ivBack,
        // so both ways back are checked on every page.
        for (int i = 1; i <= 14; i++) {
            for (int button : new int[]{R.id.btGoback, R.id.ivBack}) {
                Object results = main.fragment;
                cell(main, i).performClick();
                AppHost.waitFor(() -> main.fragment != results && main.fragment.isResumed());
                assertEquals(i - 1, MainApp.adManager.currentUnit.StudyingIndex);
                // The page key is the assertion message, naming the page that failed.
                String page = main.fragment.pageKey;
                assertEquals(page, View.VISIBLE, Exer.view(main, R.id.btGoback).getVisibility());
                AppHost.tapTo(main, Exer.view(main, button), R.id.id_exerfinish);
            }
        }
    }
}
