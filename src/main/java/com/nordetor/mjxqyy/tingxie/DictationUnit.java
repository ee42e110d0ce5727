/*
 * Lists the units of the current book for dictation, keeping the unit list cached in
 * MainApp.adManager. On view creation it shows the cached units at once, or else shows a waiting
 * popup and starts a fetch. The fetch result comes back through onRequestResult with request id
 * 100, fills the cache and closes the popup. loadUnits keeps only units whose is_word is above
 * zero, works out each unit's display name and access level, and hands them to UnitAdapter.
 * Tapping a unit shows a separate dialog for locked units, or opens the dictation type dialog
 * otherwise.
 */
package com.nordetor.mjxqyy.tingxie;

import app.ads.BeforeMainDialog;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import adapter.ItemClickRouter;
import app.tasks.ItemSelectListener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class DictationUnit extends BaseFragment {
    public ListView unitListView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "DictationUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public void onRequestResult(int reqid, String respdata, JSONArray jarr, String respfmt) {
        // Only replies tagged 100, the id passed to fetchAllUnits below, are handled here. Gson
        // parses the JSON array into the shared unit list before the list view is rebuilt.
        if (reqid == 100) {
            if (jarr != null) {
                Gson gson = new Gson();
                MainApp.adManager.units = gson.fromJson(jarr.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
                loadUnits();
            }

            // The waiting popup is closed even when no array came back, so a failed fetch does not
            // leave it on screen. The field is cleared so onDestroyView does not dismiss it a
            // second time.
            PopupWindow popup = this.popupWindow;
            if (popup != null) {
                popup.dismiss();
                this.popupWindow = null;
            }
        }
    }

    /**
     * Rebuilds the visible list from the shared units. When that list is empty it only shows a
     * toast and leaves the list view as it was.
     */
    public final void loadUnits() {
        if (MainApp.adManager.units.size() > 0) {
            ArrayList<BookInfo.UnitInfo> llistTmp = new ArrayList<>();
            for (int i = 0; i < MainApp.adManager.units.size(); i++) {
                BookInfo.UnitInfo ui = MainApp.adManager.units.get(i);
                // _index keeps the unit's position in the full list, which can differ from its row
                // position once units are filtered out.
                ui._index = i;
                if (ui.is_word > 0) {
                    // The name and title are joined only when they differ. For example, Unit 1
                    // with Hello gives Unit 1 Hello, while equal values give just the name.
                    ui.fullName = !ui.unittitle.equals(ui.unitname) ? ui.unitname + " " + ui.unittitle : ui.unitname;
                    // userType decides access: 102 when ads are disabled, 101 when the ad manager
                    // has loaded, else 2 minus is_word. So is_word 1 gives 1 (shown with the free
                    // label) and is_word 2 gives 0 (locked).
                    ui.userType = MainApp.adsDisabled ? 102 : (MainApp.adManager.loaded ? 101 : 2 - ui.is_word );
                    llistTmp.add(ui);
                }
            }

            // The filtered list is also stored as chapters in the shared manager, replacing any
            // earlier one.
            MainApp.adManager.chapters = llistTmp;
            UnitAdapter ua = new UnitAdapter(getActivity(), llistTmp);
            unitListView.setAdapter(ua);

            unitListView.setOnItemClickListener(new UnitClickListener());
        } else {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closing the popup here keeps it from outliving the fragment's view when the fetch has
        // not answered yet.
        PopupWindow popup = this.popupWindow;
        if (popup != null) {
            popup.dismiss();
            this.popupWindow = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "听写助手");

        unitListView = (ListView) rootView.findViewById(R.id.lvUnitlist);

        // The cached list can be null before any fetch, so both null and empty lead to a network
        // request.
        ArrayList<BookInfo.UnitInfo> llist = MainApp.adManager.units;
        if (llist != null && llist.size() > 0) {
            loadUnits();
        } else {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View popView_tip = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            popupWindow.setContentView(popView_tip);
            // The popup is anchored centred on the activity's decor view, so it sits over the
            // whole screen while the request runs.
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            new HttpPostTask(activity).fetchAllUnits(String.valueOf(100));
        }
    }

    public class UnitClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The item comes from the adapter, so i is the row in the filtered list, not the
            // unit's _index.
            BookInfo.UnitInfo ui = (BookInfo.UnitInfo) adapterView.getItemAtPosition(i);
            if (ui == null) return;

            // A userType of zero or below is the locked case, the same one that draws the lock
            // icon in getView.
            if (ui.userType <= 0) {
                new BeforeMainDialog(activity).show();
            } else {
                activity.playClick();
                DictationTypeDialog unitDialog = new DictationTypeDialog(activity, new ItemSelectListener(new ItemClickRouter(9, DictationUnit.this), ui, i));

                if (unitDialog.dialog != null && unitDialog.dialog.getWindow() != null) {
                    unitDialog.dialog.getWindow().setContentView(unitDialog.rootView);
                    // The dialog is 88 percent of the screen width, truncated to an int, so 1080
                    // pixels gives 950. Its height wraps its content.
                    unitDialog.dialog.getWindow().setLayout((int)(MainApp.screenWidth * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
                    unitDialog.dialog.show();
                }
            }
        }
    }

    public class UnitAdapter extends BaseAdapter {
        public ArrayList<BookInfo.UnitInfo> units;
        public LayoutInflater inflater;

        public UnitAdapter(Context context, ArrayList<BookInfo.UnitInfo> units){
            this.units =units;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public Object getItem(int i) {
            return units.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            UnitAdapter.ViewHolder holder;

            // Rows are recycled. A new row is inflated once and its child views are cached in a
            // ViewHolder tag, while a reused row reads that holder back.
            if(view == null){
                view = inflater.inflate(R.layout.item_exerunit, viewGroup, false);//绑定布局文件

                holder = new UnitAdapter.ViewHolder();
                holder.frameLayout = view.findViewById(R.id.flUnit);
                holder.nameText = view.findViewById(R.id.tvUnitName);//绑定视图 name
                holder.indexText = view.findViewById(R.id.tvUnitIndex);//绑定视图index
                holder.titleText = view.findViewById(R.id.tvUnitTitle);
                holder.cnText = view.findViewById(R.id.tvUnitCn);
                holder.freeText = view.findViewById(R.id.tvFree);

                holder.doneLayout = view.findViewById(R.id.llDone);

                view.setTag(holder);
            }else{
                holder = (UnitAdapter.ViewHolder)view.getTag();
            }

            // Each visible state is reset on every bind, so a recycled row never keeps the done
            // area, lock icon or free label from its previous unit.
            holder.doneLayout.setVisibility(View.GONE);

            BookInfo.UnitInfo ui = units.get(i);

            // A trailing dash-and-number suffix is split off as the index. For Unit - 3 the match
            // is the spaced dash and 3; removing the dash leaves the spaced 3 as the index, and
            // the name becomes Unit.
            Pattern pattern = Pattern.compile("\\s*-\\s*\\d+$");
            Matcher matcher = pattern.matcher(ui.unitname);

            String unitname;
            String unitindex = "";

            if (matcher.find()) {
                unitindex = matcher.group().replaceAll("-", "");
                unitname = matcher.replaceAll("").trim();
            } else {
                // 提取单元索引
                pattern = Pattern.compile("\\s*\\d+$");
                matcher = pattern.matcher(ui.unitname);

                // Without a dash, a bare trailing number is split the same way, so Unit3 gives
                // index 3 and name Unit. A name with no trailing digits is shown whole with an
                // empty index.
                if (!matcher.find()) {
                    unitname = ui.unitname;
                }
                else {
                    unitindex = matcher.group();
                    unitname = matcher.replaceAll("").trim();
                }
            }

            // An empty title falls back to the full unit name, so the title view shows the name
            // instead of being blank.
            String unittitle = TextUtils.isEmpty(ui.unittitle) ? ui.unitname : ui.unittitle;

            holder.nameText.setText(unitname);//设置值
            holder.indexText.setText(unitindex);//设置值
            holder.titleText.setText(unittitle);//设置值
            holder.cnText.setText(ui.namecn);//设置值

            holder.frameLayout.setForeground(ui.userType <= 0 ? getResources().getDrawable(R.drawable.ic_locked3)
                                : null);

            // Only a userType from 1 to 99 shows the free label. INVISIBLE keeps the label's space
            // in the row layout.
            if (ui.userType > 0 && ui.userType < 100) {
                holder.freeText.setVisibility(View.VISIBLE);
            }
            else {
                holder.freeText.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        public class ViewHolder {
            public FrameLayout frameLayout;
            public TextView nameText;
            public TextView indexText;
            public TextView titleText;
            public TextView cnText;
            public LinearLayout doneLayout;
            public TextView freeText;
        }
    }
}
