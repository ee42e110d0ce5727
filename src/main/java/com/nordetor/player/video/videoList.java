/*
 * Fragment that lists the videos of a unit, taken from MainApp.adManager when the fragment is
 * constructed. When that unit's video list is missing or empty, onViewCreated shows a waiting
 * popup and sends request 80 through HttpPostTask. onRequestResult then fills the list from the
 * JSON rows and binds it. Otherwise the cached list is bound at once by setupListAdapter, which
 * maps three keys onto each row and routes clicks through ItemClickRouter.
 */
package com.nordetor.player.video;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import adapter.ItemClickRouter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class videoList extends BaseFragment  {
    /**
     * Read once when the fragment is created; a later change of currentUnit does not reach this
     * instance.
     */
    public final BookInfo.UnitInfo unitInfo= MainApp.adManager.currentUnit;
    public ListView listView;

    public videoList(){
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "VideoList";

        return inflater.inflate(R.layout.fragment_videolist, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is shown on the activity's decor view, which outlives this fragment's view, so
        // it is dismissed here if the request has not answered yet.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(@NonNull View rootView,  Bundle savedInstanceState) {
        // Returns before super.onViewCreated, so with no unit the title, listView and adapter are
        // never set up.
        if (unitInfo==null) {
            Toast.makeText(getActivity(),"单元信息出错。",Toast.LENGTH_LONG).show();
            return;
        }

        super.onViewCreated(rootView, savedInstanceState);

        activity.setTitles("视频学习",unitInfo.unitname);
        listView=rootView.findViewById(R.id.lvSectionlist);
        // A missing or empty list triggers a fetch behind a waiting popup. onRequestResult or
        // onDestroyView dismisses the popup.
        if (unitInfo.m_videolist==null ||unitInfo.m_videolist.size()<=0) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            popupWindow.setContentView(contentView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            if (unitInfo.m_videolist!=null) {
                unitInfo.m_videolist.clear();
                unitInfo.m_videolist.trimToSize();
                unitInfo.m_videolist = null;
            }
            // Starts from a fresh empty list so the rows in onRequestResult are appended to nothing
            // stale.
            unitInfo.m_videolist = new ArrayList<>();
            HttpPostTask task = new HttpPostTask(activity);
            // Request code 80 must match the check in onRequestResult.
            task.fetchVideoList(String.valueOf(80), String.valueOf(MainApp.adManager.bookId), String.valueOf(unitInfo._id));
        } else {
            setupListAdapter();
        }
    }
    public final void setupListAdapter(){
        // SimpleAdapter pairs the two arrays by position: UserType goes to rlSection, VideoName to
        // tvSectionName and SubName to tvSubName; the other keys in each map are not bound to
        // views.
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                activity,                  //数据来源的Context
                unitInfo.m_videolist,     //List<HashMap<String,Object>> 数据源
                R.layout.item_videosection,       //列表布局文件
                new String[]{"UserType", "VideoName","SubName"},      //Map对象中显示项的名称
                new int[]{R.id.rlSection, R.id.tvSectionName,R.id.tvSubName}       //布局文件中的组件ID
        );
        simpleAdapter.setViewBinder(new LessonViewBinder(2));
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new ItemClickRouter(16,this));
    }
    // 处理接口返回的视频列表（请求编号80），填充单元的视频列表并刷新显示
    @Override
    public final void onRequestResult(int requestCode,String resultText,JSONArray array,String sessionid) {
        // Results with any other request code are ignored here.
        if (requestCode ==80) {
            if (array!=null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element is a row array read by column: 0 id, 1 name, 2 file name, 3
                    // URL, 4 media type, 5 script, 6 part, 7 subtitle name; missing columns fall
                    // back to 0 or an empty string.
                    JSONArray jVideolist = array.optJSONArray(i);
                    int vID = jVideolist.optInt(0, 0);
                    String vName = jVideolist.optString(1, "");
                    String vSubName = jVideolist.optString(7, "");
                    String vFileName = jVideolist.optString(2, "");
                    String vURL = jVideolist.optString(3, "");
                    int vType = jVideolist.optInt(4, 0);
                    String script = jVideolist.optString(5, "");
                    int part = jVideolist.optInt(6, 0);
                    jVideolist.optInt(8, 0);

                    // 102 when ads are disabled, else 101 when the ad manager is loaded, else 1
                    // before freecount and 0 after; with a freecount of 2, rows 0 and 1 get 1 and
                    // row 2 gets 0.
                    int userType=MainApp.adsDisabled ?102
                            :(MainApp.adManager.loaded ?101 :((i>=unitInfo.freecount)?0:1));//1：可播放，0：不可播放

                    HashMap<String, Object> video = new HashMap<>();
                    video.put("VideoID", vID);
                    video.put("VideoName", vName);
                    video.put("SubName", vSubName);

                    video.put("FileName", vFileName);
                    video.put("FileURL", vURL);
                    video.put("MediaType", vType);
                    video.put("UserType", userType);
                    video.put("Script", script);
                    video.put("Part", part);
                    unitInfo.m_videolist.add(video);
                }
                // Binds once, after all rows are added; a null array leaves the list empty and
                // unbound.
                setupListAdapter();
            }
            // Closed whether or not rows arrived, so a null array still ends the wait.
            if (popupWindow!=null) {
                popupWindow.dismiss();
                popupWindow=null;
            }
        }
    }
}
