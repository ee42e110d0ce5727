/*
 * Works through each exercise page of unit 1 with its own kind of input, then checks the stored
 * score and userInput. It also checks the hint and audio controls, and the spoken item's recording
 * and submission. setUp opens and begins the unit, so each test starts on item 0 and jumps with
 * menuTo to the item index it needs, paired with that item's page id. Page fields such as holders,
 * slots and selections are read straight from the fragment to reach the views to tap. keys types
 * on the shared keypad, and next waits for the following page to resume.
 */
package com.nordetor.mjxqyy.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Locale;

/** The exercise pages: each type's own input answered right, checked and scored. */
@RunWith(RobolectricTestRunner.class)
public class ExerTypesTest {
    private MainActivity main;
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

    private void keys(String... letters) {
        // Each letter is found by its text in llLetters and touched in the order given.
        LinearLayout pad = Exer.view(main, R.id.llLetters);
        for (String key : letters) Exer.touch(Exer.find(pad, key));
    }

    private void next() {
        Object page = main.fragment;
        Exer.view(main, R.id.btNxt).performClick();
        // Waits for a different, resumed page object without checking the destination, so it also
        // works when the next item uses the same page id.
        AppHost.waitFor(() -> main.fragment != page && main.fragment.isResumed());
    }

    @Test
    public void hintOrPeekShowsForAWhileOnEachPage() {
        // items[i] is the item index, pages[i] its page, and shown[i] the text the hint shows
        // while open.
        int[] items = {0, 2, 3, 6, 8, 9, 11};
        int[] pages = {R.id.id_exertype1, R.id.id_exertype3, R.id.id_exertype4, R.id.id_exertype7, R.id.id_exertype9,
                R.id.id_exertype11, R.id.id_exertype14};
        String[] shown = {"见面打招呼用 Hello。", "你好，我是汤姆。", "见面时说 Hello!，分别时说 Goodbye!。", "表示“名字”的单词。",
                "先打招呼，再说名字。", "Goodbye", "hello"};
        for (int i = 0; i < items.length; i++) {
            if (i > 0) Exer.menuTo(main, items[i], pages[i]);
            TextView hint = Exer.view(main, R.id.tvTips);
            // The label before the tap is kept, and the loop waits until the hint shows it again,
            // so the hint shows only for a time.
            String label = hint.getText().toString();
            hint.performClick();
            assertEquals(main.fragment.pageKey, shown[i], hint.getText().toString());
            AppHost.waitFor(() -> hint.getText().toString().equals(label));
        }
    }

    private android.media.MediaPlayer player() throws ReflectiveOperationException {
        // Each audio page must have a public field named mediaPlayer. getField finds only public
        // fields, so a page without one fails with NoSuchFieldException.
        return (android.media.MediaPlayer) main.fragment.getClass().getField("mediaPlayer").get(main.fragment);
    }

    @Test
    public void listeningPagesPlayTheirAudioOnTap() throws Exception {
        int[] items = {1, 2, 3, 6, 9};
        int[] pages = {R.id.id_exertype2, R.id.id_exertype3, R.id.id_exertype4, R.id.id_exertype7, R.id.id_exertype11};
        for (int i = 0; i < items.length; i++) {
            Exer.menuTo(main, items[i], pages[i]);
            android.media.MediaPlayer player = player();
            // Any audio the page starts on opening must finish first, so isPlaying after the tap
            // can only come from the tap.
            AppHost.waitFor(() -> !player.isPlaying());
            Exer.view(main, R.id.ivAudio).performClick();
            assertTrue(main.fragment.pageKey, player.isPlaying());
            AppHost.waitFor(() -> !player.isPlaying());
        }
    }

    @Test
    public void pictureChoiceWithHint() {
        Exer.menuTo(main, 1, R.id.id_exertype2);
        TextView hint = Exer.view(main, R.id.tvTips);
        hint.performClick();
        assertEquals("听到的是 goodbye。", hint.getText().toString());
        LinearLayout grid = Exer.view(main, R.id.llPictures);
        // The grid is nested: first row, second picture, which is the right answer, scoring 5.
        Exer.touch(((ViewGroup) grid.getChildAt(0)).getChildAt(1));
        next();
        assertEquals(5, unit.m_exerlist.get(1).score);
    }

