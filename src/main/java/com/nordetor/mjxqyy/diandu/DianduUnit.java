/*
 * Lists the textbook units of the current book that are marked for point-reading, and fetches them
 * first when MainApp.adManager holds none. onViewCreated takes one of two paths. It either shows a
 * waiting popup and starts a fetch whose reply arrives in onRequestResult, or it goes straight to
 * showUnits. Both paths end in showUnits, which filters the units, tags each one with a display
 * type and installs the list adapter and click router. The filtered list is also stored in
 * adManager.chapters, and the popup is dismissed when the reply arrives or when the view is
 * destroyed.
 */
package com.nordetor.mjxqyy.diandu;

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
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import adapter.ItemClickRouter;
import adapter.UnitListAdapter;
import app.core.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class DianduUnit extends com.nordetor.mjxqyy.utilitis.BaseFragment {

    // UI Components
    public ListView unitList;

    // Data Fields
    public String unitDir;

    // Shows the unit image, with a lock overlay when the unit is not available
    public static void bindUnitCell(DianduUnit unit, Bitmap bm, int disp_unit, ImageView arrow, LinearLayout lnRow) {
        // A locked cell (disp_unit zero or negative) gets the lock icon, sized by the
        // App_size_dp60 dimension, drawn over the unit bitmap before the bitmap is shown.
        int sideSize = unit.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        if (disp_unit <= 0) {
            Bitmap lock = CommonUtils.createDrawableBitmap(unit.activity, R.drawable.ic_locked, sideSize, sideSize, false);
            CommonUtils.createDrawableBitmap(unit.activity, R.drawable.ic_square, sideSize, sideSize, false);
            bm = CommonUtils.drawWatermark(bm, lock);
        }
        arrow.setImageBitmap(bm);
        TextView tvFree = lnRow.findViewById(R.id.tvFree);
        if (tvFree != null) {
            // The free label appears only for disp_unit 1 to 99. A value of 0 or below, or of 100
            // or more, hides it with INVISIBLE rather than GONE, so the row keeps its space.
            if (disp_unit > 0 && disp_unit < 100) tvFree.setVisibility(View.VISIBLE);
            else tvFree.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "DianduUnit";
        return inflater.inflate(R.layout.fragment_dianduunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "课本点读");
        unitList = rootView.findViewById(R.id.lvUnitlist);
        // The unit cache directory is built from the app files directory and the current book id.
        // If it cannot be created, the method returns before the list is set up and the screen
        // stays empty.
        unitDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/unit/");
        File file = new File(unitDir);
        if (!file.exists()) {
            if (!file.mkdirs()) return;
        }

        // With no cached units, a focusable waiting popup is centred over the whole window while
        // the units are fetched. onRequestResult acts only on code 100, the same value passed to
        // fetchAllUnits here.
        if (MainApp.adManager.units == null || MainApp.adManager.units.size() <= 0) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View myview = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            popupWindow.setContentView(myview);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            HttpPostTask api = new HttpPostTask(activity);
            api.fetchAllUnits(String.valueOf(100));
        } else showUnits();
    }

    public final void showUnits() {
        // showUnits needs units to be non-null. An empty list only raises a toast and leaves any
        // earlier adapter in place.
        if (MainApp.adManager.units.size() <= 0) {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<BookInfo.UnitInfo> tmpUnits= new ArrayList<>();
        for (int i=0; i<MainApp.adManager.units.size(); i++) {
            BookInfo.UnitInfo uitem = MainApp.adManager.units.get(i);
            // _index keeps the unit's position in the full units list, so it stays valid after the
            // filter below drops units whose is_diandu is 0 or less.
            uitem._index = i;
            if (uitem.is_diandu > 0) {
                // The title is appended only when it differs from the name. For example, name
                // "Unit 1" and title "Hello" give "Unit 1 Hello", while equal strings give just
                // the name.
                if (!(uitem.unittitle.equals(uitem.unitname)))
                    uitem.fullName = uitem.unitname + " " + uitem.unittitle;
                else uitem.fullName = uitem.unitname;
                // userType is 102 when ads are disabled, else 101 once adManager has loaded, else
                // 2 minus is_diandu. So is_diandu 1 gives 1 and is_diandu 2 gives 0.
                if (MainApp.adsDisabled) uitem.userType = 102;
                else if (MainApp.adManager.loaded) uitem.userType = 101;
                else uitem.userType = 2 - uitem.is_diandu;
                tmpUnits.add(uitem);
            }
        }

        // The filtered list is shared through adManager.chapters.
        MainApp.adManager.chapters = tmpUnits;
        UnitListAdapter adapter = new UnitListAdapter(this, getActivity(), tmpUnits);
        unitList.setAdapter(adapter);

        ItemClickRouter clickListener = new ItemClickRouter(4, this);
        unitList.setOnItemClickListener(clickListener);
    }

    @Override
    public final void onRequestResult(int code, String why, JSONArray result, String res) {
        // A non-null result replaces adManager.units wholesale through Gson and redraws the list.
        // The popup is dismissed for any code-100 reply, even one with no result, while other
        // codes leave it up until onDestroyView.
        if (code == 100) {
            if (result != null) {
                Gson gson = new Gson();
                ArrayList<BookInfo.UnitInfo> ue = gson.fromJson(result.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
                MainApp.adManager.units = ue;
                showUnits();
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from outliving the fragment's view when the reply never
        // comes or comes with another code.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

}
