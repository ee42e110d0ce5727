/*
 * Shows the current book's word units as a grid of tiles, each with a cover image, lock state,
 * names and a done/total progress bar. On view creation the unit folder is made under the app data
 * directory. If the shared MainApp.bookInfo already holds a unit list, it is filtered and bound at
 * once; otherwise a waiting popup is shown and a unit-list request with id 100 is sent, and its
 * answer in onApiResult fills the list, calls loadUnits and closes the popup. loadUnits gives each
 * unit an access level, which the adapter uses to draw locks and the click listener uses to choose
 * between the word list and a no-permission dialog.
 */
package com.nordetor.mjxqyy.columns.word;

import common.app.core.NoPermissionDialog;
import common.app.core.base.BaseFragment;
import common.app.core.base.ImageDownloadTask;
import common.app.core.base.RequestSender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordUnit extends BaseFragment {
    public UnitAdapter unitAdapter;
    public GridView gridView;
    /**
     * Folder path ending in a slash, set in onViewCreated; getView appends each unit's photo name
     * to it, so it must be set before the adapter draws any tile.
     */
    public String unitDir;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentName = "WordUnit";

        View root = inflater.inflate(R.layout.fragment_wordunit, container, false);
        return root;
    }

    /**
     * Shared by the disk path and the download path in getView. A userType of zero or less marks a
     * locked unit: the lock icon shows and a translucent gray foreground covers the tile.
     * Otherwise both are removed, which matters because a recycled tile may still carry a previous
     * unit's lock. The free label shows only for types 1 to 99, so a type 1 unit is labelled free,
     * while the 101 and 102 levels given to activated or test users are not.
     */
    public static void updateUnitCover(WordUnit that,
                                        FrameLayout flBase, Bitmap mBitmap,
                                        int userType, ImageView unitFace, ImageView lockImage,
                                        TextView freeText)
    {
        Drawable lockDrawable;
        if (userType <= 0) {
            lockImage.setVisibility(View.VISIBLE);
            lockDrawable = that.getResources().getDrawable(R.drawable.shape_transgray);
        }
        else {
            lockImage.setVisibility(View.GONE);
            lockDrawable = null;
        }

        flBase.setForeground(lockDrawable);

        // A null bitmap, as passed before a download finishes, clears any cover left on a recycled
        // tile.
        if (unitFace != null)
            unitFace.setImageBitmap(mBitmap);

        if (freeText != null) {
            if (userType > 0 && userType < 100)
                freeText.setVisibility(View.VISIBLE);
            else
                freeText.setVisibility(View.INVISIBLE);
        }
    }

    public class UnitViewHolder {
        public FrameLayout flBase;
        public ImageView unitFace;
        public ImageView lockIcon;
        public TextView titleText;
        public TextView enText;
        public TextView cnText;
        public TextView freeText;
        public TextView doneCountText;
        public ProgressBar progressBar;
        /**
         * Unit the tile currently shows; download callbacks compare it with their own unit so that
         * a late bitmap is not drawn onto a tile that was recycled for another position.
         */
        public BookInfo.UnitInfo boundUnit;
    }

    public class UnitAdapter extends BaseAdapter {
        public LayoutInflater inflater; // 加载布局

        //通过构造方法初始化
        public UnitAdapter(Context context, ArrayList<BookInfo.UnitInfo> units) {
            this.units = units;
            inflater = LayoutInflater.from(context);
        }

        /**
         * The same list object stored in MainApp.bookInfo.m_Studyingunitlist, so positions here
         * are positions in the filtered list, not in m_unitlist.
         */
        public ArrayList<BookInfo.UnitInfo> units; //定义一个数组集合类的变量

        @Override
        public int getCount() {
            //得到列表项的个数（尺寸）
            return units.size();
        }

        @Override
        public Object getItem(int position) {
            //得到列表项的方法
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            //得到某一个列表项的id
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnitViewHolder holder;
            // Views are inflated and looked up once per tile; a recycled tile reuses the holder
            // kept in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_wordunit, parent, false);
                holder = new UnitViewHolder();
                holder.flBase = convertView.findViewById(R.id.flBase);
                holder.unitFace = convertView.findViewById(R.id.ivUnitface);
                holder.lockIcon = convertView.findViewById(R.id.ivLock);
                holder.titleText = convertView.findViewById(R.id.tvTitle);
                holder.enText = convertView.findViewById(R.id.tven);
                holder.cnText = convertView.findViewById(R.id.tvcn);
                holder.freeText = convertView.findViewById(R.id.tvFree);
                holder.doneCountText = convertView.findViewById(R.id.tvDonecount);
                holder.progressBar = convertView.findViewById(R.id.pbDonecount);

                // 设置 holder到view
                convertView.setTag(holder);
            } else {
                holder = (UnitViewHolder) convertView.getTag();
            }

            // 处理holder
            final UnitViewHolder captured = holder;

            final BookInfo.UnitInfo unitInfo = units.get(position);
            holder.boundUnit = unitInfo;

            String upath = unitDir + unitInfo.photo;
            File f = new File(upath);
            // After the inversion the flag is true when the cover is missing, is not a regular
            // file, or is empty, meaning it must be downloaded; a zero-length file left on disk is
            // therefore fetched again.
            boolean isExists = f.exists() && f.isFile();
            isExists = isExists && f.length() > 0;
            isExists = !isExists;

            if (isExists) {
                // Lock state and free label are drawn now without a cover; the cover follows when
                // the download callback delivers the bitmap, if the tile still shows this unit.
                WordUnit.updateUnitCover(WordUnit.this,
                        holder.flBase, null, unitInfo.userType, holder.unitFace,
                        holder.lockIcon, holder.freeText);
                ImageDownloadTask downloadTask = new ImageDownloadTask(new ImageDownloadTask.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // Reference comparison: if the tile has since been bound to a
                            // different unit, the bitmap is dropped.
                            if (captured.boundUnit != unitInfo)
                                return;
                            WordUnit.updateUnitCover(WordUnit.this,
                                    captured.flBase, bitmap, unitInfo.userType, captured.unitFace,
                                    captured.lockIcon, captured.freeText);
                        }
                    },
                        true);
                // The task is given both the remote photourl and the local upath, and the callback
                // receives the bitmap; once a non-empty file exists at upath, later draws take the
                // decodeFile branch.
                downloadTask.executeOnExecutor(RequestSender.EXECUTOR, unitInfo.photourl, upath);
            }
            else {
                {
                    Bitmap mBitmap = BitmapFactory.decodeFile(upath);
                    WordUnit.updateUnitCover(WordUnit.this,
                            holder.flBase, mBitmap, unitInfo.userType, holder.unitFace,
                            holder.lockIcon, holder.freeText);
                }
            }

            holder.titleText.setText(unitInfo.unitname);
            // Empty English title or Chinese name falls back to the unit name.
            if (unitInfo.unittitle.length() > 0)
                holder.enText.setText(unitInfo.unittitle);
            else
                holder.enText.setText(unitInfo.unitname);

            if (unitInfo.namecn.length() > 0)
                holder.cnText.setText(unitInfo.namecn);
            else
                holder.cnText.setText(unitInfo.unitname);

            // For example, donecount 12 and wordcount 40 give the label 12/40 and a bar with max
            // 40 at progress 12, 30 percent full.
            String ptext = String.format(Locale.getDefault(), "%d/%d", unitInfo.donecount, unitInfo.wordcount);
            holder.doneCountText.setText(ptext);
            holder.progressBar.setMax(unitInfo.wordcount);
            holder.progressBar.setProgress(unitInfo.donecount);

            return convertView;
        }

    }

    @Override
    public void onApiResult(int requestid, String msg, JSONArray response, String jsonString, byte[] binary) {
        // 100 is the id passed to getUnitList in onViewCreated. A null response leaves the list as
        // it was, but the popup is still closed so the screen is not left blocked.
        if (requestid == 100) {
            if (response != null) {
                Gson gson = new Gson();
                // Replaces the shared m_unitlist with the parsed array before loadUnits filters
                // it.
                MainApp.bookInfo.m_unitlist = gson.fromJson(response.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>(){}.getType());
                loadUnits();
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    public class UnitClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //获得选中的单元
            BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
            if (unit == null)
                return;

            // Units with userType 0 or below get the no-permission dialog. Others are recorded as
            // the current unit, with their position in the filtered list, before navigating to the
            // word list.
            if (unit.userType <= 0) {
                NoPermissionDialog nopermition = new NoPermissionDialog(mainActivity);
                nopermition.show();
            }
            else {
                mainActivity.prepareNavigation();

                // 记住上次学习的单元号
                MainApp.bookInfo.m_CurrentUnit = unit;
                MainApp.bookInfo.m_StudyingUnitIndex = position;

                mainActivity.navController.navigate(R.id.id_wordlist);
            }
        }
    }

    /**
     * Builds the shown list from the shared m_unitlist, keeping only units whose is_word is above
     * zero, and publishes it as m_Studyingunitlist before binding the adapter and click listener.
     */
    public final void loadUnits() {
        if (MainApp.bookInfo.m_unitlist.size() > 0) {
            ArrayList<BookInfo.UnitInfo> units = new ArrayList<>();
            for (int i = 0; i < MainApp.bookInfo.m_unitlist.size(); i++) {
                BookInfo.UnitInfo unit = MainApp.bookInfo.m_unitlist.get(i);
                // _index is the position in the full list and is set even for units that are
                // filtered out, so it can differ from the grid position.
                unit._index = i;
                if (unit.is_word > 0) {
                    if (!unit.unittitle.equals(unit.unitname))
                        unit.fullName = unit.unitname + " " + unit.unittitle;
                    else
                        unit.fullName = unit.unitname;

                    // Test users get 102 and activated books get 101; both are unlocked and show
                    // no free label. Otherwise is_word 1 gives type 1 (open, labelled free),
                    // is_word 2 gives 0, and any higher value gives a negative type; both of those
                    // are locked.
                    if (MainApp.isTestUser)
                        unit.userType = 102;
                    else if (MainApp.bookInfo.m_actived)
                        unit.userType = 101;
                    else
                        unit.userType = 2 - unit.is_word;
                    units.add(unit);
                }
            }

            MainApp.bookInfo.m_Studyingunitlist = units;

            unitAdapter = new UnitAdapter(getActivity(), units);
            gridView.setAdapter(unitAdapter);
            gridView.setOnItemClickListener(new UnitClickListener());
        }
        else {
            // Reached when the list is empty, including after a request that returned an empty
            // array.
            Toast t = Toast.makeText(getActivity(),"没有单元信息。", Toast.LENGTH_LONG);
            t.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the waiting popup if the unit-list answer has not arrived, so it does not outlive
        // the view; onApiResult checks for null before dismissing it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainActivity.setTitles(MainApp.bookInfo.m_BookName, "单词学习");

        gridView = rootView.findViewById(R.id.gvUnitlist);

        unitDir = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/unit/";
        File f = new File(unitDir);
        if (!f.exists()) {
            // If the folder cannot be made, the method stops before the grid is bound or any
            // request is sent.
            if (!f.mkdirs()) {
                return;
            }
        }

        if (MainApp.bookInfo.m_unitlist != null && MainApp.bookInfo.m_unitlist.size() > 0) {
            loadUnits();
        }
        else {
            // The popup is focusable, so it takes input while the unit list is being fetched.
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);

            View popw = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            popupWindow.setContentView(popw);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            new RequestSender(mainActivity).getUnitList(String.valueOf(100));
        }
    }
}
