/*
 * Each row of the unit answer becomes a TextBlock, whose lock level follows the current ad state.
 * The last row is dropped, and the remaining rows feed a WordDialog list whose taps go to an
 * ItemClickListener with code 1. Showing and loading share the units field, so both onViewCreated
 * and onRequestResult build the same adapter.
 */
package com.nordetor.mjxqyy.pindu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.app.home.WordDialog;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import app.wordbook.listener.ItemClickListener;
import app.ads2.TextBlock;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shows the unit list. Units already loaded on this fragment instance are reused; otherwise they
 * are requested with sign 120 and filled in by onRequestResult.
 */
public class PDHome extends BaseFragment {
    public ListView listView;

    /**
     * Holds TextBlock entries and is assigned only in onRequestResult. As a fragment field it
     * outlives a re-created view of the same instance, which is what lets onViewCreated skip the
     * request.
     */
    public ArrayList units;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "PDHome";
        return inflater.inflate(R.layout.fragment_pinduhome, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "自然拼读");

        listView = rootView.findViewById(R.id.lvPindu);

        if (units != null && units.size() > 0) {
            if (units != null && units.size() > 0) {
                WordDialog adapter = new WordDialog(getActivity(), units);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ItemClickListener(PDHome.this, 1));
            } else {
                Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            }
        } else {
            HttpPostTask post = new HttpPostTask(this.activity);
            // The sign is passed as the string "120", matching the value onRequestResult checks.
            post.fetchSmallUnits(String.valueOf(120), "511");
        }
    }

    @Override
    public final void onRequestResult(int sign, String result, JSONArray jOData, String sPhoneCode) {

        if (sign == 120) {
            // A null payload leaves units and the list as they were, with no message.
            if (jOData != null) {
                units = new ArrayList();

                for (int i = 0; i < jOData.length(); i++) {
                    // Columns are read by position: 0 id, 1 name, 2 file name, 3 URL, 4 tag. Each
                    // element must itself be an array; optJSONArray gives null otherwise.
                    JSONArray row = jOData.optJSONArray(i);

                    int id = row.optInt(0, 0);
                    String name = row.optString(1, "");
                    String b1 = row.optString(2, "");
                    String b2 = row.optString(3, "");
                    int tag = row.optInt(4, 0);

                    TextBlock t = new TextBlock();
                    t.code = id;
                    t.title = name;
                    t.fileName = b1;
                    t.url = b2;

                    // With ads on and not loaded, the level is 2 - tag (tag 0 gives 2, tag 1 gives
                    // 1, tag 2 gives 0). When loaded, it is 101. When ads are disabled, it is 102
                    // whatever loaded says.
                    if (!MainApp.adsDisabled) {
                        if (!MainApp.adManager.loaded) {
                            t.lockLevel = 2 - tag;
                        } else {
                            t.lockLevel = 101;
                        }
                    } else {
                        t.lockLevel = 102;
                    }

                    units.add(t);
                }

                // With n rows, n - 1 are listed, so 5 rows show 4 units. A single row counts as no
                // units.
                if (units.size() > 1) {
                    // the last row returned is not shown
                    units.remove(units.size() - 1);

                    WordDialog adapter = new WordDialog(getActivity(), units);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new ItemClickListener(PDHome.this, 1));
                } else {
                    // Leaving units empty makes a later onViewCreated on this instance request
                    // again instead of reusing it.
                    units.clear();
                    Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
