/*
 * Searches videos and shows the results, keeping the last query and result list in the YSMJFiles
 * preferences so a recreated view shows them again. onViewCreated makes the search unit current,
 * restores the saved query and rows, and wires the search and clear buttons to listeners that
 * receive this fragment. onRequestResult handles response 107 by appending rows, binding the
 * adapter, saving the query and list, and dismissing any waiting popup.
 */
package com.nordetor.player.video;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import adapter.ItemClickRouter;
import app.core.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class findVideo extends BaseFragment {
    public View divider;
    public TextView tipsView;
    public EditText inputView;
    public ListView listView;
    public Button clearButton;
    public String queryText;
    /**
     * Read from MainApp.adManager.firstUnit when the fragment is created; restored and fetched
     * rows both live on this unit's list.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.firstUnit;

    /**
     * The columns and views match the favorites list; only LessonViewBinder(1) and click route 15
     * differ.
     */
    public final void bindAdapter() {
        SimpleAdapter adapter = new SimpleAdapter(this.activity, unitInfo.m_videolist, R.layout.item_videosection,
                new String[]{"UserType", "VideoName", "SubName"}, new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        adapter.setViewBinder(new LessonViewBinder(1));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickRouter(15, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "FindVideo";
        return inflater.inflate(R.layout.fragment_findvideo, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Closes a waiting popup that is still open when the view goes, and nulls it so a late
        // result does not dismiss it twice.
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search unit (-300) is the current one, so the player plays its list and Back
        // returns here.
        MainApp.adManager.currentUnit = unitInfo;
        activity.setTitles(null, "查找视频");
        listView = (ListView) rootView.findViewById(R.id.lvSectionlist);
        tipsView = (TextView) rootView.findViewById(R.id.tvTips);
        clearButton = (Button) rootView.findViewById(R.id.btClear);
        divider = rootView.findViewById(R.id.vvSplit);
        inputView = (EditText) rootView.findViewById(R.id.edInput);
        Button searchButton = (Button) rootView.findViewById(R.id.btQuery);
        tipsView.setVisibility(View.GONE);
        // FindSongString holds the last query and FindSongList the result rows as JSON, both
        // written by onRequestResult.
        SharedPreferences prefs = this.activity.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
        queryText = prefs.getString("FindSongString", "");
        String storedList = prefs.getString("FindSongList", "");
        // Restore the last search result list
        if (!TextUtils.isEmpty(storedList)) {
            // The rows hold their values as strings (RequestParams.putParams and String.valueOf),
            // so they come back as the same strings, not as Gson's Double for JSON numbers.
            unitInfo.m_videolist = (ArrayList) new Gson().fromJson(storedList, new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());
        }
        // A query with rows binds the list, a query with no rows shows the tip, and no query hides
        // the clear button and divider and binds nothing.
        if (!TextUtils.isEmpty(queryText)) {
            inputView.setText(queryText);
            clearButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            if (unitInfo.m_videolist != null && unitInfo.m_videolist.size() > 0) {
                tipsView.setVisibility(View.GONE);
                bindAdapter();
            } else {
                tipsView.setVisibility(View.VISIBLE);
            }
        } else {
            inputView.setText("");
            clearButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        searchButton.setOnClickListener(new SearchClickListener(this));
        clearButton.setOnClickListener(new ClearSearchClickListener(this));
    }

    @Override
    public final void onRequestResult(int funcId, String errMsg, JSONArray results, String stringResults) {
        if (funcId == 107) {
            if (results != null) {
                // Each item holds eight positions, the same as favorites minus AddTime.
                for (int i = 0; i < results.length(); i++) {
                    JSONArray item = results.optJSONArray(i);
                    int videoId = item.optInt(0, 0);
                    String videoName = item.optString(1, "");
                    String fileName = item.optString(2, "");
                    String fileUrl = item.optString(3, "");
                    int mediaType = item.optInt(4, 0);
                    String script = item.optString(5, "");
                    int part = item.optInt(6, 0);
                    String subName = item.optString(7, "");
                    // Same user type rule as favorites: 102 with ads disabled, 101 with a loaded
                    // adManager, 1 for the first freecount rows, else 0.
                    int userType = 0;
                    if (MainApp.adsDisabled) {
                        userType = 102;
                    } else if (MainApp.adManager.loaded) {
                        userType = 101;
                    } else if (i < unitInfo.freecount) {
                        userType = 1;
                    }
                    HashMap<String, Object> row = new HashMap<>();
                    // Putting MediaType and Part through String.valueOf keeps every value a
                    // string, so the Gson copy saved below restores the rows unchanged.
                    RequestParams.putParams(videoId, row, "VideoID", "VideoName", videoName);
                    row.put("SubName", subName);
                    row.put("FileName", fileName);
                    row.put("FileURL", fileUrl);
                    row.put("MediaType", String.valueOf(mediaType));
                    RequestParams.putParams(userType, row, "UserType", "Script", script);
                    row.put("Part", String.valueOf(part));
                    // Rows are appended to whatever m_videolist already holds; this method neither
                    // clears nor creates the list.
                    unitInfo.m_videolist.add(row);
                }
                if (unitInfo.m_videolist.size() > 0) {
                    tipsView.setVisibility(View.GONE);
                    bindAdapter();
                } else {
                    tipsView.setVisibility(View.VISIBLE);
                }
                // The query and the whole list are saved only when results arrived, so the next
                // onViewCreated restores this search.
                SharedPreferences.Editor editor = RequestParams.getPreferences(activity, "YSMJFiles", 0);
                editor.putString("FindSongString", queryText);
                editor.putString("FindSongList", new Gson().toJson(unitInfo.m_videolist));
                editor.apply();
            }
            // Any waiting popup is dismissed even when results is null.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }
}
