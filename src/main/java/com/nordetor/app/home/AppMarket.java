/*
 * Shows a list of market apps. On view creation it puts up a waiting popup, sends request 34 on
 * the shared executor, and binds an adapter to an initially empty apps list. The result arrives in
 * onRequestResult, where each row becomes a HomeItem, optionally filtered to the single package id
 * passed as an argument. Icon files not yet in the local app folder are queued for download there.
 * requestedIcons, pendingIconCount and loadedIconCount are the shared state linking these steps,
 * and the popup is closed and the list refreshed here only when no download is outstanding.
 */
package com.nordetor.app.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import adapter.MultiTypeListAdapter;
import app.callbacks.CallbackRouter;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AppMarket extends BaseFragment {
    public MultiTypeListAdapter appAdapter;
    /**
     * Names of icon files found in appDirectory or already queued, checked before each download so
     * one name is fetched at most once.
     */
    public ArrayList requestedIcons;
    public String appDirectory;
    public String packageName;
    /**
     * Downloads started by the latest result; reset together with loadedIconCount at the start of
     * each result.
     */
    public int pendingIconCount;
    public int loadedIconCount;
    public ArrayList apps;
    public LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        pageKey = "AppMarket";
        return inflater.inflate(R.layout.fragment_market,container,false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the waiting popup from staying on the activity window once the
        // fragment's view is gone.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 上报页面
        activity.reportPage(MainApp.adManager.bookTitle, "应用市场");

        // Without arguments packageName stays null, which turns the filter in onRequestResult off.
        Bundle arguments = getArguments();
        if (arguments != null)
            packageName = arguments.getString("packagename", "");

        // 显示等待窗口
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View infoView;
        infoView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(infoView);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // 请求所有市场应用
        HttpPostTask action;
        action = new HttpPostTask(activity);
        // The number 34 identifies this request; onRequestResult handles only results carrying the
        // same id.
        String strF = String.valueOf(34);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("funcid", strF);
        action.addCommonParams(params);
        action.requestMode = 1;
        action.url = "https://api.vendor.example/v3/Ufiles/marketapp";
        action.executeOnExecutor(HttpPostTask.cachedExecutor);

        // 标题
        TextView titleBar = rootView.findViewById(R.id.tvTitle);
        ListView listApps = rootView.findViewById(R.id.lvApps);
        titleBar.setText("星河应用市场");
        appDirectory = MainApp.filesDirPath + "/app/";
        // 获取已存在的文件名:
        requestedIcons = CommonUtils.listFileNames(appDirectory);
        apps = new ArrayList();
        // The adapter keeps this same list object, so apps is later cleared and refilled in place
        // rather than replaced.
        appAdapter = new MultiTypeListAdapter(this, apps, 2);
        listApps.setAdapter(appAdapter);

        listApps.setOnItemClickListener(new AppClickListener());
    }

    @Override
    public void onRequestResult(int f, String rt, JSONArray data, String error) {
        if (f == 34) {
            pendingIconCount=0;
            loadedIconCount=0;
            // 构建app列表:
            apps.clear();
            apps.trimToSize();
            // Row layout: 0 package id, 1 title, 4 filename, 5 local path, 6 image names and 7
            // icon URLs, both split on "##" and paired by position.
            if(data!=null) for(int i=0;i<data.length();i++){
                JSONArray arr = data.optJSONArray(i);

                String id = arr.optString(0, "");
                // 过滤:
                if(packageName!=null&&packageName.length()>3&&!packageName.equals(id)) continue;

                HomeItem app = new HomeItem();
                app.title="";
                app.url="";
                app.filename="";
                app.localPath="";
                app.packageName=id;
                app.title = arr.optString(1, "");
                app.url = "https://api.vendor.example/v3/Ufiles/wxlink?appid="+id+"&source=com.nordetor.mjxqyy";
                app.filename = arr.optString(4, "");
                app.localPath =  arr.optString(5, "");
                app.images = arr.optString(6, "").split("##");
                String icons =  arr.optString(7, "");
                if(icons.trim().length()>0){
                    String[] iconsUrl = icons.split("##");
                    for(int ii=0;ii<iconsUrl.length;ii++){
                        // A URL is fetched only if longer than two characters, its paired image
                        // name is not yet requested, and that name resolves inside appDirectory.
                        if(iconsUrl[ii].length()>2&&!requestedIcons.contains(app.images[ii])&&isInAppDirectory(app.images[ii])){
                            String[] args = {iconsUrl[ii], appDirectory + app.images[ii]};
                            pendingIconCount++;
                            // Each finished download reports back through CallbackRouter with code
                            // 28.
                            new DownloadTask(0, new CallbackRouter(28, this)).executeOnExecutor(HttpPostTask.cachedExecutor, args);
                            requestedIcons.add(app.images[ii]);
                        }
                    }
                }
                apps.add(app);
            }
            // With nothing queued both counters are 0, so the popup closes and the list refreshes
            // at once; otherwise both are left as they are.
            if(loadedIconCount >= pendingIconCount){
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                appAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both paths are made canonical, resolving ".." and links, and only a strict descendant of the
     * base passes: "x/../a.png" gives base/a.png and is accepted, "../a.png" is rejected, and an
     * IOException also yields false.
     */
    private boolean isInAppDirectory(String name) {
        try {
            File base = new File(appDirectory).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
