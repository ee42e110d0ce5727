/*
 * onViewCreated makes sure the book's unit-picture folder exists, then either shows the units
 * already held in MainApp.adManager.units or shows a waiting popup and requests them with code
 * 100. The reply arrives in onRequestResult, which stores the parsed list in adManager.units for
 * later visits, fills the list through showUnits and closes the popup. showUnits keeps the units
 * that have videos, labels them and hands them to UnitListAdapter, with taps going to
 * ItemClickRouter kind 18.
 */
package com.nordetor.player.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import adapter.ItemClickRouter;
import adapter.UnitListAdapter;
import app.core.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lists the units of the current book that have videos. Units are fetched from the server the
 * first time and reused after that; a tap opens the unit's video list, or its only video.
 */
public class videoUnit extends BaseFragment {
    public ListView unitList;
    /** folder of the unit face pictures */
    public String unitDir;

    /** Shows the unit picture, with a lock overlay when the unit is not available. */
    public static void bindUnitCell(videoUnit unit, Bitmap bm, int userType, ImageView icon, TextView status) {
        // A userType of 0 or below marks a locked unit: a square lock icon of App_size_dp60 is
        // drawn onto the picture with drawWatermark before it is shown.
        int sideSize = unit.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        if (userType <= 0) {
            Bitmap lock = CommonUtils.createDrawableBitmap(unit.activity, R.drawable.ic_locked, sideSize, sideSize, false);
            bm = CommonUtils.drawWatermark(bm, lock);
        }
        icon.setImageBitmap(bm);
        // The free tag shows for 1..99; 101 (paid) and 102 (ads off) need none.
        if (userType > 0 && userType < 100) status.setVisibility(View.VISIBLE);
        else status.setVisibility(View.INVISIBLE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "VideoUnit";
        return inflater.inflate(R.layout.fragment_videounit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(MainApp.adManager.bookTitle, "视频学习");
        unitList = rootView.findViewById(R.id.lvUnitlist);
        unitDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/unit/");
        File file = new File(unitDir);
        // When the folder neither exists nor can be created, the page stays empty: no units are
        // shown or requested.
        if (!file.exists() && !file.mkdirs()) return;

        // Units are requested only while adManager.units is null or empty; a held list is shown
        // without a request.
        if (MainApp.adManager.units == null || MainApp.adManager.units.size() <= 0) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
            // The popup stays until onRequestResult for code 100 or onDestroyView dismisses it.
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            new HttpPostTask(activity).fetchAllUnits(String.valueOf(100));
        } else showUnits();
    }

    /** Shows the units with videos: 102 ads off, 101 paid, else free when it has free videos. */
    public final void showUnits() {
        ArrayList<BookInfo.UnitInfo> videoUnits = new ArrayList<>();
        for (int i = 0; i < MainApp.adManager.units.size(); i++) {
            BookInfo.UnitInfo uitem = MainApp.adManager.units.get(i);
            // _index keeps the position in the full list, since the shown list skips units without
            // videos: with units 0-3 where only 1 and 3 have videos, rows 0 and 1 keep _index 1
            // and 3.
            uitem._index = i;
            if (uitem.videocount > 0) {
                // The title is appended only when it differs from the name, so a title that
                // repeats the name shows once.
                if (!(uitem.unittitle.equals(uitem.unitname)))
                    uitem.fullName = uitem.unitname + " " + uitem.unittitle;
                else uitem.fullName = uitem.unitname;
                // adsDisabled wins over loaded; with neither set, freecount decides between 1
                // (free tag) and 0 (locked).
                if (MainApp.adsDisabled) uitem.userType = 102;
                else if (MainApp.adManager.loaded) uitem.userType = 101;
                else uitem.userType = uitem.freecount > 0 ? 1 : 0;
                videoUnits.add(uitem);
            }
        }
        // With no video units only the toast shows, and no adapter is set.
        if (videoUnits.size() <= 0) {
            Toast.makeText(getActivity(), "没有视频单元。", Toast.LENGTH_LONG).show();
            return;
        }
        unitList.setAdapter(new UnitListAdapter(this, getActivity(), videoUnits));
        unitList.setOnItemClickListener(new ItemClickRouter(18, this));
    }

    @Override
    public final void onRequestResult(int code, String nonce, JSONArray result, String message) {
        // Only the reply to the code-100 request is handled here.
        if (code == 100) {
            // A null result leaves adManager.units as it was and only closes the popup, so an
            // empty list is requested again on the next visit.
            if (result != null) {
                // The parsed list replaces any list held before.
                MainApp.adManager.units = new Gson().fromJson(result.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
                showUnits();
            }
            // The popup is dismissed whether or not a result came, and set to null so
            // onDestroyView does not dismiss it again.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Closing the popup here keeps it from outliving the fragment's views when the reply never
        // arrives.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
