/*
 * Lists the sections of the unit chosen earlier, given by ApiCodes.selectedUnitId and
 * selectedUnitName, for book "137". onViewCreated reuses a non-empty sectionList, or shows a
 * waiting popup, resets sectionList and posts a request tagged 80. onRequestResult turns each row
 * into a map keyed by the names the adapter reads, and showSections binds them with a
 * SimpleAdapter and LessonViewBinder. popupWindow is shared by the request path, the reply handler
 * and onDestroyView.
 */
package com.nordetor.mjxqyy.rhyme;

import adapter.ItemClickRouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.player.video.LessonViewBinder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import appstate.ApiCodes;

public class rhymeList
extends BaseFragment {
    /**
     * Holds one HashMap per section. It is created empty just before the request, so it already
     * exists when the reply appends to it.
     */
    public ArrayList sectionList;
    public ListView sectionListView;

    /**
     * The SimpleAdapter maps UserType, VideoName and SubName, in that order, to the section row,
     * the name view and the subtitle view, and LessonViewBinder(3) does the binding. The click
     * router with code 24 is attached here, so taps work only once the list has been shown.
     */
    public final void showSections() {
        SimpleAdapter simpleAdapter = new SimpleAdapter(this.activity, this.sectionList, R.layout.item_videosection, new String[]{"UserType", "VideoName", "SubName"}, new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        simpleAdapter.setViewBinder(new LessonViewBinder(3));
        this.sectionListView.setAdapter(simpleAdapter);
        this.sectionListView.setOnItemClickListener(new ItemClickRouter(24, this));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.pageKey = "RhymeList";
        return layoutInflater.inflate(R.layout.fragment_videolist, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.activity.setTitles("\u7ecf\u5178\u7ae5\u8c23", ApiCodes.selectedUnitName);
        this.sectionListView = (ListView)this.rootView.findViewById(R.id.lvSectionlist);
        // Results kept from an earlier reply are shown without a new request.
        if (this.sectionList != null && this.sectionList.size() > 0) {
            this.showSections();
            return;
        }
        // waiting indicator shown until the section list request returns
        this.popupWindow = new PopupWindow();
        PopupWindow popupWindow = this.popupWindow;
        popupWindow.setHeight(-2);
        popupWindow.setWidth(-2);
        popupWindow.setFocusable(true);
        View view2 = View.inflate(this.getActivity(), R.layout.popwindow_waiting, null);
        this.popupWindow.setContentView(view2);
        view = this.requireActivity().getWindow().getDecorView();
        this.popupWindow.showAtLocation(view, 17, 0, 0);
        // A fresh list is created before the request so that the reply handler can append to it.
        this.sectionList = new ArrayList();
        new HttpPostTask(this.activity).fetchVideoList(String.valueOf(80), "137", String.valueOf(ApiCodes.selectedUnitId));
    }

    @Override
    public final void onRequestResult(int n, String string2, JSONArray jSONArray, String object) {
        if (n == 80) {
            if (jSONArray != null) {
                for (n = 0; n < jSONArray.length(); ++n) {
                    JSONArray row = jSONArray.optJSONArray(n);
                    int n2 = row.optInt(0, 0);
                    string2 = row.optString(1, "");
                    String string3 = row.optString(2, "");
                    String string4 = row.optString(3, "");
                    int n3 = row.optInt(4, 0);
                    String string5 = row.optString(5, "");
                    int n4 = row.optInt(6, 0);
                    object = row.optString(7, "");
                    row.optInt(8, 0);
                    // Ads disabled gives 102 and loaded ads give 101. Otherwise only the first row
                    // (n = 0) gets 1, and every later row gets 0.
                    int n5 = MainApp.adsDisabled ? 102 : (MainApp.adManager.loaded ? 101 : (n >= 1 ? 0 : 1));
                    HashMap hashMap = new HashMap();
                    hashMap.put("VideoID", n2);
                    hashMap.put("VideoName", string2);
                    hashMap.put("SubName", object);
                    hashMap.put("FileName", string3);
                    hashMap.put("FileURL", string4);
                    hashMap.put("MediaType", n3);
                    hashMap.put("UserType", n5);
                    hashMap.put("Script", string5);
                    hashMap.put("Part", n4);
                    // Every row is kept, unlike the unit list, which drops zero counts and the
                    // last entry.
                    this.sectionList.add(hashMap);
                }
                // Runs even for an empty array, which gives an empty list.
                this.showSections();
            }
            // Reached for every reply tagged 80, so the waiting popup closes whether or not data
            // came back.
            PopupWindow popupWindow = this.popupWindow;
            if (popupWindow != null) {
                popupWindow.dismiss();
                this.popupWindow = null;
            }
        }
    }
}
