/*
 * Tests the search page. The search helper navigates to it directly, types a query, taps the query
 * button and waits until the query is stored in the "YSMJFiles" preferences. The tests check the
 * listed matches and their stored copy, and that Back restores the page with the kept query and
 * results. They also check that a trial user meets the buy nag on the second hit and at "play
 * next", and that a query with no match shows the tip and can be cleared.
 */
package com.nordetor.mjxqyy.video;

import static com.nordetor.mjxqyy.video.VideoUnitsTest.newBuyNag;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.prepared;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.tapRow;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.waitList;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.waitPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.player.video.findVideo;
import com.nordetor.player.video.videoMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search (107), with the last query and its results kept in preferences. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** Opens the search page (no forward route in the program) and searches for text. */
    private static findVideo search(MainActivity main, String text) {
        main.navController.navigate(R.id.id_findvideo);
        waitPage(main, "FindVideo");
        findVideo page = (findVideo) main.fragment;
        ((EditText) page.rootView.findViewById(R.id.edInput)).setText(text);
        page.rootView.findViewById(R.id.btQuery).performClick();
        // Storing the query is the sign that the search has run; waitFor polls until
        // FindSongString equals the typed text.
        AppHost.waitFor(() -> text.equals(main.getSharedPreferences("YSMJFiles", 0).getString("FindSongString", "")));
        return page;
    }

    @Test
    public void searchListsMatchesKeepsThemAndOpensOne() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        findVideo page = search(main, "song");
        ListView list = waitList(main, "FindVideo", R.id.lvSectionlist);
        String shown = AppHost.screenText(list);
        assertTrue(shown, shown.contains("Hello Song") && shown.contains("Goodbye Song"));
        SharedPreferences prefs = main.getSharedPreferences("YSMJFiles", 0);
        // The results are kept as well, as a string under FindSongList, and these are what the
        // page shows again after Back.
        assertTrue(prefs.getString("FindSongList", "").contains("Goodbye Song"));

        tapRow(list, 0);
        videoMain player = prepared(main);
        // A video opened from the search results must carry unit id -300 and play video 3001.
        assertEquals(-300, player.currentUnit._id);
        assertTrue(player.videoView.videoPath.contains("3001.mp4"));

        // Back: the page comes back with the kept query and results, and they still open
        main.onBackPressed();
        ListView restored = waitList(main, "FindVideo", R.id.lvSectionlist);
        assertEquals("song", ((EditText) main.fragment.rootView.findViewById(R.id.edInput)).getText().toString());
        // Both hits are back without typing again: the query field and the two rows are restored.
        assertEquals(2, restored.getAdapter().getCount());
        tapRow(restored, 0);
        videoMain again = prepared(main);
        assertTrue(again.videoView.videoPath.contains("3001.mp4"));
        assertEquals("Hello, hello, how are you?", again.sentences.get(0).text);
    }

    @Test
    public void trialUserMeetsTheLockAfterTheFirstHit() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        // Remembers the nag shown at start, so newBuyNag can tell a new nag from it.
        Dialog startNag = ShadowDialog.getLatestDialog();
        search(main, "song");
        ListView list = waitList(main, "FindVideo", R.id.lvSectionlist);
        // Row 1, the second hit, is locked for a trial user: the tap must show a new buy nag and
        // leave the page on FindVideo.
        tapRow(list, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog nag = newBuyNag(startNag);
        assertNotNull(nag);
        assertEquals("FindVideo", main.fragment.pageKey);

        // the free hit plays, but "play next" at its end meets the lock of the second
        nag.dismiss();
        tapRow(list, 0);
        videoMain player = prepared(main);
        // Completion mode 2 is "play next", the value the settings test stores for rbPlayNext.
        player.onCompleteMode = 2;
        // Fires completion by hand, because the shadow VideoView does not play to the end.
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(player.videoView.mediaPlayer);
        shadowOf(Looper.getMainLooper()).idle();
        // Compares against the dismissed nag, so only a nag shown at this completion counts.
        assertNotNull(newBuyNag(nag));
        // The player stays the current page on the first hit (StudyingIndex 0), so the locked
        // second hit did not open.
        assertTrue(player == main.fragment);
        assertEquals(0, player.currentUnit.StudyingIndex);
    }

    @Test
    public void aSearchWithNoResultShowsTheTip() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        findVideo page = search(main, "zebra");
        // A query with no match shows the tip with an empty list, and the clear button stays
        // visible while the input holds text.
        assertEquals(View.VISIBLE, page.tipsView.getVisibility());
        assertEquals(0, page.listView.getChildCount());
        assertEquals(View.VISIBLE, page.clearButton.getVisibility());
        // Clearing empties the input and hides the clear button again.
        page.clearButton.performClick();
        assertEquals("", page.inputView.getText().toString());
        assertEquals(View.GONE, page.clearButton.getVisibility());
    }
}
