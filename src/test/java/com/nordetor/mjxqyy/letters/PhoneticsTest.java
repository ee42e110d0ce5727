/*
 * Walks the phonetics pages as a trial user, in the order the program chains them. openSymbol
 * opens the home tile and the symbol /iː/ on 跟我学, and next follows each page's 继续 button. From
 * there the chain runs through read, follow, exercise and say-fast, and the last page leads back
 * home. Each later test repeats the whole chain to reach its page, so a change to any earlier
 * page's continue button affects every test after it. Recording tests use the scripted microphone
 * from Letters, whose static loudness sets the input level of each take.
 */
package com.nordetor.mjxqyy.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.ToneGenerator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticExercise;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;
import com.nordetor.mjxqyy.phonetic.PhoneticRead;
import com.nordetor.mjxqyy.phonetic.PhoneticSayfast;
import com.nordetor.mjxqyy.phonetic.PhoneticYulan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToneGenerator;

import app.ads2.BookData;
import app.ads2.UserProfile;
import appstate.ApiCodes;

/** Phonetics home, introduction, 跟我学, 跟我读, follow-reading, exercise, 看谁说的快. */
@RunWith(RobolectricTestRunner.class)
public class PhoneticsTest {
    /**
     * This is the same state as the letter tests. Because loudness is static and one test raises
     * it to 8000, the reset to 0 in Letters.microphone keeps each test starting from silence.
     */
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        Letters.microphone();
    }

    /**
     * Clears the static AudioRecord source installed in setUp.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Home tile 国际音标 -> the symbol /iː/ (137) -> 跟我学. */
    static PhoneticMain openSymbol(MainActivity main) {
        AppHost.openTile(main, "国际音标");
        // The symbol button is looked up on the home fragment's root view. openSymbol therefore
        // works only after openTile has reached the home page.
        AppHost.tapTo(main, Letters.view(main, R.id.tv_50435), R.id.id_phoneticmain);
        return (PhoneticMain) main.fragment;
    }

    /** Taps the page's 继续 button and waits for the next page. */
    static void next(MainActivity main, int destination) {
        // The button is found on whichever fragment is current. Chained calls rely on the previous
        // call having reached its destination, or they would tap the wrong page's button.
        AppHost.tapTo(main, Letters.view(main, R.id.continue_bt), destination);
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) Letters.view(main, id)).getText().toString();
    }

    @Test
    public void homeSwitchesVowelsAndConsonantsAndLocksMostSymbolsForATrialUser() {
        MainActivity main = AppHost.start();
        AppHost.openTile(main, "国际音标");
        // The consonant and vowel buttons toggle which list is visible. After the consonant tap,
        // the vowel list is GONE.
        Letters.view(main, R.id.fuyin_bt).performClick();
        assertEquals(View.VISIBLE, Letters.view(main, R.id.fuyin_ll).getVisibility());
        assertEquals(View.GONE, Letters.view(main, R.id.yuanyin_ll).getVisibility());
        Letters.view(main, R.id.yuanyin_bt).performClick();
        assertEquals(View.VISIBLE, Letters.view(main, R.id.yuanyin_ll).getVisibility());
        // the first locked symbol, /æ/, carries the first lock mark
        View lock = Letters.view(main, R.id.ll1);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Sharing a parent with button tv_50438 ties this lock mark to that symbol. A width above
        // 0 and a non-null background show that the mark is laid out and drawn, not merely set
        // visible.
        assertSame(lock.getParent(), Letters.view(main, R.id.tv_50438).getParent());
        assertTrue(lock.getWidth() > 0 && lock.getBackground() != null);

        // A locked symbol shows the buy notice and leaves navigation on the home page.
        assertTrue(Letters.isBuyNotice(Letters.dialogOf(() -> Letters.view(main, R.id.tv_50438).performClick())));
        assertEquals(R.id.id_phonetichome, main.navController.getCurrentDestination().getId());
        // each button is labelled with its symbol, and a tap opens that symbol
        Letters.view(main, R.id.fuyin_bt).performClick();
        assertEquals("p", text(main, R.id.tv_50444));
        AppHost.tapTo(main, Letters.view(main, R.id.tv_50444), R.id.id_phoneticmain);
        // Opening p fills ApiCodes.items with the tapped symbol as its first item and its example
        // word in en_tv1. It also records the study message under the same preferences key that
        // the letter tests read.
        assertEquals("p", ((BookData) ApiCodes.items.get(0)).word);
        assertEquals("pear", text(main, R.id.en_tv1));
        assertEquals("您学习了音标“p”", main.getSharedPreferences("YSMJFiles", 0).getString("ItemStudied" + main.extraFlag, ""));
    }

    @Test
    public void introductionShowsTheVideoAndLeadsBackHome() {
        MainActivity main = AppHost.start();
        AppHost.openTile(main, "国际音标");
        AppHost.tapTo(main, Letters.view(main, R.id.jieshao_bt), R.id.id_phoneticyulan);
        PhoneticYulan intro = (PhoneticYulan) main.fragment;
        String video = shadowOf(intro.videoView).getVideoPath();
        assertNotNull(video);
        assertTrue(video, video.length() > 0);
        // On this page 继续 leads straight back to the home page rather than into the symbol chain.
        next(main, R.id.id_phonetichome);
    }

    @Test
    public void followMeLearnShowsTheTipsAndPlaysTheExampleWords() {
        MainActivity main = AppHost.start();
        PhoneticMain learn = openSymbol(main);
        String screen = AppHost.screenText(learn.rootView);
        // The screen text begins with the tip line, then each example word followed by its
        // transcription.
        assertTrue(screen, screen.startsWith("•长元音：嘴角向两边咧开，舌尖抵下齿。\nsee\n/siː/\nsea\n/siː/\n"));
        Letters.view(main, R.id.en_l1).performClick();
        AppHost.waitFor(() -> learn.mediaPlayer != null && learn.mediaPlayer.isPlaying());
        String first = shadowOf(learn.mediaPlayer).getDataSource().toString();
        Letters.view(main, R.id.en_l2).performClick();
        // Both rows play through the same mediaPlayer. The wait passes only once the data source
        // differs from the first row's, which proves the second row played its own audio.
        AppHost.waitFor(() -> learn.mediaPlayer.isPlaying() && !shadowOf(learn.mediaPlayer).getDataSource().toString().equals(first));
    }

    @Test
    public void followMeReadListsTheWordsOfTheSymbolAndPlaysThem() {
        MainActivity main = AppHost.start();
        openSymbol(main);
        next(main, R.id.id_phoneticread);
        PhoneticRead read = (PhoneticRead) main.fragment;
        // The list holds the symbol's 3 words, and each row shows the word and then its meaning.
        AdapterView<?> list = Letters.list(main, R.id.lvPhonetic);
        assertEquals(3, list.getCount());
        assertEquals("see\n看见\n", AppHost.screenText(list.getChildAt(0)));
        Letters.tapItem(list, 2);
        AppHost.waitFor(() -> read.mediaPlayer != null && read.mediaPlayer.isPlaying());
        // Tapping row 2 plays that word and sets dataHolder's playing flag and title to it.
        assertTrue(read.dataHolder.playing);
        assertEquals("bee", read.dataHolder.title);
    }

    @Test
    public void followReadingScoresARecordingAndALowScoreGivesFewerStars() {
        MainActivity main = AppHost.start();
        openSymbol(main);
        next(main, R.id.id_phoneticread);
        next(main, R.id.id_phoneticfollow);
        PhoneticFollow follow = (PhoneticFollow) main.fragment;
        AdapterView<?> list = Letters.list(main, R.id.lvPhoneticFollow);
        assertEquals(3, list.getCount());
        // A row's score panel stays GONE until that row has been recorded and scored.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.score_ll).getVisibility());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // silence: scored low, one star of three
        list.getChildAt(0).findViewById(R.id.fayin_iv).performClick();
        // Each row is backed by the UserProfile at the same index in followItems, and isRecording
        // becomes true on the tap itself.
        UserProfile quiet = (UserProfile) follow.followItems.get(0);
        assertTrue(quiet.isRecording);
        Letters.sleep(300);
        // The row counts as done only when recording has stopped, a score of at least 0 is set and
        // the row's score panel is visible.
        AppHost.waitFor(() -> !quiet.isRecording && quiet.score >= 0 && list.getChildAt(0).findViewById(R.id.score_ll).getVisibility() == View.VISIBLE);
        View row = list.getChildAt(0);
        // The low-score pattern shows iv_s4 and iv_s2 and hides iv_s5.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_s4).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_s5).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_s2).getVisibility());

        // a clear voice: a higher score, two stars
        Letters.loudness = 8000;
        list.getChildAt(1).findViewById(R.id.fayin_iv).performClick();
        UserProfile loud = (UserProfile) follow.followItems.get(1);
        Letters.sleep(800);                                    // the pupil speaks for a while (real time)
        AppHost.waitFor(() -> !loud.isRecording && loud.score >= 0 && list.getChildAt(1).findViewById(R.id.score_ll).getVisibility() == View.VISIBLE);
        // A score of 60 separates the two takes: the silent one must stay below it, and the square
        // wave at 8000 must reach it.
        assertTrue(loud.score >= 60 && quiet.score < 60);
        View row2 = list.getChildAt(1);
        // The higher score swaps the pattern, with iv_s5 shown and iv_s2 hidden.
        assertEquals(View.VISIBLE, row2.findViewById(R.id.iv_s5).getVisibility());
        assertEquals(View.GONE, row2.findViewById(R.id.iv_s2).getVisibility());
    }

    @Test
    public void exerciseMarksAWrongAnswerAndShowsTheRightOne() {
        MainActivity main = AppHost.start();
        openSymbol(main);
        next(main, R.id.id_phoneticread);
        next(main, R.id.id_phoneticfollow);
        next(main, R.id.id_phoneticexercise);
        PhoneticExercise exercise = (PhoneticExercise) main.fragment;
        AdapterView<?> options = Letters.list(main, R.id.lvSelectItems);
        assertEquals("Which word has /iː/?", exercise.questionView.getText().toString());
        assertEquals(3, options.getCount());
        // Answer marks stay GONE until an option has been chosen.
        assertEquals(View.GONE, options.getChildAt(1).findViewById(R.id.iv_ll).getVisibility());

        // The reset drops tones from earlier work, so index 0 is the wrong tap's tone and index 1
        // the later right tap's.
        ShadowToneGenerator.reset();
        Letters.tapItem(options, 1);
        assertEquals(ToneGenerator.TONE_PROP_NACK, ShadowToneGenerator.getPlayedTones().get(0).type());
        AppHost.waitFor(() -> options.getChildAt(1).findViewById(R.id.iv_ll).getVisibility() == View.VISIBLE);
        // A wrong choice marks itself with word_error and also reveals option 0 with word_correct.
        assertEquals(R.drawable.word_error, shadowOf(((ImageView) options.getChildAt(1).findViewById(R.id.ivSelect)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.word_correct, shadowOf(((ImageView) options.getChildAt(0).findViewById(R.id.ivSelect)).getDrawable()).getCreatedFromResId());
        // The third option's mark becomes INVISIBLE rather than GONE, so its row keeps its layout
        // space.
        assertEquals(View.INVISIBLE, options.getChildAt(2).findViewById(R.id.iv_ll).getVisibility());

        Letters.tapItem(options, 0);
        // The correct option played after the wrong one gives the ACK tone.
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(1).type());
    }

    @Test
    public void sayFastListsTheWordsPlaysThemAndLeadsHome() {
        MainActivity main = AppHost.start();
        openSymbol(main);
        next(main, R.id.id_phoneticread);
        next(main, R.id.id_phoneticfollow);
        next(main, R.id.id_phoneticexercise);
        next(main, R.id.id_phoneticsayfast);
        PhoneticSayfast sayfast = (PhoneticSayfast) main.fragment;
        AdapterView<?> list = Letters.list(main, R.id.listview);
        assertEquals("see\ntea\nbee\n", AppHost.screenText(list));
        // Say-fast is the last page, so its 继续 button reads 回到主页.
        assertEquals("回到主页", text(main, R.id.continue_bt));
        Letters.tapItem(list, 1);
        AppHost.waitFor(() -> sayfast.mediaPlayer != null && sayfast.mediaPlayer.isPlaying());
        assertNotNull(sayfast.imageView);
        // The test waits for playback to end before leaving, so the final tap is made with nothing
        // playing.
        AppHost.waitFor(() -> !sayfast.mediaPlayer.isPlaying());
        next(main, R.id.id_phonetichome);
    }
}
