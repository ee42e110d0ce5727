/*
 * Shows the current book's list of units in a grid. On view creation it sets the title, makes sure
 * the book's unit folder exists and only then sends a unit-list request tagged with action 120.
 * When the reply arrives, onRequestResult turns each flagged row into a TextBlock whose lockLevel
 * depends on the global ad state, then hands the list to a UnitListAdapter and routes grid clicks
 * through ItemClickRouter with code 1. If no row qualifies, a long toast is shown instead.
 */
package com.nordetor.mjxqyy.letter;

import app.core.RequestParams;

import adapter.UnitListAdapter;
import adapter.ItemClickRouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;

import app.ads2.TextBlock;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class LetterUnit extends BaseFragment {

    /**
     * Grid that receives the unit adapter once the reply is parsed.
     */
    public AutoRowHeightGridView gridView;
    /**
     * Local unit folder for the current book, built from filesDirPath, "/book", the book id and
     * "/unit/".
     */
    public String unitPath;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageKey is set before inflating so the base fragment has the page name from the start.
        this.pageKey = "LetterUnit";
        return inflater.inflate(R.layout.fragment_letterunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.setTitles(MainApp.adManager.bookTitle, "\u8da3\u5b66\u5b57\u6bcd");
        this.gridView = this.rootView.findViewById(R.id.gvUnitlist);
        this.unitPath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/unit/");
        File unitDir = new File(this.unitPath);
        // When the folder neither exists nor can be created, setup stops here and no unit request
        // is sent.
        if (!(unitDir.exists() || unitDir.mkdirs())) {
            return;
        }
        // The action code goes out as the string "120"; onRequestResult matches the same 120 to
        // recognise this reply.
        new HttpPostTask(this.activity).fetchSmallUnits(String.valueOf(120), "509");
    }

    @Override
    public final void onRequestResult(int action, String errorMsg, JSONArray result, String unitType) {
        // Replies with any other action code are ignored, and a null result is also ignored
        // without a toast.
        if (action == 120) {
            JSONArray rows = result;
            if (rows != null) {
                ArrayList ary = new ArrayList();
                int cnt = rows.length();
                int x = 0;
                while (true) {
                    int i = x;
                    if (i >= cnt) {
                        break;
                    }
                    int dataState;
                    JSONArray rec = rows.optJSONArray(i);
                    // Missing columns fall back to defaults, so a short row gives id 0 and empty
                    // strings rather than failing.
                    int id = rec.optInt(0, 0);
                    String title = rec.optString(1, "");
                    String subtitle = rec.optString(2, "");
                    String cover = rec.optString(3, "");
                    // only units with a positive flag in column 4 are listed
                    if (rec.optInt(4, 0) > 0) {
                        TextBlock unit = new TextBlock();
                        unit.code = id;
                        unit.title = title;
                        unit.fileName = subtitle;
                        unit.url = cover;
                        // lockLevel choice, checked in order: ads disabled gives 102, else a
                        // loaded ad manager gives 101, else 2 minus the column-4 flag, so flag 1
                        // gives 1 and flag 2 gives 0.
                        if (MainApp.adsDisabled) {
                            dataState = 102;
                        } else if (MainApp.adManager.loaded) {
                            dataState = 101;
                        } else {
                            dataState = 2 - rec.optInt(4, 0);
                        }
                        unit.lockLevel = dataState;
                        ary.size();
                        ary.add(unit);
                    }
                    x = i + 1;
                }
                // The list can be empty even when rows arrived, because every row whose column-4
                // flag is zero or less is skipped.
                if (ary.size() > 0) {
                    UnitListAdapter adapter = new UnitListAdapter(this, getActivity(), ary);
                    this.gridView.setAdapter(adapter);
                    this.gridView.setOnItemClickListener(new ItemClickRouter(1, this));
                    return;
                }
                // Shows a fixed message when no unit passed the filter.
                Toast.makeText(getActivity(), "\u6ca1\u6709\u5355\u5143\u4fe1\u606f\u3002", Toast.LENGTH_LONG).show();
            }
        }
    }
}
