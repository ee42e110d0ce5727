/*
 * Shows the current book's word units in a grid, fetching them from the server when none are
 * cached. On view creation it makes sure a per-book unit directory exists. It then either renders
 * the cached units, or shows a centered waiting popup and requests all units with class 100.
 * onRequestResult parses the reply into the shared unit list, renders it and dismisses the popup.
 * Rendering keeps only word units, fills in their display name and userType, and publishes them as
 * the shared chapter list that the finish page also reads.
 */
package com.nordetor.app.word;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo.UnitInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;
import adapter.ItemClickRouter;
import adapter.UnitListAdapter;
import app.core.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class WordUnit extends BaseFragment {
    /**
     * Per-book unit directory path, set in onViewCreated.
     */
    public String unitDir;

    public AutoRowHeightGridView unitGrid;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "WordUnit";
        return inflater.inflate(R.layout.fragment_wordunit, container, false);
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing and clearing the popup here keeps it from outliving the view, and lets
        // onRequestResult skip it later.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    @Override
    public final void onRequestResult(int clazz, String dir, JSONArray units, String command) {
        // Only the class-100 reply that this page requests is handled. The popup is dismissed even
        // when units is null, so a failed load doesn't leave the waiting window up.
        if (clazz == 100) {
            if (units != null) {
                // The TypeToken keeps the generic element type, so Gson builds UnitInfo objects
                // rather than maps.
                ArrayList<UnitInfo> unitInfoList =
                        new Gson().fromJson(units.toString(), new TypeToken<ArrayList<UnitInfo>>(){}.getType());
                MainApp.adManager.units = unitInfoList;
                showUnitList();
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "单词学习");
        unitGrid = rootView.findViewById(R.id.gvUnitlist);

        // The files directory plus "/book" is passed to RequestParams.buildPath together with the
        // book id and "/unit/".
        final StringBuilder unitBase = new StringBuilder().append(MainApp.filesDirPath).append("/book");
        unitDir = RequestParams.buildPath(unitBase, MainApp.adManager.bookId, "/unit/");

        File dir = new File(unitDir);
        // If the directory is missing and can't be created, setup stops here: no list is shown, no
        // request is sent and no popup appears.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }
        if (MainApp.adManager.units != null && MainApp.adManager.units.size() > 0) {
            showUnitList();
        } else {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);

            View wrapper = View.inflate(getActivity(), R.layout.popwindow_waiting, null);

            popupWindow.setContentView(wrapper);
            View view1 = requireActivity().getWindow().getDecorView();
            popupWindow.showAtLocation(view1, Gravity.CENTER, 0, 0);

            HttpPostTask exerciseApi = new HttpPostTask(activity);
            exerciseApi.fetchAllUnits(String.valueOf(100));
        }
    }

    public final void showUnitList() {
        // MainApp.adManager.units must already be set; it is read without a null check.
        if (MainApp.adManager.units.size() > 0) {
            ArrayList<UnitInfo> chapters = new ArrayList<>();
            for (int i = 0; i < MainApp.adManager.units.size(); i++) {
                UnitInfo unit = MainApp.adManager.units.get(i);
                // _index keeps the position in the full unit list, which differs from the position
                // in chapters once non-word units are skipped.
                unit._index = i;
                // Units with is_word of 0 or less are left out of chapters.
                if (unit.is_word > 0) {
                    if (!unit.unittitle.equals(unit.unitname)) {
                        unit.fullName = unit.unitname + " " + unit.unittitle;
                    } else {
                        unit.fullName = unit.unitname;
                    }
                    // userType is 102 when ads are disabled and 101 once the ad manager has
                    // loaded. Otherwise it is 2 - is_word, so is_word 1 gives 1 (unlocked) and
                    // is_word 2 gives 0, which the finish page treats as locked.
                    if (MainApp.adsDisabled) {
                        unit.userType = 102;
                    }
                    else {
                        if (MainApp.adManager.loaded) {
                            unit.userType = 101;
                        } else {
                            unit.userType = 2 - unit.is_word;
                        }
                    }
                    chapters.add(unit);
                }
            }
            MainApp.adManager.chapters = chapters;

            UnitListAdapter listAdapter =
                    new UnitListAdapter(this, getActivity(), chapters);
            unitGrid.setAdapter(listAdapter);
            unitGrid.setOnItemClickListener(
                    new ItemClickRouter(20, this));
        } else {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }

    // A state of 0 or less shows the lock overlay; a state between 1 and 99 shows the percent label.
    public static void updateItemState(WordUnit fragment, FrameLayout parent, Bitmap bmp, int state, ImageView icon, ImageView locked, TextView percent) {
        if (state <= 0) {
            locked.setVisibility(View.VISIBLE);
            Drawable trans = fragment.getResources().getDrawable(R.drawable.shape_transgray);
            parent.setForeground(trans);
        } else {
            // Hiding the lock and clearing the foreground here resets a cell that was earlier
            // drawn as locked.
            locked.setVisibility(View.GONE);
            parent.setForeground(null);
        }

        if (icon != null) {
            icon.setImageBitmap(bmp);
        }
        if (percent != null) {
            // States of 100 or more, such as the 101 and 102 set in showUnitList, hide the percent
            // label, as locked states do.
            if (state <= 0 || state >= 100) {
                percent.setVisibility(View.INVISIBLE);
            } else {
                percent.setVisibility(View.VISIBLE);
            }
        }
    }
}
