/*
 * On click, runs the hbMain activity's beforeBackNavigation step and then sends its nav controller
 * to the id_huibenhome destination.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbMain;

/**
 * Navigate to book home.
 */
public final class BookHomeNavListener implements View.OnClickListener {
    public final hbMain mainPage;

    /**
     * Constructor.
     *
     * @param mainPage hbMain instance
     */
    public BookHomeNavListener(hbMain mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onClick(View v) {
        // beforeBackNavigation runs before navigate, so it acts while the current destination is
        // still showing.
        mainPage.activity.beforeBackNavigation();
        mainPage.activity.navController.navigate(R.id.id_huibenhome);
    }
}
