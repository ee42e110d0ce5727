/*
 * Click handler that sets the ad manager's shared gameMode to 0, which the unit screen later uses
 * to open the link game, then navigates to the game unit screen.
 */
package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.games.gameHome;

public final class HomeModeZeroListener implements View.OnClickListener {

    public final gameHome home;

    public HomeModeZeroListener(gameHome mode) {
        home = mode;
    }

    @Override
    public void onClick(View v) {
        MainApp.adManager.gameMode = 0;
        home.activity.navController.navigate(R.id.id_gameunit);
    }
}
