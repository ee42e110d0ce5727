/*
 * Click handler that runs the game activity's back-navigation hook, then navigates from the link
 * game to the game unit destination.
 */
package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.games.gameLink;

public final class LinkGameClickListener implements View.OnClickListener {

    public final gameLink link;

    public LinkGameClickListener(gameLink link) {
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        link.activity.beforeBackNavigation();
        link.activity.navController.navigate(R.id.id_gameunit);
    }
}
