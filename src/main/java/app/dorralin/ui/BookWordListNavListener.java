/*
 * On click, runs the hbGameLink activity's beforeBackNavigation step and then navigates its nav
 * controller to the id_huibenwordlist destination.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbGameLink;

/**
 * Navigation to word list listener.
 */
public final class BookWordListNavListener implements View.OnClickListener {
    public final hbGameLink gameLink;

    /**
     * Constructor.
     *
     * @param gameLink hbGameLink instance
     */
    public BookWordListNavListener(hbGameLink gameLink) {
        this.gameLink = gameLink;
    }

    @Override
    public void onClick(View v) {
        // The pre-navigation step runs first, while the current destination is still showing.
        gameLink.activity.beforeBackNavigation();
        gameLink.activity.navController.navigate(R.id.id_huibenwordlist);
    }
}
