/*
 * Shows the units of the current book as a checkable list, together with four word-level
 * checkboxes and a running count of the words that the chosen units and levels cover. If the book
 * has no unit list yet, it shows a waiting popup and sends request 100, and onResponse parses the
 * returned JSON array with Gson before building the list. The checked state lives in each shared
 * UnitInfo's ischecked field, which the adapter, the row click listener, the all-units box and the
 * count routine all read and write. The start button collects the checked units into the book's
 * studying list and writes the level codes and unit ids into DataSave as parenthesised comma
 * lists. It then navigates to the main study screen. The views must be bound in onViewCreated
 * before setupUnitList or any listener runs.
 */
package com.nordetor.mjxqyy.columns.abdc;

import app.base.common.NoPermissionDialog;
import app.base.common.core.BaseFragment;
import app.base.common.core.RequestSender;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.utilitis.ColumnView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class AbdcUnit extends BaseFragment {
    //总componment
    public ListView unitList;

    //内部变量
    public UnitAdapter adapter;

    public CheckBox allUnitCheck;
    /**
     * Set to true only while a row click unticks the all-units box in code, so that the box's
     * listener returns early instead of clearing every unit the user picked.
     */
    private boolean ignoreAllUnitCheck = false;
    public TextView selectWordText;
    public CheckBox level1Check;
    public CheckBox level2Check;
    public CheckBox level3Check;
    public CheckBox level4Check;

    /**
     * Sums, over the checked units, the words in each ticked level, writes the total into
     * selectWordText and returns it; with no adapter the loop is skipped and the count is 0.
     * Example: wordcount 50, level1word 10, level2word 5, level3word 3, with level1 and level4
     * ticked, gives (50-10-5-3)+3 = 35.
     */
    public static int updateSelectedWordCount(AbdcUnit unit){
        int selectedWords=0;
        for(int i=0;unit.adapter != null && i<unit.adapter.getCount();i++) {
            BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) unit.adapter.getItem(i);
            if(unitInfo == null || !unitInfo.ischecked)
                continue;
            //统计单词
            if(unit.level1Check.isChecked())
                selectedWords += unitInfo.wordcount-unitInfo.level1word-unitInfo.level2word-unitInfo.level3word;
            if(unit.level2Check.isChecked())
                selectedWords += unitInfo.level1word;
            if(unit.level3Check.isChecked())
                selectedWords += unitInfo.level2word;
            if(unit.level4Check.isChecked())
                selectedWords += unitInfo.level3word;
        }
        unit.selectWordText.setText(String.format(Locale.getDefault(), "您已经选择了%d个单词。",selectedWords));
        return selectedWords;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentName = "AbdcUnit";
        return inflater.inflate(R.layout.fragment_abdcunit, container, false);
    }

    @Override
    public void onResponse(int requestCode, String error, JSONArray json, String response, byte[] extra)
    {
        // Only request code 100 is handled, the code sent from onViewCreated; a null json leaves
        // the list unbuilt, but the waiting popup is still dismissed.
        if (requestCode == 100){
            if(json != null) {
                Gson gson = new Gson();
                MainApp.currentBook.m_unitlist = gson.fromJson(json.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
                }.getType());
                setupUnitList();
            }
            if(waitingPopup!=null) {
                waitingPopup.dismiss();
                waitingPopup = null;
            }
        }
    }

    /**
     * Keeps only units with is_word > 0, but _index records the position in the full unit list, so
     * skipped units leave gaps. userType is 102 with full access, 101 for an activated book,
     * otherwise 2 - is_word: is_word 1 gives 1 (unlocked), 2 gives 0 (locked, since <= 0 means
     * locked).
     */
    public final void setupUnitList(){// setup unitlist
        if(MainApp.currentBook.m_unitlist.size() > 0) {
            ArrayList<BookInfo.UnitInfo> units = new ArrayList<>();
            for(int i=0;i< MainApp.currentBook.m_unitlist.size();i++){
                BookInfo.UnitInfo singleunit = MainApp.currentBook.m_unitlist.get(i);
                singleunit._index = i;
                if(singleunit.is_word > 0){
                    // fullName joins name and title only when they differ, so a title equal to the
                    // name is not shown twice.
                    if(!singleunit.unittitle.equals(singleunit.unitname))
                        singleunit.fullName = singleunit.unitname+" "+singleunit.unittitle;
                    else
                        singleunit.fullName = singleunit.unitname;
                    //userType <= 0 的单元是锁定的
                    if(MainApp.fullAccess)
                        singleunit.userType = 102;
                    else if(MainApp.currentBook.m_actived)
                        singleunit.userType = 101;
                    else
                        singleunit.userType = 2 - singleunit.is_word;
                    // The UnitInfo objects are shared through MainApp.currentBook, so this reset
                    // keeps earlier selections from reappearing when the list is rebuilt.
                    singleunit.ischecked = false;
                    units.add(singleunit);
                }
            }
            //设置List
            adapter = new UnitAdapter(getActivity(), units);
            unitList.setAdapter(adapter);
            unitList.setOnItemClickListener(new UnitClickListener());
        } else {
            // Reached when the unit list is empty, including an empty array returned by request
            // 100.
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here as well, so a popup still waiting for request 100 does not stay on screen
        // after the view is gone.
        if(waitingPopup!=null) {
            waitingPopup.dismiss();
            waitingPopup = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置标题
        BaseFragment.setTitle(MainApp.currentBook.m_BookName,"爱背单词");
        //init variables
        unitList = rootView.findViewById(R.id.lvUnitlist);
        allUnitCheck = rootView.findViewById(R.id.cbAllunit);
        selectWordText = rootView.findViewById(R.id.tvSelectword);
        level1Check = rootView.findViewById(R.id.cbLevel1);
        level2Check = rootView.findViewById(R.id.cbLevel2);
        level3Check = rootView.findViewById(R.id.cbLevel3);
        level4Check = rootView.findViewById(R.id.cbLevel4);
        Button startBut = rootView.findViewById(R.id.btStart);

        //update Listview
        if(MainApp.currentBook.m_unitlist != null && MainApp.currentBook.m_unitlist.size()>0) {
            setupUnitList();
        }else {
            waitingPopup = new PopupWindow();
            waitingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            waitingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable, the popup takes input while the unit list loads.
            waitingPopup.setFocusable(true);
            View waitItem = View.inflate(getActivity(), R.layout.popwindow_waiting,null);
            waitingPopup.setContentView(waitItem);
            waitingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0,0);
            // The code is sent as the string "100" and comes back as requestCode 100 in
            // onResponse.
            new RequestSender(mainActivity).send(String.valueOf(100));
        }

        //listen check event
        LevelCheckListener levelCheck = new LevelCheckListener();
        level1Check.setOnCheckedChangeListener(levelCheck);
        level2Check.setOnCheckedChangeListener(levelCheck);
        level3Check.setOnCheckedChangeListener(levelCheck);
        level4Check.setOnCheckedChangeListener(levelCheck);

        //选择所有单元事件
        allUnitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns when the list isn't built yet, or when the change comes from a row click
                // through ignoreAllUnitCheck.
                if(adapter == null || ignoreAllUnitCheck)
                    return;
                int updated_selectedwords = 0;
                for(int i=0;i<adapter.getCount();i++) {
                    BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) adapter.getItem(i);
                    if(unitInfo == null)
                        continue;
                    // Every unit is cleared first and set again only when the box is ticked and
                    // the unit is unlocked, so locked units are never selected and unticking
                    // clears all units.
                    unitInfo.ischecked = false;
                    if(isChecked && unitInfo.userType > 0)
                        unitInfo.ischecked = true;
                    // The same per-level sum as updateSelectedWordCount, computed inline while the
                    // flags are updated.
                    if(unitInfo.ischecked) {
                        if(level1Check.isChecked())
                            updated_selectedwords += unitInfo.wordcount-unitInfo.level1word-unitInfo.level2word-unitInfo.level3word;
                        if(level2Check.isChecked())
                            updated_selectedwords += unitInfo.level1word;
                        if(level3Check.isChecked())
                            updated_selectedwords += unitInfo.level2word;
                        if(level4Check.isChecked())
                            updated_selectedwords += unitInfo.level3word;
                    }
                }
                // Redraws the rows so their check icons follow the new ischecked values.
                adapter.notifyDataSetChanged();
                selectWordText.setText(String.format(Locale.getDefault(), "您已经选择了%d个单词。",updated_selectedwords));
            }
        });
        startBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The studying list is replaced on every press, even when the checks below then
                // stop the start.
                MainApp.currentBook.m_Studyingunitlist = new ArrayList<BookInfo.UnitInfo>();
                StringBuilder selectedunits = new StringBuilder();
                for(int i=0;adapter != null && i<adapter.getCount();i++) {
                    BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) adapter.getItem(i);
                    if(unitInfo.ischecked){
                        // Each id is followed by a comma; the trailing one is removed before the
                        // ids are stored.
                        selectedunits.append(unitInfo._id).append(",");
                        MainApp.currentBook.m_Studyingunitlist.add(unitInfo);
                    }
                }
                // An empty builder means no unit was checked.
                if(selectedunits.toString().equals("")){
                    Toast.makeText(mainActivity, "没有选择单元。", Toast.LENGTH_LONG).show();
                    return;
                }
                // Recomputing also refreshes the count text before it is checked.
                int selectedwordnum = updateSelectedWordCount(AbdcUnit.this); //实时更新选择的unit内单词个数。
                if(selectedwordnum <= 0){
                    Toast toast = null;
                    // Three cases: no level ticked; levels 1–3 ticked without level 4; otherwise a
                    // message listing the ticked level names joined by "/".
                    if(!level1Check.isChecked() && !level2Check.isChecked() && !level3Check.isChecked() && !level4Check.isChecked()) {
                        toast = Toast.makeText(mainActivity, "您没有勾选要背的单词类别。", Toast.LENGTH_LONG);
                    } else if (level1Check.isChecked() && level2Check.isChecked() && level3Check.isChecked() && !level4Check.isChecked()){
                        toast = Toast.makeText(mainActivity, "所有单词您都已经很熟悉，不需要再背了！", Toast.LENGTH_LONG);
                    } else {
                        String nxstr = "";
                        if(level1Check.isChecked()) {
                            nxstr="您所选的单元里已经没有没背过/";
                        }else {
                            nxstr="您所选的单元里已经没有";
                        }
                        if(level2Check.isChecked()){
                            nxstr += "有印象/";
                        }
                        if(level3Check.isChecked()){
                            nxstr += "会读写/";
                        }
                        if(level4Check.isChecked()){
                            nxstr += "很熟悉/";
                        }
                        // Reached only with at least one level ticked, so the text always ends in
                        // "/"; e.g. levels 2 and 4 give "…有印象/很熟悉/", trimmed to "…有印象/很熟悉".
                        nxstr = nxstr.substring(0, nxstr.length()-1);
                        nxstr += "的单词了！";
                        toast = Toast.makeText(mainActivity, nxstr, Toast.LENGTH_LONG);
                    }
                    toast.show();
                    return;
                }
                // Maps the boxes to codes 0, 1, 3 and 5; e.g. levels 1 and 3 build "(0,3," and are
                // stored as "(0,3)". A positive count means at least one box is ticked, so the
                // final comma always exists to cut.
                String selectedLevels;
                if(level1Check.isChecked()) {
                    selectedLevels = "(0,";
                }else {
                    selectedLevels = "(";
                }
                if(level2Check.isChecked()){
                    selectedLevels += "1,";
                }
                if(level3Check.isChecked()){
                    selectedLevels += "3,";
                }
                if(level4Check.isChecked()){
                    selectedLevels += "5,";
                }
                DataSave.Abdc_select_levels = selectedLevels.substring(0, selectedLevels.length()-1)+")";
                // Ids 12 and 15 build "12,15," and are stored as "(12,15)".
                selectedunits.deleteCharAt(selectedunits.length()-1);
                DataSave.Abdc_select_unitid = "(" + selectedunits.toString()+")";
                // Navigation comes last, after both DataSave fields are written.
                mainActivity.navController.navigate(R.id.id_abdcmain);
            }
        });
    }

    //选择级别事件
    public class LevelCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores which box changed and recounts from all four.
            updateSelectedWordCount(AbdcUnit.this);
        }
    }

    //选择单元事件
    public class UnitClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
            if(unitInfo==null)
                return;
            // A locked unit only shows the no-permission dialog and keeps its state.
            if(unitInfo.userType<=0) {
                new NoPermissionDialog(mainActivity).show(); //提示信息
            } else {
                //点击了某个unit
                mainActivity.updateUi();
                // The icon of the clicked row is changed directly instead of refreshing the whole
                // list.
                ImageView selectUnitImg= view.findViewById(R.id.ivSelectunit);
                unitInfo.ischecked = !unitInfo.ischecked;
                if(unitInfo.ischecked)
                    selectUnitImg.setImageResource(R.drawable.ic_check_box);
                else
                    selectUnitImg.setImageResource(R.drawable.ic_check_box_u);
                // Unticking the all-units box while the guard is set stops its listener from
                // clearing the other units.
                ignoreAllUnitCheck = true;
                allUnitCheck.setChecked(false);
                ignoreAllUnitCheck = false;
                updateSelectedWordCount(AbdcUnit.this);
            }
        }
    }

    //Unit列表处理
    public class UnitAdapter extends BaseAdapter {
        public ArrayList<BookInfo.UnitInfo> units;
        public LayoutInflater inflater;
        public UnitAdapter(Context context, ArrayList<BookInfo.UnitInfo> units) {
            this.units = units;
            inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
            // reuse the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_abdcunit, parent, false);
                holder = new ViewHolder();
                holder.unitFrame = convertView.findViewById(R.id.flUnit);
                holder.nameText = convertView.findViewById(R.id.tvUnitName);
                holder.indexText = convertView.findViewById(R.id.tvUnitIndex);
                holder.titleText = convertView.findViewById(R.id.tvUnitTitle);
                holder.cnText = convertView.findViewById(R.id.tvUnitCn);
                holder.freeText = convertView.findViewById(R.id.tvFree);
                holder.checkIcon = convertView.findViewById(R.id.ivSelectunit);
                holder.wordInfoView = convertView.findViewById(R.id.cvWordinfo);
                holder.wordInfoText = convertView.findViewById(R.id.tvWordinfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BookInfo.UnitInfo unitInfo = units.get(position);
            // Splits a trailing number off unitname. "Unit - 3" matches " - 3", giving index "  3"
            // (dashes removed, spaces kept) and name "Unit"; "Lesson12" fails this pattern, and
            // the next one gives index "12" and name "Lesson"; a name without trailing digits
            // keeps an empty index.
            Matcher m1 = Pattern.compile("\\s*-\\s*\\d+$").matcher(unitInfo.unitname);
            String unitIndexFromName = "";
            String unitNameFromName = "";
            String unitCommentFromName;
            if (m1.find()) { //检查“名称 - 1”这种情况
                unitIndexFromName = m1.group().replaceAll("-", "");
                unitNameFromName = m1.replaceAll("").trim();
            } else {
                m1 = Pattern.compile("\\s*\\d+$").matcher(unitInfo.unitname);
                if (m1.find()) { // 以数字结尾的单元名
                    unitIndexFromName = m1.group();
                    unitNameFromName = m1.replaceAll("").trim();
                } else {
                    unitNameFromName = unitInfo.unitname;
                }
            }
            // TextUtils.isEmpty covers both null and "", and either way the title falls back to
            // unitname.
            if (TextUtils.isEmpty(unitInfo.unittitle)) {
                unitCommentFromName = unitInfo.unitname;
            } else {
                unitCommentFromName = unitInfo.unittitle;
            }
            holder.nameText.setText(unitNameFromName);
            holder.indexText.setText(unitIndexFromName);
            holder.titleText.setText(unitCommentFromName);
            holder.cnText.setText(unitInfo.namecn);

            // Rows are recycled, so both branches set the foreground and the check icon's
            // visibility to undo the previous unit's state.
            if (unitInfo.userType <= 0) {  //没有解锁的项要添加锁图标到指定的位置,并隐藏是否选中图标.
                holder.unitFrame.setForeground(getResources().getDrawable(R.drawable.ic_locked3));
                holder.checkIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.unitFrame.setForeground(null);
                if (unitInfo.ischecked)
                    holder.checkIcon.setImageResource(R.drawable.ic_check_box);
                else
                    holder.checkIcon.setImageResource(R.drawable.ic_check_box_u);
                holder.checkIcon.setVisibility(View.VISIBLE);
            }
            // freeText shows only for userType 1–99, which here comes from 2 - is_word; the 101
            // and 102 values stay hidden.
            if (unitInfo.userType > 0 && unitInfo.userType < 100) {
                holder.freeText.setVisibility(View.VISIBLE);
            } else {
                holder.freeText.setVisibility(View.INVISIBLE);
            }

            //更新单词状态
            String str = String.format(Locale.getDefault(), "%d/%d",unitInfo.level3word, unitInfo.wordcount);
            holder.wordInfoText.setText(str);
            // A wordcount of 0 gives all ratios 0, so ratio0 is 1 and the base segment fills the
            // bar.
            float level1 =  unitInfo.wordcount>0?(unitInfo.level1word*1.0f/unitInfo.wordcount) : 0;
            float level2 =  unitInfo.wordcount>0?(unitInfo.level2word*1.0f/unitInfo.wordcount) : 0;
            float level3 =  unitInfo.wordcount>0?(unitInfo.level3word*1.0f/unitInfo.wordcount) : 0;
            ColumnView cv = holder.wordInfoView;
            cv.ratio1 = level1;
            cv.ratio2 = level2;
            cv.ratio3 = level3;
            // Segments sit end to end: remainder, level1, level2, then level3 up to barWidth.
            // Example: 50 words at 10/5/3 gives ratios 0.2/0.1/0.06 and ratio0 0.64; with barWidth
            // 100 the bar splits at 64, 84 and 94.
            float ratio0 =  1- level1- level2 -level3;
            cv.baseRect.set(0, 0, cv.barWidth*ratio0, cv.barHeight);
            cv.rect1.set(cv.barWidth*ratio0, 0, cv.barWidth*(ratio0+cv.ratio1), cv.barHeight);
            cv.rect2.set(cv.barWidth*(ratio0+cv.ratio1), 0, cv.barWidth*(ratio0+cv.ratio1+cv.ratio2), cv.barHeight);
            cv.rect3.set(cv.barWidth*(ratio0+cv.ratio1+cv.ratio2), 0, cv.barWidth, cv.barHeight);
            // The rects change in place, so invalidate is needed for the ColumnView to redraw.
            cv.invalidate();
            return convertView;
        }

        /**
         * Holds the row's views so that getView looks them up once per inflated row.
         */
        public class ViewHolder {
            public FrameLayout unitFrame;
            public TextView indexText, nameText, titleText, cnText, wordInfoText, freeText;
            public ImageView checkIcon;
            public ColumnView wordInfoView;
        }
    }


}
