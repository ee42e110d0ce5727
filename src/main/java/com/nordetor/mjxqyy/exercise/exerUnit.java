/*
 * Lists the book's exercise units behind a waiting popup. onViewCreated shows the popup and
 * requests unit scores (request 126) when units are already cached in MainApp.adManager, or
 * otherwise fetches all units first (request 100). Result 100 parses the units with Gson, stores
 * them and then asks for scores. Result 126 merges each score row into its unit, keeps units with
 * is_exercise above zero as chapters and binds them to the list. Missing data dismisses the popup
 * and shows a toast, and onDestroyView dismisses it if it is still open.
 */
package com.nordetor.mjxqyy.exercise;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

import adapter.ItemClickRouter;
import adapter.UnitListAdapter;
import app.dispatch.TaskRunner;

public class exerUnit extends BaseFragment {
    public ListView unitList;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from outliving the view.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "同步练习");

        unitList = rootView.findViewById(R.id.lvUnitlist);

        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup centred over the window's decor view stays up while the requests run.
        popupWindow.setFocusable(true);
        View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Cached units skip the full fetch and go straight to scores.
        if (MainApp.adManager.units != null && MainApp.adManager.units.size() > 0) {
            new HttpPostTask(activity).fetchUnitScore(String.valueOf(126));
        } else {
            new HttpPostTask(activity).fetchAllUnits(String.valueOf(100));
        }
    }

    @Override
    public final void onRequestResult(int requestId, String reqTag, JSONArray array, String responseCode) {
        if (requestId == 100) {
            if (array != null){
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the ArrayList<UnitInfo> element type that
                // erasure would otherwise lose, so Gson builds UnitInfo objects.
                Type type = new TypeToken<ArrayList<BookInfo.UnitInfo>>(){}.getType();
                MainApp.adManager.units = gson.fromJson(array.toString(), type);
                // Scores are requested only after the units are stored, since result 126 matches
                // its rows against that list.
                new HttpPostTask(activity).fetchUnitScore(String.valueOf(126));
            } else {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            }
        } else if (requestId == 126) {
            if (array != null) {
                // Each row is [unit id, last score, right rate], and missing fields default to 0,
                // -1 and "0.0%". Rows whose id matches no unit are skipped.
                for(int i=0; i < array.length(); i++) {
                    JSONArray arr = array.optJSONArray(i);
                    int id = arr.optInt(0, 0);
                    int last_score = arr.optInt(1, -1);
                    String right_rate = arr.optString(2, "0.0%");

                    BookInfo.UnitInfo iter_unit = null;
                    if (MainApp.adManager.units != null) {
                        // Linear search by _id; the first match wins.
                        for (BookInfo.UnitInfo unit : MainApp.adManager.units) {
                            if (unit._id == id) {
                                iter_unit = unit;
                                break;
                            }
                        }
                    }
                    if (iter_unit != null) {
                        iter_unit.exerlastscore = last_score;
                        iter_unit.exerrightrate = right_rate;
                    }
                }
            }

            if (MainApp.adManager.units.size() > 0) {
                ArrayList<BookInfo.UnitInfo> exerUnits = new ArrayList<>();

                for (int i = 0; i < MainApp.adManager.units.size(); i++) {
                    BookInfo.UnitInfo unit = MainApp.adManager.units.get(i);
                    // _index is set on every unit, so it is the position in the full list, not in
                    // the filtered chapter list.
                    unit._index = i;
                    if (unit.is_exercise > 0) {
                        // The title is appended only when it differs from the name: "Unit 1" and
                        // "Hello" give "Unit 1 Hello", and equal strings give just the name.
                        if (!unit.unittitle.equals(unit.unitname)) {
                            unit.fullName = unit.unitname + " " + unit.unittitle;
                        } else {
                            unit.fullName = unit.unitname;
                        }
                        // Precedence: adsDisabled gives 102, then a loaded ad manager gives 101,
                        // and otherwise the value is 2 - is_exercise, so is_exercise 1 gives 1 and
                        // 2 gives 0.
                        if (MainApp.adsDisabled) {
                            unit.userType = 102;
                        } else {
                            if (MainApp.adManager.loaded) {
                                unit.userType = 101;
                            } else {
                                unit.userType = 2 - unit.is_exercise;
                            }
                        }
                        exerUnits.add(unit);
                    }
                }
                // The filtered list becomes both the shared chapters list and the adapter's data.
                MainApp.adManager.chapters = exerUnits;
                UnitListAdapter unitAdapter = new UnitListAdapter(this, getActivity(), exerUnits);
                unitList.setAdapter(unitAdapter);
                unitList.setOnItemClickListener(new ItemClickRouter(6, this));
                // TaskRunner code 11 is posted to the list's message queue to run 100 ms later.
                unitList.postDelayed(new TaskRunner(11, this), 100);
            } else {
                // With no units at all, this is the same popup cleanup and toast as a failed unit
                // fetch.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            }
        }
    }
}
