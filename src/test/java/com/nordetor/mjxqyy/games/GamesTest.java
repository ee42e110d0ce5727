/*
 * Exercises the games area end to end under Robolectric. Helpers open the games home from the home
 * toolbar, wait for the game settings, and open a game's unit grid. The link game is then played
 * with synthetic taps on its cards, and the crossword with drag gestures fed straight to its
 * overlay's touch listener. Results are read from the fragments' public fields, ApiCodes,
 * MainApp.adManager, the played tones and the latest dialog ShadowDialog reports. Purchase state
 * is switched by setting adManager.loaded before the pages are opened.
 */
package com.nordetor.mjxqyy.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appstate.ApiCodes;
import listeners.DialogModel;
import listeners.ListRow;

/** The games home, the game units, the link game and the crossword, with their rules. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /**
     * Waits until the named page is current and resumed and any popup window on it is gone, so
     * taps reach the page itself and not a popup left from loading.
     */
    static void waitPage(MainActivity main, String pageKey) {
        AppHost.waitFor(() -> pageKey.equals(main.fragment.pageKey) && main.fragment.isResumed()
                && (main.fragment.popupWindow == null || !main.fragment.popupWindow.isShowing()));
    }

    /** The home toolbar's games shortcut, then the game's button once the game settings (121) are in. */
    static GridView openUnits(MainActivity main, int button) {
        AppHost.tapTo(main, main.fragment.rootView.findViewById(R.id.llGames), R.id.id_gamehome);
        // Blocks until adManager reports its configuration loaded, so the game button is tapped
        // only after that point.
        AppHost.waitFor(() -> MainApp.adManager.configLoaded);
        AppHost.tapTo(main, main.fragment.rootView.findViewById(button), R.id.id_gameunit);
        waitPage(main, "GameUnit");
        GridView grid = main.fragment.rootView.findViewById(R.id.gvGameUnit);
        // The grid adds its child views after the page resumes, and tapCell reads child views, so
        // the helper returns only once at least one exists.
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    static void tapCell(GridView grid, int position) {
        // performItemClick runs the grid's item click listener as a user tap would, with the child
        // view, its position and the adapter's item id; for a position at or past getChildCount,
        // getChildAt yields null.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /** Opens the given game unit of the link game. */
    static gameLink openLink(MainActivity main, int unit) {
        tapCell(openUnits(main, R.id.llLinkLink), unit);
        waitPage(main, "GameLink");
        gameLink game = (gameLink) main.fragment;
        // pairCount stays 0 until the unit's words have been turned into cards, so callers never
        // touch an empty board.
        AppHost.waitFor(() -> game.pairCount > 0);
        return game;
    }

    /** A finger pressed and lifted on the view, as the touch listener gets it. */
    static void touch(View view) {
        // DOWN then UP, both with the same event time and at local point (1,1), reach the view's
        // touch listener as one tap; each event is recycled after dispatch.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling the main looper runs what the listener posted, such as the match check or the
        // result dialog, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The two cards of one word. */
    static View[] pair(gameLink game, String title) {
        List<View> cards = new ArrayList<>();
        // Each ListRow in listRowData is one card, and a word has two rows with the same title, so
        // the result normally has length 2, as the check on father later expects.
        for (Object o : game.listRowData) {
            ListRow row = (ListRow) o;
            if (row.title.equals(title)) cards.add(row.container);
        }
        return cards.toArray(new View[0]);
    }

    static Dialog newDialog(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog differs from before and is still showing, so a
        // dialog left over from earlier never counts as opened by the action.
        return d == null || d == before || !d.isShowing() ? null : d;
    }

    @Test
    public void gamesHomeListsTheGameUnits() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        GridView grid = openUnits(main, R.id.llLinkLink);
        assertEquals(0, MainApp.adManager.gameMode);
        assertEquals(98, MainApp.adManager.param6);
        assertEquals(3, grid.getAdapter().getCount());
        String shown = AppHost.screenText(grid);
        // The "--  --" line under a unit's title shows that no result is kept yet; after a win it
        // turns into a percentage, as the next test shows.
        assertTrue(shown, shown.startsWith("Unit 1 Hello!\n--  --\nUnit 2 My Family\n"));
        gameUnit page = (gameUnit) main.fragment;
        // The run-of-levels counter starts at zero passed levels, and its layout is shown on the
        // units page.
        assertEquals("已连过0关", page.continueCountView.getText().toString());
        assertEquals(View.VISIBLE, page.continueLayout.getVisibility());
    }

    @Test
    public void allPairsMatchedWinsAndTheResultIsKept() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        Dialog before = ShadowDialog.getLatestDialog();
        gameLink game = openLink(main, 0);
        // Opening the first cell sets the current unit id to "101"; the buyer test expects "102"
        // after Next.
        assertEquals("101", ApiCodes.unitId);
        assertEquals(3, game.pairCount);
        // Three pairs give six cards, two per word.
        assertEquals(6, game.listRowData.size());
        matchAll(game, "hello", "goodbye", "name");
        assertEquals(3, game.correctCount);
        // Three correct out of three attempts gives 3/3 = 100.00%, shown with two decimals.
        assertEquals("正确率  100.00%", game.rateText.getText().toString());
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(ToneGenerator.TONE_CDMA_CONFIRM, tones.get(tones.size() - 1).type());   // the win sound

        // The final match opens the result dialog, told apart from earlier dialogs by comparing
        // with the one captured before the game was opened.
        Dialog result = newDialog(before);
        assertNotNull(result);
        assertEquals("正确率  100.00%", ((TextView) result.findViewById(R.id.tvRate)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.btNext).getVisibility());   // a next unit follows
        // back to the units, which show the kept result (124)
        result.findViewById(R.id.btBack).performClick();
        waitPage(main, "GameUnit");
        GridView grid = main.fragment.rootView.findViewById(R.id.gvGameUnit);
        // The unit's line now shows 100% in place of "--  --", the rate just reached.
        AppHost.waitFor(() -> AppHost.screenText(grid).startsWith("Unit 1 Hello!\n100%"));
        // the crossword keeps its own results (per game type): its unit shows none yet
        main.onBackPressed();
        // Back leads from the units to the games home, from which the crossword's units are
        // opened.
        waitPage(main, "GameHome");
        AppHost.tapTo(main, main.fragment.rootView.findViewById(R.id.llCrossWord), R.id.id_gameunit);
        waitPage(main, "GameUnit");
        GridView cross = main.fragment.rootView.findViewById(R.id.gvGameUnit);
        AppHost.waitFor(() -> cross.getChildCount() > 0);
        assertTrue(AppHost.screenText(cross), AppHost.screenText(cross).startsWith("Unit 1 Hello!\n--  --\n"));
    }

    /**
     * Touches both cards of each word in turn. After a right pair the second card's ListRow index
     * is 3, while a wrong pair marks both cards 4 and later resets them to 0.
     */
    static void matchAll(gameLink game, String... words) {
        for (String word : words) {
            View[] cards = pair(game, word);
            touch(cards[0]);
            touch(cards[1]);
            assertEquals(3, ((ListRow) cards[1].getTag()).index);
        }
    }

    @Test
    public void aBuyerGoesOnToTheNextUnitAfterAWin() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        // loaded = true stands for a bought app. Unit 102 opens a purchase dialog for trial users
        // (see trialUserMeetsTheLocks), so without this Next would not reach it.
        MainApp.adManager.loaded = true;
        Dialog before = ShadowDialog.getLatestDialog();
        gameLink game = openLink(main, 0);
        matchAll(game, "hello", "goodbye", "name");
        newDialog(before).findViewById(R.id.btNext).performClick();
        // Next keeps the same gameLink fragment, so the wait ends once the unit id has moved to
        // "102" and new cards are loaded.
        AppHost.waitFor(() -> game.pairCount > 0 && "102".equals(ApiCodes.unitId));
        assertEquals(1, ApiCodes.gameMode);       // the unit's place in the list
        assertEquals("GameLink", main.fragment.pageKey);
        // father is a word of the second unit and appears as two cards.
        assertEquals(2, pair(game, "father").length);
    }

    @Test
    public void aWrongPairCountsAndTurnsBack() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        gameLink game = openLink(main, 0);
        View[] hello = pair(game, "hello");
        View[] name = pair(game, "name");
        touch(hello[0]);
        // The first hello card paired with the second name card is a mismatch.
        touch(name[1]);
        // A wrong pair marks both cards 4, counts one attempt with no correct answer (0/1 = 0.00%)
        // and clears selectedCard for a new choice.
        assertEquals(4, ((ListRow) hello[0].getTag()).index);
        assertEquals(4, ((ListRow) name[1].getTag()).index);
        assertEquals(1, game.totalCount);
        assertEquals(0, game.correctCount);
        assertEquals("正确率  0.00%", game.rateText.getText().toString());
        assertNull(game.selectedCard);
        // half a second later both cards can be chosen again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, ((ListRow) hello[0].getTag()).index);
        assertEquals(0, ((ListRow) name[1].getTag()).index);
    }

    /** A buyer's run of levels (连续闯关), from the game units. */
    static gameLink openRun(MainActivity main) {
        MainApp.adManager.loaded = true;          // the run of levels is for buyers
        openUnits(main, R.id.llLinkLink);
        AppHost.tapTo(main, main.fragment.rootView.findViewById(R.id.llContinue), R.id.id_gamelink);
        waitPage(main, "GameLink");
        gameLink game = (gameLink) main.fragment;
        AppHost.waitFor(() -> game.pairCount > 0);
        // gameMode -100 marks the run of levels, where a single unit stores its place in the list
        // (0, 1, ...).
        assertEquals(-100, ApiCodes.gameMode);
        // The clock shows -- until the first touch starts it.
        assertEquals("第1关  剩下  --", game.timesText.getText().toString());
        return game;
    }

    @Test
    public void allPairsMatchedBeforeTheTimeoutLeadToTheNextLevel() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        Dialog before = ShadowDialog.getLatestDialog();
        gameLink game = openRun(main);
        matchAll(game, "hello", "goodbye", "name");
        assertEquals(3, ApiCodes.correctCount);
        // The run keeps its counts in ApiCodes, here 3 correct out of 3.
        assertEquals(3, ApiCodes.totalCount);
        Dialog result = newDialog(before);
        // Clearing level 1 is reported in the result dialog as one level passed.
        assertEquals("您一共连过了1关!", ((TextView) result.findViewById(R.id.tvTime)).getText().toString());
        result.findViewById(R.id.btNext).performClick();
        // level 2: the next words, and the clock is shorter (param2 95%)
        AppHost.waitFor(() -> game.pairCount > 0 && pair(game, "father").length == 2);
        // levelIndex counts from zero, so 1 is the second level, shown as 第2关.
        assertEquals(1, ApiCodes.levelIndex);
        assertEquals("第2关  剩下  --", game.timesText.getText().toString());
        touch(pair(game, "father")[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // param1's 60 s cut to 95% gives level 2 57 s, and one second after the first touch about
        // 56 s remain, so the text starts with 0:5.
        assertTrue(game.timesText.getText().toString(), game.timesText.getText().toString().startsWith("第2关  剩下  0:5"));
    }

    @Test
    public void theRunOfLevelsEndsWhenTheTimeIsUp() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        Dialog before = ShadowDialog.getLatestDialog();
        gameLink game = openRun(main);
        View[] hello = pair(game, "hello");
        touch(hello[0]);
        touch(hello[1]);                          // the clock runs from the first touch
        assertEquals(1, ApiCodes.correctCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // param1: 60 s at level 1
        // Once the time is up the clock text goes back to --.
        assertEquals("第1关  剩下  --", game.timesText.getText().toString());
        Dialog result = newDialog(before);
        assertNotNull(result);
        assertEquals("您一共连过了1关!", ((TextView) result.findViewById(R.id.tvTime)).getText().toString());
        // The run is over, so the result dialog hides Next and offers only Back.
        assertEquals(View.GONE, result.findViewById(R.id.btNext).getVisibility());
        result.findViewById(R.id.btBack).performClick();
        waitPage(main, "GameUnit");
        gameUnit units = (gameUnit) main.fragment;
        // The units page's counter now shows the one level passed, taken from the finished run.
        AppHost.waitFor(() -> "已连过1关".equals(units.continueCountView.getText().toString()));
    }

    @Test
    public void trialUserMeetsTheLocks() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        Dialog before = ShadowDialog.getLatestDialog();
        GridView grid = openUnits(main, R.id.llLinkLink);
        tapCell(grid, 1);                        // a unit for buyers
        shadowOf(Looper.getMainLooper()).idle();
        // A locked unit opens a purchase dialog in place of the game, and the page stays on
        // GameUnit.
        Dialog nag = newDialog(before);
        assertNotNull(nag);
        assertEquals("购买", ((TextView) nag.findViewById(R.id.btSelect)).getText().toString());
        assertEquals("GameUnit", main.fragment.pageKey);
        nag.dismiss();
        main.fragment.rootView.findViewById(R.id.llContinue).performClick();   // the run of levels
        shadowOf(Looper.getMainLooper()).idle();
        // newDialog(nag) asks for a dialog other than the dismissed one, so the run of levels must
        // open a second purchase dialog.
        assertNotNull(newDialog(nag));
        assertEquals("GameUnit", main.fragment.pageKey);
    }

    /** Drags a view's centre to another view's centre, as the crossword's touch listener gets it. */
    static void drag(gameCross game, View from, View to) {
        long t = SystemClock.uptimeMillis();
        int[] a = new int[2], b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        float ax = a[0] + from.getWidth() / 2f, ay = a[1] + from.getHeight() / 2f;
        float bx = b[0] + to.getWidth() / 2f, by = b[1] + to.getHeight() / 2f;
        // The overlay's OnTouchListener is read from its Robolectric shadow, since View has no
        // public getter for it.
        View.OnTouchListener listener = shadowOf(game.overlay).getOnTouchListener();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bx, by, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bx, by, 0);
        listener.onTouch(game.overlay, down);
        listener.onTouch(game.overlay, move);
        listener.onTouch(game.overlay, up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void crosswordFillsTheWordsAndShowsTheResult() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        Dialog before = ShadowDialog.getLatestDialog();
        tapCell(openUnits(main, R.id.llCrossWord), 0);
        waitPage(main, "GameCross");
        gameCross game = (gameCross) main.fragment;
        // containerWidth > 0 waits for layout, since drag works from real view sizes and
        // positions.
        AppHost.waitFor(() -> game.totalPairs > 0 && game.containerWidth > 0);
        // The crossword is game mode 1, where the link game was 0.
        assertEquals(1, MainApp.adManager.gameMode);
        assertEquals(9, game.totalPairs);          // h_l_o, g_o_d_e, n_m_ left open
        assertEquals(9, game.tiles.size());
        String board = AppHost.screenText(game.cellContainer);
        assertTrue(board, board.contains("e\nl\n") && board.contains("你好"));

        // a wrong letter first, then each open cell gets its letter
        List<TextView> open = new ArrayList<>();
        for (Object o : game.cells) {
            TextView cell = (TextView) o;
            // A cell's DialogModel tag holds the wanted letter in text and the cell state in
            // maxLines: 1 while open, 3 once filled right, 4 after a wrong letter.
            if (((DialogModel) cell.getTag()).maxLines == 1) open.add(cell);
        }
        TextView first = open.get(0);
        TextView wrongTile = tile(game, "n");
        // n is dropped on the first open cell, and the test relies on that cell wanting another
        // letter; the cell is marked 4 and one attempt is counted with no correct one.
        drag(game, wrongTile, first);
        assertEquals(4, ((DialogModel) first.getTag()).maxLines);
        assertEquals(1, game.attempts);
        assertEquals(0, game.correctCount);
        for (TextView cell : open) {
            DialogModel want = (DialogModel) cell.getTag();
            // Cells already at 3 are skipped so no letter is dropped twice, while the first cell,
            // marked 4, still gets its right letter.
            if (want.maxLines == 3) continue;
            drag(game, tile(game, want.text), cell);
            assertEquals(want.text, 3, want.maxLines);
        }
        assertEquals(9, game.correctCount);
        // Nine right drops plus the one wrong drop make 10 attempts, and 9/10 shows as 90.00%
        // below.
        assertEquals(10, game.attempts);
        Dialog result = newDialog(before);
        assertNotNull(result);
        assertEquals("正确率  90.00%", ((TextView) result.findViewById(R.id.tvRate)).getText().toString());
    }

    /** A visible bank tile with the letter. */
    static TextView tile(gameCross game, String letter) {
        for (Object o : game.tiles) {
            TextView t = (TextView) o;
            // Tiles that are not VISIBLE are skipped, so a letter needed twice is found on a tile
            // that is still shown.
            if (t.getVisibility() == View.VISIBLE && t.getText().toString().equals(letter)) return t;
        }
        // Fails the test and names the letter no visible tile carries.
        throw new AssertionError("no tile " + letter);
    }
}
