/*
 * Tests the 爱背单词 word-memorising feature: the unit list from the home tile, ticking units and
 * level boxes, and the AbdcMain page that starts from them. It checks how marking a word changes
 * its level, how the read dialog records and scores, how the spell dialog judges a spelling, and
 * how the menu's letter-sound switch changes playback. setUp stores one book, allows audio clicks
 * and installs a microphone source through Letters, and tearDown clears that source.
 */
package com.nordetor.mjxqyy.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.countdown.AbdcMain;
import com.nordetor.mjxqyy.countdown.AbdcUnit;
import com.nordetor.mjxqyy.countdown.AudioClickListener;
import com.nordetor.mjxqyy.userdata.BookInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** 爱背单词 units and levels, memorising, the read and spell dialogs, the settings. */
@RunWith(RobolectricTestRunner.class)
public class AbdcTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        // canPlay is static, so it is set true before each test; the letter-sound test shows it
        // turning false while letters play.
        AudioClickListener.canPlay = true;
        Letters.microphone();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    static AdapterView<?> openUnits(MainActivity main) {
        AppHost.openTile(main, "爱背单词");
        AdapterView<?> list = Letters.list(main, R.id.lvUnitlist);
        // The popup shown while the units load must close before rows are tapped.
        AppHost.waitFor(() -> main.fragment.popupWindow == null);
        return list;
    }

    /** Units: ticks the given unit and level boxes and starts memorising (115). */
    static AbdcMain memorise(MainActivity main, AdapterView<?> list, int unit, int... levels) {
        Letters.tapItem(list, unit);
        // Each id in levels names a level checkbox, ticked directly with setChecked.
        for (int level : levels)
            ((CompoundButton) Letters.view(main, level)).setChecked(true);
        AppHost.tapTo(main, Letters.view(main, R.id.btStart), R.id.id_abdcmain);
        AbdcMain page = (AbdcMain) main.fragment;
        // currentWord is set once the chosen words are loaded.
        AppHost.waitFor(() -> page.currentWord != null);
        return page;
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later at local point (1,1) reach the view's touch listener as a
        // press, which the spell dialog's tiles and buttons act on.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void unitsAndLevelsChooseTheWordsAndStartMemorising() {
        MainActivity main = AppHost.start();
        AdapterView<?> list = openUnits(main);
        AbdcUnit units = (AbdcUnit) main.fragment;
        assertEquals(3, list.getCount());
        // Unit 1 is for buyers: tapping it opens the buy notice and leaves the unit unticked.
        assertTrue(Letters.isBuyNotice(Letters.dialogOf(() -> Letters.tapItem(list, 1))));
        assertFalse(((BookInfo.UnitInfo) list.getItemAtPosition(1)).ischecked);

        Letters.view(main, R.id.btStart).performClick();
        // Start checks for a unit first and for a level box second, each with its own toast.
        assertEquals("没有选择单元。", ShadowToast.getTextOfLatestToast());
        Letters.tapItem(list, 0);
        assertTrue(((BookInfo.UnitInfo) list.getItemAtPosition(0)).ischecked);
        Letters.view(main, R.id.btStart).performClick();
        assertEquals("您没有勾选要背的单词类别。", ShadowToast.getTextOfLatestToast());
        units.level1Check.setChecked(true);
        // Ticking level 1 with unit 0 counts that unit's 3 words in the selection text.
        assertEquals("您已经选择了3个单词。", units.selectionText.getText().toString());

        AppHost.tapTo(main, Letters.view(main, R.id.btStart), R.id.id_abdcmain);
        AbdcMain page = (AbdcMain) main.fragment;
        AppHost.waitFor(() -> page.currentWord != null);
        assertEquals(3, page.wordList.size());
        // The title shows position 1 of the 3 words.
        assertEquals("爱背单词（第1/3个）", page.titleText.getText().toString());
        assertEquals("hello", page.englishText.getText().toString());
        assertEquals("/həˈləʊ/", page.phoneticText.getText().toString());
        // The word's audio 1001a.mp3 appears in audioDir some time after the page opens, so the
        // test waits for it.
        AppHost.waitFor(() -> new File(page.audioDir + "1001a.mp3").length() > 0);
        assertEquals("您背诵了单词 hello", main.getSharedPreferences("YSMJFiles", 0).getString("ItemStudied" + main.extraFlag, ""));
    }

    @Test
    public void markingAWordChangesItsLevelAndAKnownWordLeavesTheList() {
        MainActivity main = AppHost.start();
        AbdcMain page = memorise(main, openUnits(main), 0, R.id.cbLevel1);
        BookInfo.UnitInfo unit = MainApp.adManager.units.get(0);

        page.level1Button.performClick();              // 有印象 (1): stays, next word
        assertEquals(1, ((com.nordetor.mjxqyy.countdown.PlaybackEntry) page.wordList.get(0)).level);
        assertEquals(1, unit.level1word);
        assertEquals("goodbye", page.englishText.getText().toString());
        page.level3Button.performClick();              // 很熟悉 (5): leaves the list
        assertEquals(2, page.wordList.size());
        assertEquals(1, unit.level3word);
        assertEquals("name", page.englishText.getText().toString());
        // showWord(0) goes back to hello, the word marked 有印象, whose level1Icon is now shown.
        page.showWord(0);
        assertEquals(View.VISIBLE, page.level1Icon.getVisibility());

        // the server kept the levels: a new round of unlearnt words (level 0) has only "name" left
        AppHost.tapTo(main, Letters.view(main, R.id.ivBack), R.id.id_abdcunit);
        AbdcMain again = memorise(main, Letters.list(main, R.id.lvUnitlist), 0, R.id.cbLevel1);
        AppHost.waitFor(() -> again.wordList.size() == 1);
        assertEquals("name", again.englishText.getText().toString());
    }

    @Test
    public void readDialogRecordsTheWordAndScoresIt() {
        MainActivity main = AppHost.start();
        AbdcMain page = memorise(main, openUnits(main), 0, R.id.cbLevel1);
        // dialogOf returns the dialog that the read button opens.
        Dialog dialog = Letters.dialogOf(() -> page.readButton.performClick());
        assertEquals("hello", ((TextView) dialog.findViewById(R.id.tvWorden)).getText().toString());
        TextView hint = dialog.findViewById(R.id.tvRecordText);
        assertEquals("点击录音，2秒后自动结束", hint.getText().toString());

        // Permission is granted only after the hint is checked, just before the record tap.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dialog.findViewById(R.id.rlRecord).performClick();
        // The 300 ms pause lets recording read from the microphone source installed in setUp
        // before the score is awaited.
        Letters.sleep(300);
        TextView score = dialog.findViewById(R.id.tvScore);
        AppHost.waitFor(() -> score.getText().length() > 0);
        assertTrue(score.getText().toString().startsWith("得分："));
        // The take is saved in audioDir as the user id followed by _1001.wav and is larger than
        // the 44-byte WAV header.
        assertTrue(new File(page.audioDir + MainApp.settings.userId + "_1001.wav").length() > 44);
        dialog.findViewById(R.id.btBack).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void spellDialogTellsAWrongSpellingFromARightOneAndThePeekRunsOut() {
        MainActivity main = AppHost.start();
        AbdcMain page = memorise(main, openUnits(main), 0, R.id.cbLevel1);
        Dialog dialog = Letters.dialogOf(() -> page.spellButton.performClick());
        TextView word = dialog.findViewById(R.id.tvWorden);
        // Five blanks, one for each letter of hello.
        assertEquals("_ _ _ _ _ ", word.getText().toString());
        ViewGroup letters = dialog.findViewById(R.id.llLetters);
        java.util.Map<String, View> tiles = new java.util.HashMap<>();
        for (int r = 0; r < letters.getChildCount(); r++)
            for (int c = 0; c < ((ViewGroup) letters.getChildAt(r)).getChildCount(); c++) {
                TextView tile = (TextView) ((ViewGroup) letters.getChildAt(r)).getChildAt(c);
                // Keyed by letter, the map keeps one tile per letter: hello's two l's share one
                // key, so 4 word letters plus 3 extra make 7.
                tiles.put(tile.getText().toString(), tile);
            }
        assertEquals(4 + 3, tiles.size());   // the word's letters and the book's 3 extra letters (bookinfo2 [21])

        // split("") yields single letters; the one l tile is touched twice, which puts l in two
        // slots.
        for (String ch : "hlelo".split(""))
            touch(tiles.get(ch));
        assertEquals("h l e l o ", word.getText().toString());
        // OK compares the spelled letters with the word, and hlelo does not match.
        touch(dialog.findViewById(R.id.btOK));
        assertEquals("拼写错误，请再试一次。", ShadowToast.getTextOfLatestToast());
        // Del removes only the last letter, leaving h l e l _.
        touch(dialog.findViewById(R.id.btDel));
        assertEquals("h l e l _ ", word.getText().toString());
        // Clear empties every slot before the right spelling is entered.
        touch(dialog.findViewById(R.id.btClear));
        for (String ch : "hello".split(""))
            touch(tiles.get(ch));
        touch(dialog.findViewById(R.id.btOK));
        assertEquals("拼写正确！", ShadowToast.getTextOfLatestToast());

        TextView spy = dialog.findViewById(R.id.tvSpy);
        // Tapping the peek label shows the word; 3100 ms later its prompt is back, so the peek
        // lasts about three seconds.
        spy.performClick();
        assertEquals("hello", spy.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("点此偷看", spy.getText().toString());
    }

    @Test
    public void letterSoundSpellsTheWordFirstAndTheMenuTurnsItOff() {
        MainActivity main = AppHost.start();
        AbdcMain first = memorise(main, openUnits(main), 0, R.id.cbLevel1);
        // The test waits for Letter.data and the word audio, since a new round reads the letter
        // clips only when they are present.
        AppHost.waitFor(() -> new File(MainApp.filesDirPath + "/Letter.data").length() > 0
                && new File(first.audioDir + "1001a.mp3").length() > 0);
        // a new round reads the letter clips downloaded meanwhile
        AppHost.tapTo(main, Letters.view(main, R.id.ivBack), R.id.id_abdcunit);
        AbdcMain page = memorise(main, Letters.list(main, R.id.lvUnitlist), 0, R.id.cbLevel1);
        assertNotNull(page.letterData);
        // dataAdapter is null when no letter playback is running, and the media player is stopped
        // before the click below.
        AppHost.waitFor(() -> page.dataAdapter == null);
        page.mediaPlayer.stop();

        // on: the letters h-e-l-l-o play first (5 clips), then the word itself
        page.audio0Image.performClick();
        // While the letters play, canPlay is false and dataAdapter holds the letter playback.
        assertFalse(AudioClickListener.canPlay);
        assertNotNull(page.dataAdapter);
        // TempLetter holds the five letter clips of h-e-l-l-o back to back: 5 × 2048 = 10240
        // bytes.
        assertEquals(5 * 2048, new File(MainApp.filesDirPath + "/TempLetter").length());
        AppHost.waitFor(() -> page.dataAdapter == null);
        assertTrue(AudioClickListener.canPlay);
        // After the letters, the player is switched to the word's own audio.
        assertEquals(DataSource.toDataSource(page.audioDir + "1001a.mp3"), shadowOf(page.mediaPlayer).getDataSource());

        // the menu turns the letter sound off; the next word plays its audio at once
        Dialog menu = Letters.dialogOf(() -> Letters.view(main, R.id.ivMenu).performClick());
        CompoundButton sound = menu.findViewById(R.id.swLetterSound);
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        menu.findViewById(R.id.btOK).performClick();
        // The switch is saved as AbdcLetterSound in YSMJFiles.
        assertFalse(main.getSharedPreferences("YSMJFiles", 0).getBoolean("AbdcLetterSound", true));
        // Moving to the next word applies the setting: letterSound is false, no letter playback
        // starts, and the word audio at the path in audio0Image's tag plays at once.
        page.level1Button.performClick();
        assertFalse(page.letterSound);
        assertNull(page.dataAdapter);
        assertTrue(AudioClickListener.canPlay);
        assertEquals(DataSource.toDataSource(page.audio0Image.getTag().toString()), shadowOf(page.mediaPlayer).getDataSource());
        assertTrue(page.mediaPlayer.isPlaying());
    }
}
