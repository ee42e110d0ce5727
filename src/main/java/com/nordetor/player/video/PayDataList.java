package com.nordetor.player.video;

import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Row types of the purchase-record list that ItemListAdapter shows for kinds other than 0 and 1
 * (layout item_paydata): the owner that inflates the rows, the row's views and one record.
 */
public final class PayDataList {
    public static class Owner {
        public final LayoutInflater inflater;

        public Owner(LayoutInflater inflater) {
            this.inflater = inflater;
        }
    }

    public static final class ItemHolder {
        public RadioButton selectButton;
        public TextView bookNameView;
        public TextView dayView;
        public TextView gradeView;
        public TextView userIdView;
    }

    public static final class PayItem {
        public boolean checked;
        /** 2 and above: bound to an account; then only its owner may select it */
        public int state;
        public String ownerId = "";
        public int userId;
        public String gradeName = "";
        public String dayText = "";
        public String bookName = "";
    }
}
