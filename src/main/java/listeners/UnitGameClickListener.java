/*
 * Starts a game from the unit screen. While ads are enabled but not yet loaded, it shows a
 * pre-game dialog and stops there. Otherwise it resets the shared ApiCodes progress and opens the
 * link or cross game according to the stored game mode.
 */
package listeners;

import android.view.View;

import app.ads.BeforeMainDialog;
import appstate.ApiCodes;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.games.gameUnit;

public final class UnitGameClickListener implements View.OnClickListener {

    public final gameUnit unit;

    public UnitGameClickListener(gameUnit art) {
        unit = art;
    }

    @Override
    public void onClick(View v) {

        if(MainApp.adManager.loaded == false && MainApp.adsDisabled == false){
            new BeforeMainDialog(unit.activity).show();
            return;
        }
        unit.activity.beforeBackNavigation();
        ApiCodes.unitId = "0";
        ApiCodes.gameMode = -100;
        ApiCodes.levelIndex = 0;
        ApiCodes.correctCount = 0;
        ApiCodes.totalCount = 0;

        // Mode 0 is set by HomeModeZeroListener, and any other value opens the cross game.
        if (MainApp.adManager.gameMode == 0) {
            unit.activity.navController.navigate(R.id.id_gamelink);
        } else {
            unit.activity.navController.navigate(R.id.id_gamecross);
        }
    }
}
