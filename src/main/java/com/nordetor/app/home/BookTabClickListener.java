/*
 * Handles a tap on a book tab of a selectBook screen. It restyles the tabs so only the tapped one
 * is highlighted, then posts a book-list request for the book name held in that tab's tag. Tabs
 * are TextViews nested inside LinearLayout rows of baseLayout. The started task's nonce is saved
 * in selectBook.pendingFuncId.
 */
package com.nordetor.app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.HashMap;

public final class BookTabClickListener implements View.OnClickListener {
    public final selectBook selectBook;

    public BookTabClickListener(selectBook selectbook) {
        this.selectBook = selectbook;
    }

    @Override
    public void onClick(View view) {
        // Reset every tab to the unselected look before highlighting the clicked one.
        for (int i = 0; i < this.selectBook.baseLayout.getChildCount(); i++) {
            // Each child of baseLayout must be a LinearLayout, or the cast throws
            // ClassCastException; children inside it that aren't TextViews are left untouched.
            ViewGroup viewGroup = (LinearLayout) this.selectBook.baseLayout.getChildAt(i);
            for (int i2 = 0; i2 < viewGroup.getChildCount(); i2++) {
                if (viewGroup.getChildAt(i2) instanceof TextView) {
                    TextView textView = (TextView) viewGroup.getChildAt(i2);
                    // -1 is the int form of opaque white (0xFFFFFFFF).
                    textView.setBackgroundColor(-1);
                    textView.setTextColor(this.selectBook.getResources().getColor(R.color.colorAndroidText));
                }
            }
        }
        ((TextView) view).setTextColor(-1);
        view.setBackgroundColor(this.selectBook.getResources().getColor(R.color.colorPrimary));
        // A tag that isn't a String throws ClassCastException here.
        String str = (String) view.getTag();
        HttpPostTask task = new HttpPostTask(this.selectBook.activity);
        HashMap build = app.core.RequestParams.newParams("funcid", String.valueOf(62), "marketid", "A");
        build.put("bookname", str);
        task.addCommonParams(build);
        task.requestMode = 1;
        task.url = "https://app.readerhost.example/v3/bookdata/getbooklist";
        task.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
        // The nonce is read after executeOnExecutor, so pendingFuncId holds the nonce of the
        // request just started.
        this.selectBook.pendingFuncId = task.nonce;
    }
}
