/*
 * Lists the favorites unit's videos, reusing the cached list when possible and otherwise fetching
 * it from the server. When a fetch is needed, onViewCreated shows a centered waiting popup,
 * replaces the unit's list with an empty one and posts request 105. onRequestResult turns each
 * returned item into a row map on that list, clears the reload flag, binds the adapter and
 * dismisses the popup. The popupWindow is shared between these methods and onDestroyView, and each
 * of them nulls it after dismissing.
 */
package com.nordetor.player.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import adapter.ItemClickRouter;
import app.core.RequestParams;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class favoriteList extends BaseFragment {
    public ListView listView;
    public TextView tipsView;
    /**
     * Captured once when the fragment is created: the favorites unit (-200),
     * MainApp.adManager.previousUnit.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.previousUnit;

    /**
     * The adapter reads unitInfo.m_videolist directly, so the list must be non-null. UserType,
     * VideoName and SubName fill rlSection, tvSectionName and tvSubName, LessonViewBinder(0) binds
     * them, and clicks go through ItemClickRouter route 14.
     */
    public final void bindAdapter() {
        SimpleAdapter adapter = new SimpleAdapter(this.activity, unitInfo.m_videolist, R.layout.item_videosection,
                new String[]{"UserType", "VideoName", "SubName"}, new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        adapter.setViewBinder(new LessonViewBinder(0));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickRouter(14, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "FavoriteList";
        return inflater.inflate(R.layout.fragment_videolist, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The favorites unit is the current one, so the player plays its list and Back returns
        // here.
        MainApp.adManager.currentUnit = unitInfo;
        activity.setTitles(null, unitInfo.unitname);
        listView = (ListView) rootView.findViewById(R.id.lvSectionlist);
        tipsView = (TextView) rootView.findViewById(R.id.tvTips);
        tipsView.setVisibility(View.GONE);
        // The cached list is reused only when it is non-empty and wordListChanged is clear.
        // Otherwise it is refetched from the server.
        if (unitInfo.m_videolist != null && unitInfo.m_videolist.size() > 0 && !MainApp.adManager.wordListChanged) {
            bindAdapter();
            return;
        }
        // Both -2 values are WRAP_CONTENT, and gravity 17 is Gravity.CENTER, which centers the
        // popup on the decor view.
        popupWindow = new PopupWindow();
        popupWindow.setHeight(-2);
        popupWindow.setWidth(-2);
        popupWindow.setFocusable(true);
        View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);
        // The old list is emptied and replaced with a new one, so rows from the response start
        // from zero and never mix with stale entries.
        if (unitInfo.m_videolist != null) {
            unitInfo.m_videolist.clear();
            unitInfo.m_videolist.trimToSize();
            unitInfo.m_videolist = null;
        }
        unitInfo.m_videolist = new ArrayList<>();
        unitInfo.StudyingPage = 1;
        HttpPostTask task = new HttpPostTask(activity);
        // The request asks for funcid 105 with this book's id, pageindex 0 and pagesize 0, plus
        // the task's common parameters.
        HashMap params = RequestParams.newParams("funcid", String.valueOf(105));
        RequestParams.putParams(MainApp.adManager.bookId, params, "bookid", "pageindex", "0");
        params.put("pagesize", "0");
        task.addCommonParams(params);
        task.requestMode = 1;
        task.url = "https://app.learning.example/v3/userdata/videobook";
        // The task runs on the shared cached executor; its answer returns through onRequestResult
        // with funcId 105.
        task.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
    }

    @Override
    public final void onRequestResult(int funcId, String errMsg, JSONArray results, String stringResults) {
        if (funcId == 105) {
            // Tips become visible first and are hidden only once rows are bound, so an empty or
            // failed response leaves the tip showing.
            tipsView.setVisibility(View.VISIBLE);
            if (results != null) {
                results.optInt(0, 0);
                results.optInt(1, 20);
                // Index 2 is the total count, 3 the maximum play size, and 4 the array of items.
                int totalMedia = results.optInt(2, 0);
                int maxPlaySize = results.optInt(3, 0);
                JSONArray mediaList = results.optJSONArray(4);
                // All three must hold before any row is built or wordListChanged is cleared. A zero
                // total or a missing list leaves the reload flag set.
                if (mediaList != null && totalMedia > 0 && maxPlaySize > 0) {
                    for (int i = 0; i < mediaList.length(); i++) {
                        // Each item is an array of nine positions; a missing position falls back
                        // to 0 or an empty string.
                        JSONArray item = mediaList.optJSONArray(i);
                        int videoId = item.optInt(0, 0);
                        String videoName = item.optString(1, "");
                        String fileName = item.optString(2, "");
                        String fileUrl = item.optString(3, "");
                        int mediaType = item.optInt(4, 0);
                        String script = item.optString(5, "");
                        int part = item.optInt(6, 0);
                        String subName = item.optString(7, "");
                        String addTime = item.optString(8, "");
                        // The ads-disabled flag gives 102, else a loaded adManager gives 101, else
                        // the first freecount rows get 1 and the rest 0. With freecount 3 and no
                        // ads state, rows 0, 1 and 2 get 1 and row 3 gets 0.
                        int userType = 0;
                        if (MainApp.adsDisabled) {
                            userType = 102;
                        } else if (MainApp.adManager.loaded) {
                            userType = 101;
                        } else if (i < unitInfo.freecount) {
                            userType = 1;
                        }
                        // Ids, type, part and user type are stored as Integer here, unlike the
                        // string values in the search rows.
                        HashMap<String, Object> row = new HashMap<>();
                        row.put("VideoID", videoId);
                        row.put("VideoName", videoName);
                        row.put("SubName", subName);
                        row.put("FileName", fileName);
                        row.put("FileURL", fileUrl);
                        row.put("MediaType", mediaType);
                        row.put("UserType", userType);
                        row.put("Script", script);
                        row.put("Part", part);
                        row.put("AddTime", addTime);
                        unitInfo.m_videolist.add(row);
                    }
                    // The flag is cleared even when mediaList is empty, which binds nothing and
                    // keeps the tip visible.
                    MainApp.adManager.wordListChanged = false;
                    if (unitInfo.m_videolist.size() > 0) {
                        tipsView.setVisibility(View.GONE);
                        bindAdapter();
                    }
                }
            }
            // The popup is dismissed for any 105 response, whether or not rows were built.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }
}