    @Test
    public void severalBlanksOnTheKeypad() {
        Exer.menuTo(main, 8, R.id.id_exertype9);
        exerType9 page = (exerType9) main.fragment;
        // Tapping a blank's textView selects it, so the keypad letters that follow go into it.
        page.holders.get(0).textView.performClick();
        keys("H", "i");
        page.holders.get(1).textView.performClick();
        keys("n", "a", "m", "e");
        Exer.touch(Exer.view(main, R.id.btOK));
        assertEquals(5, unit.m_exerlist.get(8).score);
        // With several blanks, userInput joins their answers with CRLF.
        assertEquals("Hi\r\nname", unit.m_exerlist.get(8).userInput);

        Exer.menuTo(main, 9, R.id.id_exertype11);
        exerType11 eleven = (exerType11) main.fragment;
        eleven.holders.get(0).textView.performClick();
        keys("B", "y", "e");
        Exer.touch(Exer.view(main, R.id.btOK));
        assertEquals(5, unit.m_exerlist.get(9).score);

        next();   // item 11 is type 13, on the same page
        // StudyingIndex 10 confirms that next moved on to item 10 although the page type stayed
        // the same.
        assertEquals(10, unit.StudyingIndex);
        exerType11 thirteen = (exerType11) main.fragment;
        thirteen.holders.get(0).textView.performClick();
        keys("n", "a", "m", "e");
        thirteen.holders.get(1).textView.performClick();
        keys("i", "s");
        Exer.touch(Exer.view(main, R.id.btOK));
        assertEquals(5, unit.m_exerlist.get(10).score);
    }

    @Test
    public void missingLettersOfAWord() {
        Exer.menuTo(main, 11, R.id.id_exertype14);
        // Only the missing letters are typed, yet userInput holds the whole word.
        keys("e", "o");
        Exer.touch(Exer.view(main, R.id.btOK));
        assertEquals(5, unit.m_exerlist.get(11).score);
        assertEquals("hello", unit.m_exerlist.get(11).userInput);
    }

    @Test
    public void readingAndClozeRows() {
        Exer.menuTo(main, 12, R.id.id_exertype15);
        exerType15 reading = (exerType15) main.fragment;
        // Each selection row exposes its options as a list: the first row takes its first option
        // and the second row its second.
        Exer.touch((View) reading.selections.get(0).items.get(0));
        Exer.touch((View) reading.selections.get(1).items.get(1));
        Exer.touch(Exer.view(main, R.id.btConfirm));
        assertEquals(5, unit.m_exerlist.get(12).score);

        next();
        exerType16 cloze = (exerType16) main.fragment;
        Exer.touch((View) cloze.slots.get(0).blankViews.get(0));
        Exer.touch((View) cloze.slots.get(1).blankViews.get(0));
        Exer.touch((View) cloze.slots.get(2).blankViews.get(2));
        Exer.touch(Exer.view(main, R.id.btConfirm));
        assertEquals(3, unit.m_exerlist.get(13).score);
        // userInput lists the chosen option index for each slot, separated by commas; this choice
        // scores 3, not full marks.
        assertEquals("0,0,2", unit.m_exerlist.get(13).userInput);
    }

