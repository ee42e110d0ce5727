/*
 * Handles tab selection on two pages, with the behavior fixed by kind and the fragment cast to
 * match. On the purchase page it swaps between the buy scroll view and the order list; opening the
 * list shows a waiting popup and posts the order-list request. On the select-book page it rebuilds
 * a row of section labels for the chosen category and clicks the first one, which starts loading
 * its books without a user tap. Unselect and reselect do nothing, so picking the current tab again
 * does not reload.
 */
package com.nordetor.app.home;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.HashMap;

/**
 * Tab listener of two pages, chosen by kind: 1 the purchase page (tab 0 buy, tab 1 the order
 * history, requested with funcid 7), 2 the select-book page (a category tab lists its sections
 * in llBase; the first section's books are requested at once).
 */
public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    /**
     * Any value other than 1 is handled as the select-book page.
     */
    public final int kind;
    public final BaseFragment fragment;

    public TabSelectListener(int kind, BaseFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (kind) {
            case 1: {
                goBuy buy = (goBuy) fragment;
                // Going back to the buy tab only swaps views; no request is sent.
                if (tab.getPosition() == 0) {
                    buy.orderList.setVisibility(View.GONE);
                    buy.scrollView.setVisibility(View.VISIBLE);
                    return;
                }
                buy.scrollView.setVisibility(View.GONE);
                buy.orderList.setVisibility(View.VISIBLE);
                // The waiting popup is dismissed by the funcid 7 reply.
                if (buy.popupWindow == null) {
                    buy.popupWindow = new PopupWindow();
                    buy.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    buy.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    buy.popupWindow.setContentView(View.inflate(buy.getActivity(), R.layout.popwindow_waiting, null));
                    buy.popupWindow.showAtLocation(buy.requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                HttpPostTask task = new HttpPostTask(buy.activity);
                HashMap<String, String> params = new HashMap<>();
                params.put("funcid", String.valueOf(7));
                task.addCommonParams(params);
                task.requestMode = 1;
                task.url = "https://app.example/v3/WXpay/orderlist";
                task.executeOnExecutor(HttpPostTask.cachedExecutor);
                return;
            }
            default: {
                selectBook select = (selectBook) fragment;
                CategoryGroup group = (CategoryGroup) tab.getTag();
                // The previous category's sections are removed first, so a tab without books
                // leaves llBase empty.
                select.baseLayout.removeAllViews();
                if (group == null || group.books == null)
                    return;
                LinearLayout row = new LinearLayout(select.activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                select.baseLayout.addView(row);
                BookTabClickListener listener = new BookTabClickListener(select);
                TextView first = null;
                // Each section is a string used both as the label and as the tag, which
                // BookTabClickListener receives through the clicked view.
                for (Object section : group.books) {
                    TextView sectionView = new TextView(select.activity);
                    int pad = select.getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                    sectionView.setPadding(pad, pad, pad, pad);
                    sectionView.setText((String) section);
                    sectionView.setTag(section);
                    sectionView.setOnClickListener(listener);
                    row.addView(sectionView);
                    if (first == null)
                        first = sectionView;
                }
                // performClick runs the same listener a user tap would, so the first section is
                // chosen by default.
                if (first != null)
                    first.performClick();
                return;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
