/*
 * Handles check changes on the unit selection page. With index 0 it acts as select-all: each unit
 * is checked only if the box is checked and its userType is above 0. The words of checked units
 * are then counted according to which level boxes are ticked, and the list and the summary text
 * are refreshed. Any other index defers to AbdcUnit.countSelectedWords.
 */
package com.nordetor.mjxqyy.countdown;

import android.widget.CompoundButton;

import com.nordetor.mjxqyy.userdata.BookInfo;

import java.util.Locale;

/** 单元选择页：复选按钮监听 */
public final class UnitCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final AbdcUnit unit;
    /** @param unit AbdcUnit */
    public UnitCheckListener(AbdcUnit unit, int index) {
        this.index = index;
        this.unit = unit;
    }
    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        switch (this.index){
            case 0: {
                AbdcUnit fg = this.unit;
                if (null != fg.unitAdapter) {
                    int i, wordCount = 0;
                    BookInfo.UnitInfo dayInfo;
                    for (i = 0; i < fg.unitAdapter.items.size(); i++) {
                        dayInfo = (BookInfo.UnitInfo) fg.unitAdapter.items.get(i);
                        if (null != dayInfo) {
                            dayInfo.ischecked = checked && (dayInfo.userType > 0);
                            if (dayInfo.ischecked) {
                                if (fg.level1Check.isChecked()) {
                                    // The first level box counts the words that are in none of the
                                    // three level tallies: wordcount 50 with level1word 10,
                                    // level2word 5 and level3word 3 gives 32, and ticking the
                                    // third box too adds level2word for 37.
                                    wordCount += dayInfo.wordcount - dayInfo.level1word - dayInfo.level2word - dayInfo.level3word;
                                }
                                if (fg.level2Check.isChecked()) wordCount += dayInfo.level1word;
                                if (fg.level3Check.isChecked()) wordCount += dayInfo.level2word;
                                if (fg.level4Check.isChecked()) wordCount += dayInfo.level3word;
                            }
                        }
                    }
                    fg.unitAdapter.notifyDataSetChanged();
                    fg.selectionText.setText(String.format(Locale.getDefault(), "您已经选择了%d个单词。", wordCount));
                }
                break;
            }
            default: {
                AbdcUnit unit = this.unit;
                AbdcUnit.countSelectedWords(unit);
                break;
            }
        }
    }
}
