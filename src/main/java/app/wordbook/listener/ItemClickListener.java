/*
 * One list-click handler shared by several screens: mode chooses which fragment type host is cast
 * to and what a tap does, namely open a word, open a section, play a chapter, or open a game unit.
 * Locked sections and units show BeforeMainDialog; unlocked ones store the selection in static
 * appstate.ApiCodes fields and then navigate through the activity's navController.
 */
package app.wordbook.listener;

import android.view.View;
import android.widget.AdapterView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.danci.WordBook;
import com.nordetor.mjxqyy.games.gameUnit;
import com.nordetor.mjxqyy.pindu.PDHome;
import com.nordetor.mjxqyy.pindu.PDMain;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import app.ads.BeforeMainDialog;
import app.ads2.BaseRecord;
import app.ads2.ChapterRecord;
import app.ads2.TextBlock;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Values 0, 1 and 2 select the word, section and chapter cases; any other value is treated as
     * a game unit list, so host must match the mode or the cast throws ClassCastException.
     */
    public final int mode;
    public final BaseFragment host;
    public ItemClickListener(BaseFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long id_obj) {

        switch (mode) {

            case 0:

                WordBook wordBook = (WordBook)host;

                // A tap is ignored while a popup is open.
                if (wordBook.popupWindow == null) {
                    WordBook.openWord(wordBook, index);
                }

                break;

            case 1:

                // 获取点击的项
                TextBlock info = (TextBlock) adapterView.getItemAtPosition(index);
                if(info != null){
                    PDHome pdHome = (PDHome)host;
                    // A lockLevel of 0 or below shows a dialog instead of navigating.
                    if(info.lockLevel <= 0){
                        // 不可用时显示对话框
                        new BeforeMainDialog(pdHome.activity).show();
                    }
                    else{
                        // Called before navigating, as in the other navigating branch.
                        pdHome.activity.beforeBackNavigation();
                        // The selected code and title travel through static fields rather than
                        // navigation arguments, so they must be set before navigate.
                        appstate.ApiCodes.pinduId = info.code;
                        appstate.ApiCodes.pinduTitle = info.title;
                        pdHome.activity.navController.navigate(R.id.id_pindumain);
                    }
                }
                break;

            case 2:

                // 获取点击的项
                ChapterRecord lv_slide_item = (ChapterRecord) adapterView.getItemAtPosition(index);
                if(lv_slide_item != null) {
                    PDMain pdMain = (PDMain) host;
                    pdMain.playItem(index);
                }
                break;

            default:

                gameUnit game = (gameUnit)host;

                // The unit is read from game.units by position, not from the adapter.
                BaseRecord mediaunit = (BaseRecord) game.units.get(index);
                if (mediaunit != null) {

                    if (mediaunit.accessLevel <= 0) {

                        // 不可用时显示对话框
                        new BeforeMainDialog(game.activity).show();

                    } else {

                        game.activity.beforeBackNavigation();
                        // Example: tapping an unlocked unit stores the whole list, that unit's
                        // unitId as a string and its index as gameMode, and sets levelIndex to -1.
                        appstate.ApiCodes.unitList = game.units;
                        appstate.ApiCodes.unitId = String.valueOf(mediaunit.unitId);
                        appstate.ApiCodes.gameMode = mediaunit.index;
                        appstate.ApiCodes.levelIndex = -1;

                        // 按游戏模式选择目标页面
                        if (MainApp.adManager.gameMode == 0) {
                            game.activity.navController.navigate(R.id.id_gamelink);
                        } else {
                            game.activity.navController.navigate(R.id.id_gamecross);
                        }
                    }
                }
                break;
        }
    }
}
