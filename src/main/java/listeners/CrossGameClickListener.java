/*
 * Click handler that runs the game activity's back-navigation hook, then navigates from the cross
 * game to the game unit destination.
 */
package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.games.gameCross;

public final class CrossGameClickListener implements View.OnClickListener {

    public final gameCross game;

    public CrossGameClickListener(gameCross game) {
        this.game = game;
    }

    @Override
    public void onClick(View v) {
        game.activity.beforeBackNavigation();
        game.activity.navController.navigate(R.id.id_gameunit);
    }
}
