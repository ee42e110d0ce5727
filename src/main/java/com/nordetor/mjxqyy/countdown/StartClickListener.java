/*
 * Handles the start button on the unit-selection screen. It builds a comma list from the ids of
 * the checked units, then uses the word count for the ticked level boxes to decide whether to go
 * on or to show a toast saying why not. On success it writes bracketed unit and level lists into
 * ApiCodes before navigating.
 */
package com.nordetor.mjxqyy.countdown;

import android.view.View;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

import appstate.ApiCodes;

/** 单元选择页：开始按钮。选中的单元和单词级别交给 AbdcMain（ApiCodes.unitsCode / levelsCode）。 */
public final class StartClickListener implements View.OnClickListener {
    public final AbdcUnit unit;

    public StartClickListener(AbdcUnit unit) {
        this.unit = unit;
    }

    @Override
    public void onClick(View v) {
        AbdcUnit fg = this.unit;
        StringBuilder selectedUnits = new StringBuilder();
        // With no unitAdapter the loop does not run, so the no-unit toast shows. Null items are
        // skipped.
        for (int i = 0; fg.unitAdapter != null && i < fg.unitAdapter.items.size(); i++) {
            BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) fg.unitAdapter.items.get(i);
            if (unitInfo != null && unitInfo.ischecked) {
                selectedUnits.append(unitInfo._id).append(",");
            }
        }
        if (selectedUnits.length() == 0) {
            Toast.makeText(fg.activity, "没有选择单元。", Toast.LENGTH_LONG).show();
            return;
        }
        // The count is refreshed here so it matches the boxes as they are now.
        if (AbdcUnit.countSelectedWords(fg) <= 0) {
            String message;
            if (!fg.level1Check.isChecked() && !fg.level2Check.isChecked() && !fg.level3Check.isChecked() && !fg.level4Check.isChecked()) {
                message = "您没有勾选要背的单词类别。";
            } else if (fg.level1Check.isChecked() && fg.level2Check.isChecked() && fg.level3Check.isChecked() && !fg.level4Check.isChecked()) {
                message = "所有单词您都已经很熟悉，不需要再背了！";
            } else {
                message = fg.level1Check.isChecked() ? "您所选的单元里已经没有没背过/" : "您所选的单元里已经没有";
                if (fg.level2Check.isChecked()) message += "有印象/";
                if (fg.level3Check.isChecked()) message += "会读写/";
                if (fg.level4Check.isChecked()) message += "很熟悉/";
                // Drops the trailing slash left by the last label that was appended.
                message = message.substring(0, message.length() - 1) + "的单词了！";
            }
            Toast.makeText(fg.activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        // Level codes 0, 1, 3 and 5 stand for boxes 1 to 4, e.g. boxes 1 and 3 give "(0,3)".
        StringBuilder levels = new StringBuilder("(");
        if (fg.level1Check.isChecked()) levels.append("0,");
        if (fg.level2Check.isChecked()) levels.append("1,");
        if (fg.level3Check.isChecked()) levels.append("3,");
        if (fg.level4Check.isChecked()) levels.append("5,");
        levels.setCharAt(levels.length() - 1, ')');
        selectedUnits.setCharAt(selectedUnits.length() - 1, ')');
        ApiCodes.levelsCode = levels.toString();
        ApiCodes.unitsCode = "(" + selectedUnits;
        fg.activity.navController.navigate(R.id.id_abdcmain);
    }
}
