/*
 * Tests favourites in the video player: adding and removing one, listing it on the favourites
 * page, and the lock a trial user sees there. Players are opened and checked with helpers from
 * VideoUnitsTest, and the server's answer to a favourite tap is read as the latest toast. The
 * favourites page is reached by navigating to its destination directly, and its list is read only
 * once its loading popup is gone.
 */
package com.nordetor.mjxqyy.video;

import static com.nordetor.mjxqyy.video.VideoUnitsTest.newBuyNag;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.openPlayer;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.prepared;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.tapRow;
import static com.nordetor.mjxqyy.video.VideoUnitsTest.waitPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.player.video.videoMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add or remove a favourite (106) and the favourites list (105). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** Taps the player's favourite button and waits for the server's answer. */
    private static String tapFavourite(videoMain player) {
        // The toast record is reset first, so the wait returns this tap's answer and not an
        // earlier toast.
        ShadowToast.reset();
        player.addSongButton.performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the favourites page: the program has no forward route to it. */
    private static ListView openFavourites(MainActivity main) {
        main.navController.navigate(R.id.id_favoritelist);
        waitPage(main, "FavoriteList");
        // The list is read only after the page's popup is gone, and by then the list has been
        // filled.
        AppHost.waitFor(() -> main.fragment.popupWindow == null);
        return main.fragment.rootView.findViewById(R.id.lvSectionlist);
    }

    @Test
    public void aFavouriteIsListedPlaysAndCanBeRemoved() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        // The book is marked paid before the player opens, so the favourite plays from the list
        // with no lock.
        MainApp.adManager.loaded = true;
        videoMain player = openPlayer(main, 0, 1);
        assertEquals("收藏", player.addSongButton.getText().toString());
        assertEquals("收藏成功。", tapFavourite(player));

        ListView list = openFavourites(main);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        assertTrue(AppHost.screenText(list).contains("Goodbye Song"));
        tapRow(list, 0);
        videoMain fromFavourites = prepared(main);
        assertEquals(-200, fromFavourites.currentUnit._id);
        assertTrue(fromFavourites.videoView.videoPath.contains("3002.mp4"));
        // A video that is already a favourite shows 取消 on the button, and tapping it removes the
        // favourite.
        assertEquals("取消", fromFavourites.addSongButton.getText().toString());
        assertEquals("取消收藏成功。", tapFavourite(fromFavourites));

        // Back returns to the favourites, read again: now empty
        main.onBackPressed();
        waitPage(main, "FavoriteList");
        AppHost.waitFor(() -> main.fragment.popupWindow == null);
        ListView emptied = main.fragment.rootView.findViewById(R.id.lvSectionlist);
        assertEquals(0, emptied.getChildCount());
        assertEquals(View.VISIBLE, main.fragment.rootView.findViewById(R.id.tvTips).getVisibility());
    }

    @Test
    public void aFavouriteAddedTwiceIsListedOnceAndLockedForATrialUser() throws Exception {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        // The start-up dialog is kept and later handed to newBuyNag, so the check there is made
        // against it.
        Dialog startNag = ShadowDialog.getLatestDialog();
        videoMain player = openPlayer(main, 0, 0);
        assertEquals("收藏成功。", tapFavourite(player));
        // Adding the same video twice succeeds both times, yet the list adapter holds only one
        // entry.
        assertEquals("收藏成功。", tapFavourite(player));

        ListView list = openFavourites(main);
        AppHost.waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // For a trial user the entry shows its lock icon, and tapping it shows a buy dialog and
        // stays on the list.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivLock).getVisibility());
        tapRow(list, 0);
        // Idling the main looper runs the work the tap posted before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(newBuyNag(startNag));
        assertEquals("FavoriteList", main.fragment.pageKey);
    }
}
