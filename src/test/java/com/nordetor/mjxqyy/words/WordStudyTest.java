/*
 * Covers a book's word units, a unit's word list with its media files, and the word card in study
 * and recite modes. The tests reach screens through Words.openUnits, Words.openWordList and
 * Words.startMode. They check files written under MainApp.filesDirPath and the sources given to
 * the media players. Settings on MainApp.settings are changed before a card opens, because the
 * card reads them when it starts. The recite test drives time with Robolectric's main looper to
 * show that pausing stops the automatic advance.
 */
package com.nordetor.mjxqyy.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordetor.app.word.WordMain;
import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.ads2.BookData;

/** Word units, a unit's word list and the word card (study and recite). */
@RunWith(RobolectricTestRunner.class)
public class WordStudyTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    /**
     * Wraps a path in Robolectric's DataSource so it can be compared with what a shadow
     * MediaPlayer reports from getDataSource.
     */
    static org.robolectric.shadows.util.DataSource playing(String path) {
        return org.robolectric.shadows.util.DataSource.toDataSource(path);
    }

    @Test
    public void unitsShowFreeAndLockedUnitsToATrialUser() {
        MainActivity main = AppHost.start();
        AdapterView<?> grid = Words.openUnits(main);
        assertEquals(3, grid.getCount());
        String tiles = AppHost.screenText(grid);
        // The first tile's text begins with the free label, the unit name, its title, the
        // translation and a 0/3 progress count.
        assertTrue(tiles, tiles.startsWith("免费\nUnit 1\nHello!\n你好\n0/3\n"));
        // userType 1 marks the first unit as free, and 0 marks the second as locked for this trial
        // user.
        assertEquals(1, ((BookInfo.UnitInfo) grid.getItemAtPosition(0)).userType);
        assertEquals(0, ((BookInfo.UnitInfo) grid.getItemAtPosition(1)).userType);
        // The lock icons are read only after the first unit's image has been written to the book's
        // unit folder.
        AppHost.waitFor(() -> new File(MainApp.filesDirPath + "/book1/unit/unit101.png").length() > 0);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.ivLock).getVisibility());

        Words.tapItem(grid, 1);
        // Tapping a locked unit opens a dialog and stays on the unit page.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.id.id_wordunit, main.navController.getCurrentDestination().getId());
        ShadowDialog.getLatestDialog().dismiss();

        Words.tapItem(grid, 0);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordlist && main.fragment.isResumed());
        // Opening the free unit makes it adManager's current unit, with _id 101.
        assertEquals(101, MainApp.adManager.currentUnit._id);
    }

    @Test
    public void wordListLoadsWordsAndMediaAndItsModeButtonsOpenTheirPages() {
        MainActivity main = AppHost.start();
        AdapterView<?> list = Words.openWordList(main);
        assertEquals(3, list.getCount());
        assertEquals("hello\n/həˈləʊ/int. 你好\n", AppHost.screenText(list.getChildAt(0)));
        String book = MainApp.filesDirPath + "/book1/";
        // Opening the list downloads each word's audio and images into the book folder; three
        // sample files are checked for non-zero size.
        assertTrue(new File(book + "audio/1001a.mp3").length() > 0);
        assertTrue(new File(book + "audio/1001e1.mp3").length() > 0);
        assertTrue(new File(book + "img/1003.png").length() > 0);
        // The unit's question count is expected to be 12, written as 3*2 + 3*2.
        assertEquals(3 * 2 + 3 * 2, MainApp.adManager.currentUnit.m_questionCount);
        // a row's play icon plays the word's audio
        com.nordetor.app.word.WordList page = (com.nordetor.app.word.WordList) main.fragment;
        list.getChildAt(0).findViewById(R.id.ivclickplay).performClick();
        assertTrue(page.mediaPlayer.isPlaying());
        // The row's play icon loads the first word's audio file into the page's player.
        assertEquals(playing(book + "audio/1001a.mp3"), shadowOf(page.mediaPlayer).getDataSource());

        // Each entry pairs a mode button with the page it opens. The first click only sets
        // settings.mode to 1, 2 or 3 and stays on the list; a second click through tapTo opens the
        // page.
        int[][] modes = {{R.id.btFollow, R.id.id_wordread}, {R.id.btDictation, R.id.id_wordwrite}, {R.id.btRead, R.id.id_wordmain}};
        for (int m = 0; m < modes.length; m++) {
            Words.view(main, modes[m][0]).performClick();
            assertEquals(m + 1, MainApp.settings.mode);
            assertEquals(R.id.id_wordlist, main.navController.getCurrentDestination().getId());
            AppHost.tapTo(main, Words.view(main, modes[m][0]), modes[m][1]);
            if (modes[m][1] == R.id.id_wordwrite) // spelling goes back to follow-reading
                AppHost.tapTo(main, Words.view(main, R.id.ivBack), R.id.id_wordread);
            AppHost.tapTo(main, Words.view(main, R.id.ivBack), R.id.id_wordlist);
            // The list is rebuilt on return, so it is looked up afresh inside the wait rather than
            // held from before.
            AppHost.waitFor(() -> main.fragment.rootView.<AdapterView<?>>findViewById(R.id.lvWords).getChildCount() > 0);
        }
        // a row opens the card at its word
        AdapterView<?> again = Words.view(main, R.id.lvWords);
        Words.tapItem(again, 2);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordmain && main.fragment.isResumed());
        // Tapping row 2 opens the card at the third word, "name".
        assertEquals("name", ((TextView) Words.view(main, R.id.tvWorden)).getText().toString());
    }

    @Test
    public void wordCardShowsTheWordAndSpellsItLetterByLetter() throws IOException {
        MainActivity main = AppHost.start();
        Words.openWordList(main);
        // the letter clips as the letter pages fetch them (LetterDataLoader), 4 x 26 clips
        try (FileOutputStream out = new FileOutputStream(MainApp.filesDirPath + "/Letter.data")) {
            out.write(new byte[105 * 2048]);
        }
        // letterSound is set before the card opens, so the card starts by spelling the word aloud.
        MainApp.settings.letterSound = true;
        Words.startMode(main, R.id.btStudy, R.id.id_wordmain);
        WordMain card = (WordMain) main.fragment;
        String text = AppHost.screenText(card.getView());
        assertTrue(text, text.startsWith("单词（第1/3个）\n"));
        assertTrue(text, text.contains("hello\n/həˈləʊ/\nint. 你好\n"));
        assertTrue(text, text.contains("Hello, I'm Tom.\n你好，我是汤姆。\n"));
        assertTrue(text, text.contains("h-e-l-l-o\n"));
        // the card starts with the word spelled: five letter clips joined into TempLetter, then played
        File spelled = new File(MainApp.filesDirPath + "/TempLetter");
        // "hello" has five letters, so the joined file is 5 × 2048 = 10240 bytes long.
        AppHost.waitFor(() -> spelled.length() == 5 * 2048);
        assertTrue(card.letterData != null);
        // an example sentence plays its own audio
        android.view.ViewGroup examples = Words.view(main, R.id.llExample);
        View sentence = null;
        // The first child of llExample with a tag is taken as the first example sentence.
        for (int i = 0; i < examples.getChildCount(); i++)
            if (sentence == null && examples.getChildAt(i).getTag() != null)
                sentence = examples.getChildAt(i);
        assertEquals("Hello, I'm Tom.", ((TextView) sentence).getText().toString());
        // The wait lets the spelled audio finish first, so the data source checked next comes from
        // the sentence's own click.
        AppHost.waitFor(() -> card.needsRefresh && !card.mediaPlayer.isPlaying());
        sentence.performClick();
        assertEquals(playing(MainApp.filesDirPath + "/book1/audio/1001e1.mp3"), shadowOf(card.mediaPlayer).getDataSource());

        // 继续 leads to follow-reading; the card's back goes to the list
        AppHost.tapTo(main, card.nextButton, R.id.id_wordread);
    }

    @Test
    public void reciteModeMovesOnByItselfAfterTheRepeatsAndInterval() {
        MainActivity main = AppHost.start();
        Words.openWordList(main);
        // Recite settings are set before the card opens: advance automatically, after two repeats
        // and an interval of 1.
        MainApp.settings.autoNext = true;
        MainApp.settings.autoNextRepeat = 2;
        MainApp.settings.autoNextInterval = 1;
        Words.startMode(main, R.id.btRead, R.id.id_wordmain);
        WordMain first = (WordMain) main.fragment;
        // In recite mode the previous button turns into a pause button.
        assertEquals("暂停", first.prevButton.getText().toString());
        assertEquals("下一个", first.nextButton.getText().toString());
        // The wait ends only when a different WordMain instance is resumed, meaning the card has
        // moved on by itself.
        AppHost.waitFor(() -> main.fragment != first && main.fragment instanceof WordMain && main.fragment.isResumed());
        // The first card played twice, matching autoNextRepeat, before it moved on.
        assertEquals(2, first.autoPlayProgress);
        assertEquals(1, MainApp.adManager.currentUnit.StudyingIndex);
        assertEquals("goodbye", ((TextView) Words.view(main, R.id.tvWorden)).getText().toString());
        // pause holds the card
        WordMain second = (WordMain) main.fragment;
        // Pausing relabels the button 继续 and holds the card.
        second.prevButton.performClick();
        int played = second.autoPlayProgress;
        assertEquals("继续", second.prevButton.getText().toString());
        // Advancing the main looper by five seconds runs any timers due; the same card stays and
        // its play count does not change.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(main.fragment == second);
        assertEquals(played, second.autoPlayProgress);
    }
}