    @Test
    public void speakingIsRecordedAndScored() {
        // The microphone gives 0.8 s of a loud tone, then silence.
        int[] left = {16000 * 2 * 8 / 10};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Reads are cut to an even byte count so no sample is split: & ~1 clears the low
                // bit, so 25601 becomes 25600.
                int n = Math.min(size, left[0]) & ~1;
                for (int i = 0; i < n; i += 2) {
                    // Each 16-bit sample is a 440 Hz sine of amplitude 10000, written low byte
                    // first; (left - i) / 2 counts samples back from the end.
                    short v = (short) (10000 * Math.sin((left[0] - i) / 2 * 2 * Math.PI * 440 / 16000));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                left[0] -= n;
                if (n == 0) SystemClock.sleep(5);
                return n;
            }
        });
        // Record permission is granted before the page opens, so the tap can start recording.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Exer.menuTo(main, 7, R.id.id_exertype8);
        exerType8 page = (exerType8) main.fragment;
        Exer.view(main, R.id.rlRecord).performClick();
        AppHost.waitFor(() -> page.isFinished);
        ExerciseItem item = unit.m_exerlist.get(7);
        // The loud tone earns 5 shields, which are stored on the item and shown on the page.
        assertEquals(5, item.shieldCount);
        assertEquals(View.VISIBLE, page.shieldLayout.getVisibility());
        // scaledScore is in tenths and is shown as the whole part, a dot and the tenth, so 47
        // becomes 4.7.
        assertEquals("得分：" + item.scaledScore / 10 + "." + item.scaledScore % 10, page.scoreText.getText().toString());
        assertEquals(1, ((ImageView) Exer.view(main, R.id.ivIfdo)).getDrawable().getLevel());
        // The recording is saved in the book's audio folder under a name that starts with the user
        // id. More than 44 bytes means it holds samples beyond a standard WAV header.
        assertTrue(new java.io.File(MainApp.filesDirPath + "/book1/audio/" + MainApp.settings.userId + "_4108.wav").length() > 44);

        // The recording is played back; three attempts in all.
        TextView hint = Exer.view(main, R.id.tvRecordText);
        // Attempts 2 and 3 each wait for playback to end (wordIndex 0 and answered), refill the
        // source with 0.8 s of tone, tap record, and then wait for the used count to reach the
        // attempt number.
        for (int attempt = 2; attempt <= 3; attempt++) {
            AppHost.waitFor(() -> page.wordIndex == 0 && page.isAnswered);
            left[0] = 16000 * 2 * 8 / 10;
            Exer.view(main, R.id.rlRecord).performClick();
            // Copied into a local the lambda can capture, since the loop variable changes.
            int used = attempt;
            AppHost.waitFor(() -> page.recordUsedCount == used);
        }
        AppHost.waitFor(() -> page.wordIndex == 0 && page.isAnswered);
        assertEquals("您的录音机会已用完。", hint.getText().toString());
        // A fourth tap does nothing: the page stays at word 0 and the count stays at 3.
        Exer.view(main, R.id.rlRecord).performClick();
        assertEquals(0, page.wordIndex);
        assertEquals(3, page.recordUsedCount);

        // next records the spoken item's stars and sends them: the server's unit score (126) counts
        // it, 5 stars of 14 items = 7.1
        next();
        // Leaving the page stores the shield count as the item's score.
        assertEquals(item.shieldCount, item.score);
        // Reopened where the decimal sign is a comma, the page still shows its score.
        Locale before = Locale.getDefault();
        // The default locale is switched only while the page reopens and is restored in finally,
        // so later tests keep their locale even if menuTo fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            Exer.menuTo(main, 7, R.id.id_exertype8);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("得分：" + item.scaledScore / 10 + "." + item.scaledScore % 10, ((exerType8) main.fragment).scoreText.getText().toString());
        // Waits for outstanding requests, so the score submission has finished before the unit
        // list loads.
        AppHost.waitForRequests();
        Exer.backHome(main);
        ListView units = Exer.openUnits(main);
        // The unit score is the spoken item's 5 as a share of 14 items at 5 each: 5 / 70 × 100 is
        // about 7.14, shown as 7.1.
        assertEquals("得分：7.1", ((TextView) units.getChildAt(0).findViewById(R.id.tvDone)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void wordsDraggedBesidePictures() {
        Exer.menuTo(main, 5, R.id.id_exertype6);
        exerType6 page = (exerType6) main.fragment;
        // Drags need the measured width, so the test waits for viewWidth.
        AppHost.waitFor(() -> page.viewWidth > 0);
        View board = Exer.view(main, R.id.flBoard);
        LinearLayout words = Exer.view(main, R.id.llWords);
        String[] answers = {"hello", "goodbye", "name"};
        // Each word is dragged to the slot of the same index.
        for (int i = 0; i < 3; i++) Exer.drag(board, Exer.find(words, answers[i]), page.slots.get(i));
        assertEquals("goodbye", page.slots.get(1).getText().toString());
        next();
        assertEquals(5, unit.m_exerlist.get(5).score);
    }
}
