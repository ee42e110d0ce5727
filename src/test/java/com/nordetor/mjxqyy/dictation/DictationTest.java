/*
 * Robolectric tests of the dictation feature. Each test starts with book 1 stored and the 听写助手
 * tile opened, so it begins on the unit list. Helpers tap unit 0 to get the type dialog and open
 * one of the four pages, then wait until the page's list has rows and the loading popup is gone.
 * Input is sent as raw touches on the page's letter keys. The checks read page fields, the
 * player's data source, the colour spans of the typed text and the DT* values in the YSMJFiles
 * preferences.
 */
package com.nordetor.mjxqyy.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.tingxie.DictationUnit;
import com.nordetor.mjxqyy.tingxie.DtTextOnline;
import com.nordetor.mjxqyy.tingxie.DtTextPaper;
import com.nordetor.mjxqyy.tingxie.DtWordOnline;
import com.nordetor.mjxqyy.tingxie.DtWordPaper;
import com.nordetor.mjxqyy.utilitis.ApiResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.ads2.BookDetail;

/** Dictation (听写助手): home tile -> unit list -> type dialog -> the four dictation pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackParamsShadow.class)
public class DictationTest {
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        main = AppHost.start();
        AppHost.openTile(main, "听写助手");
    }

    private AdapterView<?> units() {
        return main.fragment.rootView.findViewById(R.id.lvUnitlist);
    }

    private static void click(AdapterView<?> list, int i) {
        // getChildAt takes an index among the visible rows, so the adapter position is shifted by
        // getFirstVisiblePosition; a row scrolled off screen would give a null view.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
    }

    /** Taps the free first unit and returns the type dialog it opens. */
    private Dialog typeDialog() {
        click(units(), 0);
        Dialog d = ShadowDialog.getLatestDialog();
        // Unit 0 is free, so tapping it must show the type dialog rather than the buy nag.
        assertTrue(d.isShowing());
        return d;
    }

    /** Opens a dictation page of the first unit and waits until its list is filled. */
    private <T> T openPage(int button, int destination, Class<T> type) {
        AppHost.tapTo(main, typeDialog().findViewById(button), destination);
        AdapterView<?> list = main.fragment.rootView.findViewById(
                type == DtWordPaper.class || type == DtWordOnline.class ? R.id.lvWordlist : R.id.lvTextlist);
        // A null popupWindow is taken as the loading popup being closed; without this wait, a test
        // could act on a page still loading its list.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && main.fragment.popupWindow == null);
        return type.cast(main.fragment);
    }

    private static void touch(View v) {
        // The keys are driven by raw touch events, so a DOWN followed by an UP counts as one key
        // press.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Types text on the page's letter keyboard (llLetters), key by key. */
    private void type(String text) {
        ViewGroup keys = main.fragment.rootView.findViewById(R.id.llLetters);
        // Each character needs a key whose text is exactly that character; key then returns null
        // and touch throws NullPointerException.
        for (char c : text.toCharArray())
            touch(key(keys, String.valueOf(c)));
    }

    private static View key(ViewGroup group, String letter) {
        // Searches the keyboard depth first and returns the first TextView whose whole text equals
        // the letter.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                View k = key((ViewGroup) v, letter);
                if (k != null) return k;
            } else if (v instanceof TextView && ((TextView) v).getText().toString().equals(letter)) return v;
        }
        return null;
    }

    /** The colours the check gave the typed letters (green -16711936, red -65536). */
    private static List<Integer> colours(TextView shown) {
        List<Integer> out = new ArrayList<>();
        Spanned s = (Spanned) shown.getText();
        // Adds one entry per ForegroundColorSpan found, so letters without a span add nothing.
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) out.add(span.getForegroundColor());
        return out;
    }

    /** Whether the player was given the book's downloaded audio file of that name. */
    private static boolean plays(android.media.MediaPlayer p, String name) {
        String path = MainApp.filesDirPath + "/book1/mp3/" + name;
        // An absent or empty file fails the check even when the player's source names it, so a
        // pass also proves the download.
        return new java.io.File(path).length() > 0 && DataSource.toDataSource(path).equals(shadowOf(p).getDataSource());
    }

    private SharedPreferences prefs() {
        return main.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
    }

    private View button(int id) {
        return main.fragment.rootView.findViewById(id);
    }

    // ---- units, locked for a trial user ----

    @Test
    public void unitListShowsUnitsAndLocksTheUnpaidOnes() {
        assertTrue(main.fragment instanceof DictationUnit);
        assertEquals("听写助手", main.subTitleView.getText().toString());
        AdapterView<?> list = units();
        // Book 1's unit list has three units, and only the first is free for a trial user.
        assertEquals(3, list.getCount());
        assertTrue(AppHost.screenText(list).contains("Hello!\n你好"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tvFree).getVisibility());
        // A locked row is marked by a foreground drawable over it.
        assertTrue(list.getChildAt(1).getForeground() != null);
        click(list, 1);
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        assertEquals("购买", ((TextView) nag.findViewById(R.id.btSelect)).getText().toString());
        // The buy nag has no btWordPaper, which tells it apart from the type dialog.
        assertNull(nag.findViewById(R.id.btWordPaper));
    }

    // ---- the type dialog opens the matching page ----

    @Test
    public void typeDialogOpensEachDictationPage() {
        // Each pair holds a dialog button and the destination it must open.
        int[][] choices = {{R.id.btTextPaper, R.id.id_dttextpaper}, {R.id.btTextOnline, R.id.id_dttextonline},
                {R.id.btWordPaper, R.id.id_dtwordpaper}, {R.id.btWordOnline, R.id.id_dtwordonline}};
        for (int[] c : choices) {
            Dialog d = typeDialog();
            // Both the word and the text sections of the dialog must be shown for every choice.
            assertEquals(View.VISIBLE, d.findViewById(R.id.llWord).getVisibility());
            assertEquals(View.VISIBLE, d.findViewById(R.id.llText).getVisibility());
            AppHost.tapTo(main, d.findViewById(c[0]), c[1]);
            assertFalse(d.isShowing());
            AppHost.waitFor(() -> main.fragment.popupWindow == null);
            // The current unit is checked after each choice, to show the tapped unit became
            // MainApp.adManager.currentUnit.
            assertEquals(101, MainApp.adManager.currentUnit._id);
            // Going back to the unit list lets the next round tap unit 0 again.
            main.onBackPressed();
            AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_dictationunit && main.fragment.isResumed());
        }
    }

    // ---- words on paper and on screen ----

    @Test
    public void wordPaperReadsEveryWordAloudAndTheLastEndsTheRound() {
        DtWordPaper page = openPage(R.id.btWordPaper, R.id.id_dtwordpaper, DtWordPaper.class);
        assertEquals(3, page.wordAdapter.getCount());
        assertTrue(AppHost.screenText(page.wordListView).contains("hello"));
        // Repeat progress 0 is stored as one repeat, as settingsAreKeptAndReadBack shows, so each
        // word is read once.
        page.repeatSeekBar.setProgress(0);
        page.playButton.performClick();
        assertEquals("hello", page.currentWord.word);
        // The first word plays its own downloaded file.
        assertTrue(plays(page.mediaPlayer, "1001a.mp3"));
        // The page moves to index 1 by itself once the first word's audio ends.
        AppHost.waitFor(() -> page.currentWord != null && page.currentWord.index == 1);
        assertEquals("goodbye", page.currentWord.word);
        // After the last word, currentWord is cleared and the button returns to 播放.
        AppHost.waitFor(() -> page.currentWord == null);
        assertEquals("播放", page.playButton.getText().toString());
    }

    @Test
    public void wordOnlineChecksTheTypedWordAndMovesOn() {
        DtWordOnline page = openPage(R.id.btWordOnline, R.id.id_dtwordonline, DtWordOnline.class);
        page.actionButton.performClick();
        assertEquals("hello", page.currentWord.word);
        // One "_ " is shown per letter of hello, five in all.
        assertEquals("_ _ _ _ _ ", page.wordText.getText().toString());
        // A press that ends in a cancel (a scroll took it over) types nothing.
        View h = key(main.fragment.rootView.findViewById(R.id.llLetters), "h");
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals("_ _ _ _ _ ", page.wordText.getText().toString());
        type("hello");
        assertEquals("h e l l o ", page.wordText.getText().toString());
        touch(button(R.id.btOK));
        // No red span means every letter was judged right.
        assertFalse(colours(page.wordText).contains(-65536));
        // A right word moves the page on to the next word.
        AppHost.waitFor(() -> page.currentWord.index == 1);
        assertEquals("goodbye", page.currentWord.word);
    }

    @Test
    public void wrongTypedWordIsMarkedRedAndStays() {
        DtWordOnline page = openPage(R.id.btWordOnline, R.id.id_dtwordonline, DtWordOnline.class);
        page.actionButton.performClick();
        type("hlleo");
        touch(button(R.id.btDel));
        // One delete removes the last typed letter, o, leaving four letters and one blank.
        assertEquals("h l l e _ ", page.wordText.getText().toString());
        type("o");
        touch(button(R.id.btOK));
        List<Integer> c = colours(page.wordText);
        // Against hello, h is right and green, while positions two and four (l for e, e for l) get
        // red.
        assertEquals(Integer.valueOf(-16711936), c.get(0));
        assertTrue(c.contains(-65536));
        touch(button(R.id.btClear));
        // Clearing empties every slot again.
        assertEquals("_ _ _ _ _ ", page.wordText.getText().toString());
        // playIndex rises while currentWord.index stays 0, showing a wrong word is not skipped.
        AppHost.waitFor(() -> page.playIndex > 0);
        assertEquals(0, page.currentWord.index);
    }

    // ---- texts on paper and on screen ----

    @Test
    public void textPaperReadsTheSentencesFromTheUnitAudio() {
        DtTextPaper page = openPage(R.id.btTextPaper, R.id.id_dttextpaper, DtTextPaper.class);
        assertEquals(3, page.textAdapter.getCount());
        assertTrue(AppHost.screenText(page.textListView).contains("Hello! I'm Tom."));
        page.repeatSeekBar.setProgress(0);
        page.actionButton.performClick();
        assertEquals(0, page.currentItem.index);
        // Sentences are read from the unit's single audio file, not from a file per sentence.
        assertTrue(plays(page.mediaPlayer, "u101.mp3"));
        AppHost.waitFor(() -> page.currentItem != null && page.currentItem.index == 1);
        // the second sentence starts later in the same file (the host's stand-in file is 1 s long)
        assertTrue(page.currentItem.startTime > 0);
        assertTrue(plays(page.mediaPlayer, "u101.mp3"));
        // The expected position is startTime in milliseconds, capped at the player's duration
        // because the seek target can lie past the file's end; a 200 ms delta is allowed.
        assertEquals(Math.min((int) (page.currentItem.startTime * 1000), page.mediaPlayer.getDuration()), page.mediaPlayer.getCurrentPosition(), 200);
    }

    @Test
    public void textOnlineChecksTheTypedSentenceAndShowsTheOriginal() {
        DtTextOnline page = openPage(R.id.btTextOnline, R.id.id_dttextonline, DtTextOnline.class);
        // The online text page hides the sentences until btSpy is tapped.
        assertFalse(AppHost.screenText(page.lvTextlist).contains("Hello! I'm Tom."));
        page.btAction.performClick();
        String sentence = page.currentItem.text;
        assertEquals("Hello! I'm Tom.", sentence);
        type(sentence);
        touch(button(R.id.btOK));
        // The sentence is typed key by key, including its capitals, punctuation and spaces, and no
        // red span may follow.
        assertFalse(colours(page.wordText).contains(-65536));
        button(R.id.btSpy).performClick();
        // Idling the looper runs the list refresh that btSpy leaves pending.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppHost.screenText(page.lvTextlist).contains("Hello! I'm Tom."));
        // only the sentence being read is highlighted
        assertEquals(R.drawable.shape_textview_p, shadowOf(page.adapter.getView(0, null, page.lvTextlist).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_textview, shadowOf(page.adapter.getView(1, null, page.lvTextlist).getBackground()).getCreatedFromResId());
    }

    // ---- settings kept in DT* preferences ----

    @Test
    public void settingsAreKeptAndReadBack() {
        DtWordOnline page = openPage(R.id.btWordOnline, R.id.id_dtwordonline, DtWordOnline.class);
        page.intervalSeekBar.setProgress(2);
        page.repeatSeekBar.setProgress(0);
        page.speedSeekBar.setProgress(5);
        page.loopSwitch.setChecked(true);
        // Stored values are not the raw progress: interval 2 is stored as 2, repeat 0 as 1 and
        // speed 5 as 8.
        assertEquals(2, prefs().getInt("DTWordOnlineInterval", -1));
        assertEquals(1, prefs().getInt("DTWordOnlineRepeat", -1));
        assertEquals(8, prefs().getInt("DTWordOnlineSpeed", -1));
        assertTrue(prefs().getBoolean("DTWordOnlineLoop", false));
        main.onBackPressed();
        AppHost.waitFor(() -> main.fragment instanceof DictationUnit && main.fragment.isResumed());
        DtWordOnline again = openPage(R.id.btWordOnline, R.id.id_dtwordonline, DtWordOnline.class);
        // The page opened again is a new instance, so its values can only come from the
        // preferences.
        assertNotEquals(page, again);
        assertEquals(2, again.intervalSeconds);
        assertEquals(1, again.repeatCount);
        assertTrue(again.loopSwitch.isChecked());
        assertEquals("读音间隔：2秒", again.intervalText.getText().toString());
        // A stored speed of 8 reads back as the 0.8 label, and as a 0.8 playback speed once
        // playing starts.
        assertEquals("语速：0.8 稍慢", again.speedText.getText().toString());
        again.actionButton.performClick();
        // getPlaybackParams is answered through PlaybackParamsShadow, which this class installs in
        // its Config.
        assertEquals(0.8f, again.mediaPlayer.getPlaybackParams().getSpeed(), 0.01f);
    }

    // ---- rules ----

    @Test
    public void randomOrderRenumbersAndLoopStartsAgain() {
        DtWordPaper page = openPage(R.id.btWordPaper, R.id.id_dtwordpaper, DtWordPaper.class);
        page.orderSwitch.setChecked(true);
        // Switching random order on stores DTWordDisturb at once.
        assertTrue(prefs().getBoolean("DTWordDisturb", false));
        List<String> words = new ArrayList<>();
        for (int i = 0; i < page.wordAdapter.getCount(); i++) {
            BookDetail w = (BookDetail) page.wordAdapter.getItem(i);
            // After shuffling, each word is renumbered, so its index equals its position in the
            // adapter.
            assertEquals(i, w.index);
            words.add(w.word);
        }
        // Shuffling keeps the same three words.
        assertTrue(words.containsAll(java.util.Arrays.asList("hello", "goodbye", "name")));
        page.loopSwitch.setChecked(true);
        page.repeatSeekBar.setProgress(0);
        page.playButton.performClick();
        AppHost.waitFor(() -> page.currentWord != null && page.currentWord.index == 2);
        // Waiting for index 2 and then 0 shows that, with loop on, the round starts over after the
        // third word instead of ending.
        AppHost.waitFor(() -> page.currentWord != null && page.currentWord.index == 0);
        // The button still shows 暂停 after the restart, so playback did not stop.
        assertEquals("暂停", page.playButton.getText().toString());
    }

    @Test
    public void wordLevelsFilterTheWordsAndAnEmptyUnitIsTold() {
        Dialog d = typeDialog();
        ((CheckBox) d.findViewById(R.id.cbLevel1)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.cbLevel2)).setChecked(false);
        AppHost.tapTo(main, d.findViewById(R.id.btWordOnline), R.id.id_dtwordonline);
        // With levels 1 and 2 unchecked, the unit's m_wordtype becomes 4 | 8 = 12, and only name
        // is left in the list.
        assertEquals(4 | 8, MainApp.adManager.currentUnit.m_wordtype);
        DtWordOnline page = (DtWordOnline) main.fragment;
        AppHost.waitFor(() -> page.wordAdapter != null);
        assertEquals(1, page.wordAdapter.getCount());
        assertEquals("name", ((BookDetail) page.wordAdapter.getItem(0)).word);
        ApiResponse empty = new ApiResponse();
        // An OK reply whose last element is an empty array makes the page toast that the unit has
        // no words.
        empty.body = "[0,\"OK\",33,\"n\",[]]";
        main.onResult(empty);
        assertEquals("单元没有单词信息。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAWordListTheOrderSwitchOnlyTellsSo() throws Exception {
        // the server cannot be reached when the page asks for the unit's words
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        // Binding port 0 and then closing the socket gives a port with nothing listening, so the
        // page's request fails.
        System.setProperty("mjxqyy.server", "http://localhost:" + closed.getLocalPort());
        closed.close();
        AppHost.tapTo(main, typeDialog().findViewById(R.id.btWordPaper), R.id.id_dtwordpaper);
        DtWordPaper page = (DtWordPaper) main.fragment;
        // Waits until the failed request has ended and its result has been delivered, so the
        // network-error toast has been shown.
        AppHost.waitForRequests();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络错误"));
        page.popupWindow.dismiss();                // back closes the loading popup
        page.orderSwitch.setChecked(true);
        // With no word list, turning random order on only shows the no-words toast.
        assertEquals("单元没有单词信息。", ShadowToast.getTextOfLatestToast());
    }
}
