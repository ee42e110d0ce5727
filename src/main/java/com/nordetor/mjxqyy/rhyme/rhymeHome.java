/*
 * Loads and lists the units of book "137". When the view is created, it makes sure a local unit
 * folder exists. It then either reuses a unit list fetched earlier or shows a waiting popup and
 * posts a request tagged 120. onRequestResult turns the reply rows into TextBlock entries with a
 * lock level, drops the last entry and passes the rest to showUnits, which binds them through a
 * WordDialog adapter. The units field outlives onDestroyView, so a recreated view can skip the
 * request. The popupWindow field is shared by the request path, the reply handler and
 * onDestroyView; each one dismisses it and then sets it to null.
 */
package com.nordetor.mjxqyy.rhyme;

import app.core.RequestParams;

import adapter.ItemClickRouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.app.home.WordDialog;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import app.ads2.TextBlock;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class rhymeHome
extends BaseFragment {
    /**
     * Bound in onViewCreated, and showUnits relies on it being set by then.
     */
    public ListView unitListView;
    /**
     * Null until the first reply tagged 120 arrives, and then holds TextBlock entries. It is not
     * cleared in onDestroyView, so a later view reuses it.
     */
    public ArrayList units;

    /**
     * Binds units to the list through a WordDialog built with 2, giving it the items and an
     * inflater from the current activity. An empty list shows a long toast instead. units must not
     * be null here.
     */
    public final void showUnits() {
        if (this.units.size() > 0) {
            WordDialog multiTypeAdapter = new WordDialog(2);
            FragmentActivity context = this.getActivity();
            multiTypeAdapter.items = this.units;
            multiTypeAdapter.inflater = LayoutInflater.from(context);
            this.unitListView.setAdapter(multiTypeAdapter);
        } else {
            Toast.makeText(this.getActivity(), "\u6ca1\u6709\u5355\u5143\u4fe1\u606f\u3002", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.pageKey = "RhymeHome";
        return layoutInflater.inflate(R.layout.fragment_videounit, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Closes a waiting popup that is still showing when the view goes away, for example when
        // the reply has not yet arrived. Setting the field to null makes the reply handler skip a
        // second dismiss.
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.activity.setTitles(MainApp.adManager.bookTitle, "\u7ecf\u5178\u7ae5\u8c23");
        // If the unit folder is missing and cannot be created, the method returns before the list
        // view, the click listener or the request are set up.
        String path = RequestParams.buildPath(new StringBuilder(), MainApp.filesDirPath, "/book137/unit/");
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            return;
        }
        this.unitListView = (ListView)this.rootView.findViewById(R.id.lvUnitlist);
        // Item taps go through ItemClickRouter with code 23 and this fragment.
        this.unitListView.setOnItemClickListener(new ItemClickRouter(23, this));
        ArrayList list = this.units;
        // A non-empty list from an earlier reply is shown directly, with no request and no popup.
        if (list != null && list.size() > 0) {
            this.showUnits();
            return;
        }
        // waiting indicator shown until the unit list request returns
        this.popupWindow = new PopupWindow();
        PopupWindow popupWindow = this.popupWindow;
        // Both dimensions are -2, which is WRAP_CONTENT, so the popup takes the size of its
        // waiting layout.
        popupWindow.setHeight(-2);
        popupWindow.setWidth(-2);
        popupWindow.setFocusable(true);
        View waitingView = View.inflate(this.getActivity(), R.layout.popwindow_waiting, null);
        this.popupWindow.setContentView(waitingView);
        View decorView = this.requireActivity().getWindow().getDecorView();
        this.popupWindow.showAtLocation(decorView, 17, 0, 0);
        // onRequestResult acts only when n is 120, the same tag passed here as a string.
        new HttpPostTask(this.activity).fetchSmallUnits(String.valueOf(120), "137");
    }

    @Override
    public final void onRequestResult(int n, String string2, JSONArray jSONArray, String string3) {
        if (n == 120) {
            if (jSONArray != null) {
                this.units = new ArrayList();
                // From here on, n serves as the row index, so the tag value is no longer
                // available.
                for (n = 0; n < jSONArray.length(); ++n) {
                    JSONArray jSONArray2 = jSONArray.optJSONArray(n);
                    int n3 = jSONArray2.optInt(0, 0);
                    string2 = jSONArray2.optString(1, "");
                    string3 = jSONArray2.optString(2, "");
                    String string4 = jSONArray2.optString(3, "");
                    jSONArray2.optInt(4, 0);
                    int n2 = jSONArray2.optInt(5, 0);
                    if (n2 <= 0) continue;
                    TextBlock textBlock = new TextBlock();
                    textBlock.code = n3;
                    textBlock.title = string2;
                    textBlock.fileName = string3;
                    textBlock.url = string4;
                    // Ads disabled gives 102, and an ad manager that has loaded gives 101.
                    // Otherwise the level is 2 minus field 5, so field 5 = 1 gives 1 and field 5 =
                    // 2 gives 0.
                    if (MainApp.adsDisabled) {
                        textBlock.lockLevel = 102;
                    } else if (MainApp.adManager.loaded) {
                        textBlock.lockLevel = 101;
                    } else {
                        textBlock.lockLevel = 2 - n2;
                    }
                    this.units.size();
                    this.units.add(textBlock);
                }
                // With two or more entries, the last one is removed and the rest are shown; for
                // example, 3 kept rows list 2. With zero or one entry, the list is cleared and a
                // toast is shown, so a lone entry never appears.
                if (!(this.units.size() <= 1)) {
                    // the trailing entry is not listed
                    ArrayList list = this.units;
                    list.remove(list.size() - 1);
                    this.showUnits();
                } else {
                    this.units.clear();
                    Toast.makeText(this.getActivity(), "\u6ca1\u6709\u5355\u5143\u4fe1\u606f\u3002", Toast.LENGTH_LONG).show();
                }
            }
            // Reached for every reply tagged 120, including a null array, so the waiting popup
            // always closes.
            PopupWindow popupWindow = this.popupWindow;
            if (popupWindow != null) {
                popupWindow.dismiss();
                this.popupWindow = null;
            }
        }
    }
}
