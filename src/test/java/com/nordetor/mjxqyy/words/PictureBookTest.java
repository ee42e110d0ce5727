/*
 * Drives the picture-book screens of MainActivity under Robolectric: the shelf from the home tile,
 * the reader and its pages, the last page's word list, and the card, reading, spelling and
 * matching pages opened from that list. Each test calls AppHost.start() after setUp has reset the
 * host and stored book 1, then reaches its screen through the chained helpers openShelf,
 * openFirstBook and openWordList. Each helper blocks in AppHost.waitFor until the target fragment
 * holds its loaded data, so a later step never reads a half-built screen. The spell and
 * letterOtherThan helpers work on the letter tiles in the llLetters rows of the spelling page.
 */
package com.nordetor.mjxqyy.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.dorralin.hbGameLink;
import com.nordetor.mjxqyy.dorralin.hbHome;
import com.nordetor.mjxqyy.dorralin.hbMain;
import com.nordetor.mjxqyy.dorralin.hbWordList;
import com.nordetor.mjxqyy.dorralin.hbWordRead;
import com.nordetor.mjxqyy.dorralin.hbWordWrite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ads2.ChapterGroup;
import app.ads2.SettingsRecord;

/**
 * Picture books: the shelf (134) and its locks, the reader (135 "hb") with its pages,
 * audio, recording and score (21), the last page's word list (135 "wd"), word card, word reading,
 * word spelling and the matching game.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {
    @Before
    public void setUp() {
        // The host is reset before book 1 is stored, so no state carries over from an earlier
        // test.
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    /**
     * Reads the text of the current screen's view with this id; the id must belong to a TextView,
     * or the cast throws ClassCastException.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) Words.view(main, id)).getText().toString();
    }

    /** Home tile 绘本故事 -> the shelf, filled from the server. */
    static GridView openShelf(MainActivity main) {
        AppHost.openTile(main, "绘本故事");
        // The fragment can already be hbHome before its grid has an adapter, so the wait also
        // needs the adapter. The grid comes back before layout, so callers must wait for child
        // views before reading them.
        AppHost.waitFor(() -> main.fragment instanceof hbHome && ((hbHome) main.fragment).gridView.getAdapter() != null);
        return ((hbHome) main.fragment).gridView;
    }

    /** The shelf's first (free) book -> the reader, its first page's player ready. */
    static hbMain openFirstBook(MainActivity main) {
        GridView grid = openShelf(main);
        Words.tapItem(grid, 0);
        // The wait first needs bookPages, then the first page's adapter and its listPlayer.
        // Reading listPlayer while the adapter is still null would throw, which is why the adapter
        // check comes first in the condition.
        AppHost.waitFor(() -> main.fragment instanceof hbMain && ((hbMain) main.fragment).bookPages != null);
        hbMain reader = (hbMain) main.fragment;
        AppHost.waitFor(() -> ((ChapterGroup) reader.bookPages.get(0)).adapter != null
                && ((ChapterGroup) reader.bookPages.get(0)).adapter.listPlayer != null);
        return reader;
    }

    /** The reader's menu -> the book's word list, its words fetched. */
    static hbWordList openWordList(MainActivity main) {
        openFirstBook(main);
        // The menu is clicked on the reader's root view, and the wait needs the list's words as
        // well as the fragment.
        main.fragment.rootView.findViewById(R.id.llMenu).performClick();
        AppHost.waitFor(() -> main.fragment instanceof hbWordList && ((hbWordList) main.fragment).words != null);
        return (hbWordList) main.fragment;
    }

    @Test
    public void shelfLocksTheBooksPastTheFirstForATrialUser() {
        MainActivity main = AppHost.start();
        GridView grid = openShelf(main);
        assertEquals(2, grid.getCount());
        // getCount gives the two adapter items at once, but item views exist only after layout, so
        // the child count is awaited before lock_ll is looked up.
        AppHost.waitFor(() -> grid.getChildCount() == 2);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lock_ll).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.lock_ll).getVisibility());
        // Tapping the locked second book opens a dialog instead of navigating, so the destination
        // must still be the shelf.
        Words.tapItem(grid, 1);
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag != null && nag.isShowing());
        assertEquals(R.id.id_huibenhome, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void readerShowsPagesPlaysTurnsAndScoresARecording() {
        MainActivity main = AppHost.start();
        Words.microphone(main, 0.3);
        hbMain reader = openFirstBook(main);
        // At least two pages are needed, because the test turns to page 1.
        assertTrue(reader.bookPages.size() > 1);
        ChapterGroup first = (ChapterGroup) reader.bookPages.get(0);
        SettingsRecord line = (SettingsRecord) first.items.get(0);
        assertTrue(reader.titleView.getText().toString().startsWith(first.groupName));
        assertEquals("This is a little cat.", line.name);
        assertEquals("这是一只小猫。", line.desc);
        // The first line of the opened page is the one playing.
        assertEquals(0, first.adapter.playingIndex);

        reader.viewPager.setCurrentItem(1);
        AppHost.waitFor(() -> reader.currentPage == 1 && ((ChapterGroup) reader.bookPages.get(1)).adapter != null
                && ((ChapterGroup) reader.bookPages.get(1)).adapter.listPlayer != null);
        ChapterGroup second = (ChapterGroup) reader.bookPages.get(1);
        assertTrue(reader.titleView.getText().toString().startsWith(second.groupName));
        assertTrue(first.adapter.listPlayer == null);

        View page = reader.viewPager.findViewWithTag(second);
        ListView lines = page.findViewById(R.id.lvTextlist);
        // A ListView has no row views until it is measured and laid out. Exact 800×1200 specs give
        // it room for a first row, so getChildAt(0) is not null.
        lines.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 800, 1200);
        View row = lines.getChildAt(0);
        assertEquals(((SettingsRecord) second.items.get(0)).name, ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        row.findViewById(R.id.record_iv).performClick();
        SettingsRecord recorded = (SettingsRecord) second.items.get(0);
        // The click marks the row editable at once, before the recorder's timer ends.
        assertTrue(recorded.editable);
        // The timer (2 s + 1 s per 12 letters) stops the recorder; the take is converted to wav
        // (required) and scored (21), which sets visible and the score.
        AppHost.waitFor(() -> second.adapter.recordHelper == null && recorded.visible);
        assertTrue(recorded.required);
        // sort holds the score, and the message carries its value if the check fails.
        assertTrue("score " + recorded.sort, recorded.sort > 0);

        // the last page offers the book's word list
        View last = reader.viewPager.findViewWithTag(second);
        View wordList = last.findViewById(R.id.btWordlist);
        assertEquals(View.VISIBLE, last.findViewById(R.id.rlWordlist).getVisibility());
        wordList.performClick();
        // The button opens the same word list as the reader's menu, and the wait ends when its
        // words are loaded.
        AppHost.waitFor(() -> main.fragment instanceof hbWordList && ((hbWordList) main.fragment).words != null);
    }

    @Test
    public void wordCardReadingAndSpellingOfABooksWords() {
        MainActivity main = AppHost.start();
        Words.microphone(main, 0.3);
        hbWordList list = openWordList(main);
        assertEquals(3, list.words.size());
        // btStudy on the list opens the card for the first word, "little".
        AppHost.tapTo(main, Words.view(main, R.id.btStudy), R.id.id_huibenwordmain);
        assertEquals("little", text(main, R.id.tvWorden));
        assertEquals("/ˈlɪtl/", text(main, R.id.tvPhonetic));
        assertEquals("adj. 小的", text(main, R.id.tvWordcn));
        com.nordetor.mjxqyy.dorralin.hbWordMain card = (com.nordetor.mjxqyy.dorralin.hbWordMain) main.fragment;
        // The player must be idle and the button enabled before the click, so isPlaying can only
        // become true through the click.
        AppHost.waitFor(() -> card.player != null && !card.player.isPlaying() && card.audioButton.isEnabled());
        card.audioButton.performClick();
        AppHost.waitFor(() -> card.player.isPlaying());

        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_huibenwordread);
        hbWordRead read = (hbWordRead) main.fragment;
        // The title numbers the current word among the list's three, starting at 1.
        assertEquals("单词读音（第1/3个）", text(main, R.id.tvTitle));
        Words.view(main, R.id.rlRecord).performClick();
        AppHost.waitFor(() -> read.scoreLayout.getVisibility() == View.VISIBLE);
        assertTrue(text(main, R.id.tvScore), text(main, R.id.tvScore).startsWith("得分："));

        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_huibenwordwrite);
        hbWordWrite write = (hbWordWrite) main.fragment;
        assertEquals("单词拼写（第1/3个）", text(main, R.id.tvTitle));
        // One "_ " per letter: six for "little" before any tile is touched.
        assertEquals("_ _ _ _ _ _ ", text(main, R.id.tvWorden));
        // a wrong spelling: the second letter wrong, 5 of 6 right
        spell(main, "lxttle".replace('x', letterOtherThan(main, "little")));
        // 5 ÷ 6 × 100 = 83.33…, shown with one decimal as 83.3.
        assertEquals("得分：83.3", text(main, R.id.tvScore));
        // Clearing empties the answer so the second spelling starts from blank slots.
        Words.touch(Words.view(main, R.id.btClear));
        spell(main, "little");
        assertEquals("得分：100.0", text(main, R.id.tvScore));
        // After a full score the action button reads 下一个 and leads to the next word's card,
        // "white".
        assertEquals("下一个", write.actionButton.getText().toString());
        AppHost.tapTo(main, write.actionButton, R.id.id_huibenwordmain);
        assertEquals("white", text(main, R.id.tvWorden));
    }

    @Test
    public void theLastWordsSpellingEndsInTheWordList() {
        MainActivity main = AppHost.start();
        openWordList(main);
        AppHost.tapTo(main, Words.view(main, R.id.btStudy), R.id.id_huibenwordmain);
        // Setting the index to 2 while on the card makes the next two pages open the third of
        // three words, as the 第3/3个 title confirms.
        appstate.ApiCodes.wordIndex = 2;
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_huibenwordread);
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_huibenwordwrite);
        assertEquals("单词拼写（第3/3个）", text(main, R.id.tvTitle));
        // On the last word the button reads 结束, and it returns to the word list rather than to a
        // next card.
        assertEquals("结束", text(main, R.id.btNxt));
        AppHost.tapTo(main, Words.view(main, R.id.btNxt), R.id.id_huibenwordlist);
    }

    /**
     * For each letter, this scans every tile row and keeps the last tile whose text matches,
     * because later matches overwrite earlier ones. A repeated letter therefore touches whichever
     * tile matches last at that moment, and a letter with no tile leaves tile null. btOK then
     * submits the answer.
     */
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
     * Returns the first letter, in row order, of the first tile whose text is not found in the
     * word; this gives a sure wrong letter for a spelling.
     */
    static char letterOtherThan(MainActivity main, String word) {
        ViewGroup rows = Words.view(main, R.id.llLetters);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                String l = ((TextView) row.getChildAt(i)).getText().toString();
                if (!word.contains(l))
                    return l.charAt(0);
            }
        }
        // Reached only when every tile's text occurs in the word.
        throw new AssertionError("no distractor tile");
    }

    @Test
    public void wordListOpensTheMatchingGame() {
        MainActivity main = AppHost.start();
        openWordList(main);
        // The cards are dealt shuffled, not each word beside its meaning; a deal that lands in
        // pair order by chance (1 in 15) is dealt again.
        hbGameLink game = null;
        java.util.List<View> cells = null;
        boolean pairOrder = true;
        for (int deal = 0; deal < 10 && pairOrder; deal++) {
            if (deal > 0) {
                // To deal again, back returns to the word list, and its words must be loaded again
                // before btPlay is clicked.
                main.onBackPressed();
                AppHost.waitFor(() -> main.fragment instanceof hbWordList && main.fragment.isResumed() && ((hbWordList) main.fragment).words != null);
            }
            main.fragment.rootView.findViewById(R.id.btPlay).performClick();
            AppHost.waitFor(() -> main.fragment instanceof hbGameLink && main.fragment.isResumed());
            game = (hbGameLink) main.fragment;
            cells = new java.util.ArrayList<>();
            // Only children tagged with a ListRow are cards. They are collected row by row, so
            // cells keeps screen order.
            for (int r = 0; r < game.linkContainer.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) game.linkContainer.getChildAt(r);
                for (int c = 0; c < row.getChildCount(); c++)
                    if (row.getChildAt(c).getTag() instanceof listeners.ListRow)
                        cells.add(row.getChildAt(c));
            }
            // Compares cells 0 and 1, 2 and 3, and so on. With six cells that is three
            // comparisons, and pairOrder stays true only if all three pairs share a title.
            for (int i = 0; i < cells.size(); i += 2)
                pairOrder &= ((listeners.ListRow) cells.get(i).getTag()).title.equals(((listeners.ListRow) cells.get(i + 1).getTag()).title);
        }
        assertFalse(pairOrder);
        // Each card pair counted by matchedCount takes two cells.
        assertEquals(2 * game.matchedCount, cells.size());
        View a = cells.get(0);
        View b = null;
        // b becomes a's partner: the other cell whose ListRow has the same title.
        for (View v : cells)
            if (v != a && ((listeners.ListRow) v.getTag()).title.equals(((listeners.ListRow) a.getTag()).title))
                b = v;
        Words.touch(a);
        Words.touch(b);
        // game is reassigned inside the loop and so cannot be captured by the lambda, hence this
        // final copy.
        hbGameLink dealt = game;
        AppHost.waitFor(() -> dealt.correctCount == 1);
        // One matched pair makes both the correct count and the total count 1.
        assertEquals(1, dealt.totalCount);
    }
}
