/*
 * Turns a popup menu choice into navigation. The item id becomes a zero-based index. For the unit
 * menu, the chosen unit becomes adManager.currentUnit and the start page reloads. For item menus,
 * the index becomes the unit's StudyingIndex and exerStart.openItem picks the screen by the item's
 * type. target is cast by kind, so a listener that doesn't match its kind throws
 * ClassCastException.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

/**
 * Handles a choice in the popup menus of the exercise pages. Menu item ids are the list index plus
 * one. Kind 1 is the unit menu of exerStart; every other kind is an item menu of a type screen,
 * whose menu listener is passed as target.
 */
public final class ExerMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Menu listener of the page that opened the menu; its class must match kind for the casts in
     * onMenuItemClick.
     */
    public final Object target;
    public final int kind;

    public ExerMenuItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Example: a menu item with id 3 gives index 2, the third unit or item; an id of 0 gives
        // -1, which the range checks reject.
        int index = menuItem.getItemId() - 1;
        MainActivity activity;
        BookInfo.UnitInfo unitInfo;
        switch (kind) {
            case 1: {
                exerStart owner = ((ExerStartMenuListener) target).owner;
                // An index outside the unit list returns false instead of throwing from get.
                if (index < 0 || index >= MainApp.adManager.units.size()) return false;
                BookInfo.UnitInfo unit = MainApp.adManager.units.get(index);
                // Locked units (userType 0 or below) are disabled in the menu and ignored here.
                if (unit.userType > 0) {
                    MainApp.adManager.currentUnit = unit;
                    owner.activity.navController.navigate(R.id.id_exerstart);
                }
                // True is returned for a locked unit too, so the tap counts as handled even though
                // nothing navigates.
                return true;
            }
            // Cases 2 to 14 only fetch the activity and unit from the owning fragment; the shared
            // code after the switch does the rest, and type 7's fragment keeps its unit in uinfo.
            case 2: { exerType1 f = ((ExerType1MenuListener) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 3: { exerType11 f = ((ExerciseMenuClickListener) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 4: { exerType14 f = ((ExerMenuClickListener) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 5: { exerType15 f = ((ExerciseListMenuClickListener2) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 6: { exerType16 f = ((ExerciseListMenuListener) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 7: { exerType2 f = ((ExerListMenuClickListener2) target).fragment; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 8: { exerType3 f = ((ExerListMenuClickListener) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 9: { exerType4 f = ((ExerciseListMenuListener3) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 10: { exerType5 f = ((ExerciseListMenuListener1) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 11: { exerType6 f = ((ExerType6MenuListener) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 12: { exerType7 f = ((ExerciseListMenuClickListener) target).owner; activity = f.activity; unitInfo = f.uinfo; break; }
            case 13: { exerType8 f = ((ExerciseListMenuListener4) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            case 14: { exerType9 f = ((ExerciseListMenuListener2) target).owner; activity = f.activity; unitInfo = f.unitInfo; break; }
            default: return false;
        }
        // A null list or out-of-range index returns false and leaves StudyingIndex unchanged.
        if (unitInfo.m_exerlist == null || index < 0 || index >= unitInfo.m_exerlist.size()) return false;
        // Set before navigating; openItem itself uses index only to look up the item's type.
        unitInfo.StudyingIndex = index;
        exerStart.openItem(activity, unitInfo, index);
        return true;
    }
}
