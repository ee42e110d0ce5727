/*
 * Copies a compound button's checked state into one of two flags of a CheckState: flag index 0
 * writes allChecked and any other index writes levelChecked, so one class serves both kinds of
 * button.
 */
package com.nordetor.mjxqyy.countdown;

import android.widget.CompoundButton;

/** 复选按钮：按索引写入所属对象的标志 */
public final class CheckedFlagListener implements CompoundButton.OnCheckedChangeListener {
    public final int flagIndex;
    public final CheckState owner;
    /**
     * @param owner 所属对象
     * @param flagIndex 0:allChecked 其他:levelChecked
     */
    public CheckedFlagListener(CheckState owner, int flagIndex){
        this.flagIndex = flagIndex;
        this.owner = owner;
    }
    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        switch (this.flagIndex) {
            case 0:
                this.owner.allChecked = checked;
                break;
            default:
                this.owner.levelChecked = checked;
                break;
        }
    }
}
