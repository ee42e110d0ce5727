package app.tasks;

import adapter.ItemClickRouter;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.tingxie.DictationUnit;
import com.nordetor.mjxqyy.userdata.BookInfo;

/**
 * The unit row that opened the dictation type dialog (ItemClickRouter case 9). When the dialog
 * closes with a choice, onTypeSelected makes the unit current, hands the word-level mask to the
 * word screens (unit.m_wordtype) and opens the screen of the chosen type.
 */
public final class ItemSelectListener {
    public final ItemClickRouter router;
    public final BookInfo.UnitInfo unit;
    public final int position;

    public ItemSelectListener(ItemClickRouter router, BookInfo.UnitInfo unit, int position) {
        this.router = router;
        this.unit = unit;
        this.position = position;
    }

    /** Type codes: 1 text paper, 2 text online, 3 word paper, 4 word online; 0 = closed with no choice. */
    public final void onTypeSelected(int dictationType, int levelMask) {
        if (dictationType < 1 || dictationType > 4) {
            return;
        }
        DictationUnit host = (DictationUnit) router.host;
        if (host.activity == null || host.activity.navController == null) {
            return;
        }
        MainApp.adManager.currentUnit = unit;
        MainApp.adManager.lineSpacing = position;
        if (dictationType >= 3) {
            unit.m_wordtype = levelMask;
        }
        int[] destinations = {R.id.id_dttextpaper, R.id.id_dttextonline, R.id.id_dtwordpaper, R.id.id_dtwordonline};
        host.activity.navController.navigate(destinations[dictationType - 1]);
    }
}
