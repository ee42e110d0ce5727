/*
 * Lists the units of the current book and opens the word page for the unit the user picks. When
 * the view is created, a unit list that is already loaded is shown at once; otherwise a request
 * with id 120 is sent, and onDataReceived builds SmallUnitData entries from the returned rows.
 * Each entry's access level comes from the VIP flag, the book's activation flag or the row's own
 * flag. UnitAdapter draws a lock on each unit whose userType is 0 or less. UnitClickListener
 * either shows the permission dialog or stores the unit's id and name in DataSave and then
 * navigates to the word page, which reads them.
 */
package com.nordetor.mjxqyy.columns.pindu;

import core.app.base.NoPermissionDialog;
import core.app.base.ui.BaseFragment;
import core.app.base.ui.RequestSender;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.SmallUnitData;

import java.util.ArrayList;

import org.json.JSONArray;

public class PDHome extends BaseFragment {
    /**
     * Kept across view recreation, so the same fragment instance reuses it without a new request;
     * it stays null until the first response arrives.
     */
    public ArrayList<SmallUnitData> units;
    public ListView unitListView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageTag = "PDHome";
        return inflater.inflate(R.layout.fragment_pinduhome, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainActivity.setHeader(MainApp.bookInfo.m_BookName, "");
        unitListView = rootView.findViewById(R.id.lvPindu);
        // A missing or empty list triggers a fresh request; the id 120 is the one onDataReceived
        // checks for.
        if (units == null || units.size() <= 0) {
            new RequestSender(mainActivity).requestBookData(String.valueOf(120), "511");
        } else {
            if (units != null && units.size() > 0) {
                UnitAdapter unitAdapter = new UnitAdapter(getActivity(), units);
                unitListView.setAdapter(unitAdapter);
                unitListView.setOnItemClickListener(new UnitClickListener());
            } else {
                Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDataReceived(int requestId, String result, JSONArray array, String filename, byte[] file) {
        // Responses with other ids, and a null array, are ignored and leave the list as it was.
        if (requestId == 120) {
            if (array != null) {
                units = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray unit = array.optJSONArray(i);
                    // Each row is a positional array: id, name, mobile photo, photo URL and the
                    // word flag at index 4; missing values fall back to 0 or "".
                    int id = unit.optInt(0, 0);
                    String name = unit.optString(1, "");
                    String mobiPhoto = unit.optString(2, "");
                    String photourl = unit.optString(3, "");
                    int isword = unit.optInt(4, 0);
                    SmallUnitData u = new SmallUnitData();
                    u._id = id;
                    u.unitname = name;
                    u.photo = mobiPhoto;
                    u.photourl = photourl;
                    u.is_word = isword;

                    // A userType of 0 or less marks a locked unit
                    if (MainApp.isVip) {
                        u.userType = 102;
                    } else {
                        if (MainApp.bookInfo.m_actived) {
                            u.userType = 101;
                        } else {
                            // With neither VIP nor activation, the row flag decides: isword 0
                            // gives userType 2 and 1 gives 1 (both open), while 2 gives 0 and 3
                            // gives -1 (both locked).
                            u.userType = 2 - isword;
                        }
                    }

                    // index records the unit's position as the list is built, before the last
                    // entry is removed below.
                    u.index = units.size();
                    units.add(u);
                }
                // At least two rows are needed, and the last row is dropped, so five rows show
                // four units; a single row shows the toast instead and leaves the list view
                // without an adapter.
                if (units.size() > 1) {
                    units.remove(units.size() - 1);
                    UnitAdapter unitAdapter = new UnitAdapter(getActivity(), units);
                    unitListView.setAdapter(unitAdapter);
                    unitListView.setOnItemClickListener(new UnitClickListener());
                } else {
                    Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Binds the unit list to item_simpleunit rows; the constructor keeps the caller's list
     * reference rather than a copy.
     */
    public static class UnitAdapter extends BaseAdapter {
        public ArrayList<SmallUnitData> units;
        public LayoutInflater mInflater;

        public UnitAdapter(Context context, ArrayList<SmallUnitData> units) {
            this.units = units;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public Object getItem(int position) {
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, not the unit's _id.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            UnitViewHolder holder;
            // A recycled row already carries its holder in its tag, so findViewById only runs when
            // a new row is inflated.
            if (view == null) {
                // 通过LayoutInflater实例化布局
                holder = new UnitViewHolder();
                view = mInflater.inflate(R.layout.item_simpleunit, viewGroup, false);
                holder.nameView = (TextView) view.findViewById(R.id.tvUnitName);
                holder.lockView = (LinearLayout) view.findViewById(R.id.llLock);
                view.setTag(holder);
            } else {
                holder = (UnitViewHolder) view.getTag();
            }

            SmallUnitData unit = units.get(i);
            holder.nameView.setText(unit.unitname);
            // The lock is set on every bind, both ways, because a recycled row may still show the
            // previous unit's state.
            if (unit.userType <= 0)
                holder.lockView.setVisibility(View.VISIBLE);
            else
                holder.lockView.setVisibility(View.GONE);

            return view;
        }

        public static class UnitViewHolder {
            public TextView nameView;
            public LinearLayout lockView;
        }
    }


    public class UnitClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SmallUnitData unit = (SmallUnitData) parent.getItemAtPosition(position);
            if (unit == null)
                return;

            // Locked units stop here with the permission dialog; they never change DataSave and
            // never navigate.
            if (unit.userType <= 0) {
                NoPermissionDialog permissionDialog = new NoPermissionDialog(mainActivity);
                permissionDialog.showDialog();
                return;
            }

            mainActivity.prepareNavigation();

            // These static fields carry the choice to the word page, whose onViewCreated reads
            // them for its header and its unit request, so they must be set before navigate.
            DataSave.pd_unit_id = unit._id;
            DataSave.pd_unit_name = unit.unitname;

            NavController controller = mainActivity.navController;
            controller.navigate(R.id.id_pindumain);
        }

    }

}
