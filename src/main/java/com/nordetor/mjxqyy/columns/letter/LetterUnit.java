/*
 * Lists the units of the current book in a grid and opens a unit's word list when the unit may be
 * used. onViewCreated creates the per-book unit image folder and requests the units under task id
 * 120. onTaskResult keeps only rows with a positive word flag and gives each a userType that
 * decides locking. UnitGridAdapter shows each cover image from disk or downloads it.
 * UnitClickListener either shows the no-permission dialog or stores the chosen unit in DataSave
 * and navigates to the letter words screen.
 */
package com.nordetor.mjxqyy.columns.letter;

import app.core.base.NoPermissionDialog;
import app.core.base.common.BaseFragment;
import app.core.base.common.ImageDownloadTask;
import app.core.base.common.RequestSender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.SmallUnitData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class LetterUnit extends BaseFragment {
    public GridView unitGrid;
    /**
     * Per-book folder for unit cover images. It ends in a slash so file names can be appended
     * directly.
     */
    public String imageDir;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.tag = "LetterUnit";
        View root = inflater.inflate(R.layout.fragment_letterunit, container, false);
        return root;
    }

    @Override
    public void onTaskResult(int taskid, String registkey, JSONArray jsonArray, String callType, byte[] boughtdata) {
        // Handles only the reply to the request sent with id 120 in onViewCreated. A null reply
        // leaves the grid unchanged.
        if(taskid == 120){
            if(jsonArray != null) {
                ArrayList<SmallUnitData> units = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    SmallUnitData fe = new SmallUnitData();
                    // Row layout: 0 unit id, 1 name, 2 photo file name, 3 photo url, 4 word flag.
                    // Missing slots become 0 or an empty string.
                    JSONArray jArray = jsonArray.optJSONArray(i);
                    int unitid = jArray.optInt(0,0);
                    String unitname = jArray.optString(1,"");
                    String photo = jArray.optString(2,"");
                    String photourl = jArray.optString(3,"");
                    int isword = jArray.optInt(4,0);
                    // Rows whose flag is 0 or negative are dropped, so they never appear in the
                    // grid.
                    if (isword > 0){
                        fe._id = unitid;
                        fe.unitname = unitname;
                        fe.photo = photo;
                        fe.photourl = photourl;
                        fe.is_word = isword;
                        // A userType above 0 means usable. The global unlock gives 102 and an
                        // active book 101; otherwise it is 2 minus the flag, so flag 1 gives 1
                        // (open) and flag 2 gives 0 (locked).
                        int userType = 0;
                        if(MainApp.allUnlocked){
                            userType = 102;
                        }else if(MainApp.currentBook.m_actived){
                            userType = 101;
                        }else{
                            userType = 2 - isword;
                        }
                        fe.userType = userType;
                        // Taken before the add, so index equals the position in units.
                        fe.index = units.size();
                        units.add(fe);
                    }
                }
                if(units.size() > 0) {
                    UnitGridAdapter adapter = new UnitGridAdapter(getActivity(), units);
                    unitGrid.setAdapter(adapter);
                    unitGrid.setOnItemClickListener(new UnitClickListener());
                }else{
                    Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resolves both paths canonically, so ".." segments are followed, and accepts only paths
     * strictly below dir. With dir "/d/unit/", "a.png" passes, while "../x.png" and the folder
     * itself fail; a path that cannot be resolved also returns false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.showTitle(MainApp.currentBook.m_BookName,"");//set title

        unitGrid = rootView.findViewById(R.id.gvUnitlist);
        imageDir = MainApp.dataDir + "/book" +
                MainApp.currentBook.m_BookID + "/unit/";
        File file = new File(imageDir);
        // If the folder is missing and cannot be created, the method returns before the unit
        // request, and the grid stays empty.
        if(!file.exists()){
            if(!file.mkdirs()){
                return;
            }
        }
        RequestSender requestSender = new RequestSender(activity);
        requestSender.requestUnits(String.valueOf(120),"509");//获取册册下的单元信息
    }

    /**
     * Adapter over the filtered units. It uses the fragment's imageDir to locate the cover files.
     */
    public class UnitGridAdapter extends BaseAdapter {
        public ArrayList<SmallUnitData> units;
        public LayoutInflater inflater;

        public UnitGridAdapter(Context context, ArrayList<SmallUnitData> units) {
            this.units = units;
            inflater = LayoutInflater.from(context);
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
            UnitViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_smallunit, viewGroup, false);
                holder = new UnitViewHolder();
                holder.lockLayout = view.findViewById(R.id.llLock);
                holder.faceImage = view.findViewById(R.id.ivUnitface);
                holder.nameText = view.findViewById(R.id.tvUnitname);
                view.setTag(holder);
            } else {
                holder = (UnitViewHolder) view.getTag();
            }
            final SmallUnitData data = units.get(i);
            // The cover file name is joined onto imageDir. A non-empty local file is decoded
            // directly; otherwise the image is downloaded to that path, but only if the path stays
            // inside imageDir.
            final String localPath = imageDir + data.photo;
            final File photoFile = new File(localPath);
            // Final copy of the holder so the download callback can reach its image view.
            final UnitViewHolder holderView = holder;
            if(photoFile.exists() && photoFile.isFile() && photoFile.length() > 0){
                Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                holder.faceImage.setImageBitmap(bitmap);
            }else if(isInsideDir(imageDir, localPath)){
                ImageDownloadTask downloadTask = new ImageDownloadTask(new ImageDownloadTask.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        holderView.faceImage.setImageBitmap(bitmap);
                    }
                }, true);
                downloadTask.executeOnExecutor(RequestSender.executor, new String[]{data.photourl,localPath});

            }
            int userType = data.userType;
            // Uses the userType rule from onTaskResult: 0 or below shows the lock overlay.
            if (userType <= 0) {
                holder.lockLayout.setVisibility(View.VISIBLE);
            } else {
                holder.lockLayout.setVisibility(View.GONE);
            }
            holder.nameText.setText(data.unitname);
            return view;
        }

        public class UnitViewHolder {
            public ImageView faceImage;
            public LinearLayout lockLayout;
            public TextView nameText;
        }
    }

    public class UnitClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the unit back through the adapter, so the position maps into the same filtered
            // list the grid shows.
            SmallUnitData unit = (SmallUnitData) parent.getItemAtPosition(position);
            if (unit == null) {
                return;
            }
            int userType = unit.userType;
            // Same lock test as the overlay, so a locked cell opens the dialog rather than the
            // word list.
            if (userType <= 0) {
                NoPermissionDialog noPermissionDialog = new NoPermissionDialog(activity);
                noPermissionDialog.showDialog();
            } else {
                activity.beforeNavigate();
                // LetterWords reads these two static fields in onViewCreated to set its title and
                // to request this unit's words, so they must be set before navigating.
                DataSave.Letter_select_unitname = unit.unitname;
                DataSave.Letter_select_unitid = String.valueOf(unit._id);
                activity.navController.navigate(R.id.id_letterwords);
            }
        }
    }
}
