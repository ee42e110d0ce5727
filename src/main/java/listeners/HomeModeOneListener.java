/*
 * Click handler that sets the ad manager's shared gameMode to 1, which the unit screen later uses
 * to open the cross game, then navigates to the game unit screen.
 */
package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.games.gameHome;

public final class HomeModeOneListener implements View.OnClickListener {

    public final gameHome home;

    public HomeModeOneListener(gameHome mode) {
        home = mode;
    }

    @Override
    public void onClick(View v) {
        MainApp.adManager.gameMode = 1;
        home.activity.navController.navigate(R.id.id_gameunit);
    }
}
