/*
 * Lists the entries of the current book in a grid. The view first makes sure a local image
 * directory exists. It then posts a request for function 134, and the reply arrives in
 * onRequestResult. There, each row of the reply becomes a ShelfItem for the grid's adapter.
 */
package com.nordetor.mjxqyy.dorralin;

import app.core.RequestParams;

import adapter.UnitListAdapter;
import adapter.ItemClickRouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;

import app.ads2.ShelfItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class hbHome extends BaseFragment {
    public AutoRowHeightGridView gridView;
    public String bookDir;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pageKey = "HBHome";
        return inflater.inflate(R.layout.fragment_hbhome, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "绘本故事");
        gridView = rootView.findViewById(R.id.gvHBbook);
        // The directory path is built from the app files path plus "/book", the current bookId and
        // "/img/".
        bookDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/img/");
        File file = new File(bookDir);
        // If the directory is missing and cannot be created, the method returns before the request
        // is sent, so the grid stays empty.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        // 创建数据请求任务
        HttpPostTask taskRequest = new HttpPostTask(activity);
        // funcid 134 has to match the check in onRequestResult, or the reply is ignored.
        HashMap params = RequestParams.newParams("funcid", String.valueOf(134), "marketid", "A");
        RequestParams.putParams(MainApp.adManager.bookId, params, "bookid", "groupid", "1");
        taskRequest.addCommonParams(params);
        taskRequest.requestMode = 1;
        taskRequest.url = "https://app.example/v3/bookdata/bookinbook";
        // 发起异步网络请求
        taskRequest.executeOnExecutor(HttpPostTask.cachedExecutor);
    }

    @Override
    public final void onRequestResult(int funcid, String resource, JSONArray result, String timeStamp) {
        // Replies for other function ids, and null results, are skipped.
        if (funcid == 134 && result != null) {
            ArrayList<ShelfItem> bookRecord = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                // Each row is itself an array: column 0 is the id, 1 is stored as path, 2 is read
                // and discarded, 3 is the name and 4 is the cover; missing columns default to 0 or
                // "".
                JSONArray cell = result.optJSONArray(i);
                int id = cell.optInt(0, 0);
                String ver = cell.optString(1, "");
                cell.optString(2, "");
                String title = cell.optString(3, "");
                String url = cell.optString(4, "");
                ShelfItem it = new ShelfItem();
                it.id = id;
                it.path = ver;
                it.name = title;
                it.cover = url;
                bookRecord.size();
                bookRecord.add(it);
            }

            // An empty reply shows a long toast instead of an empty grid.
            if (bookRecord.size() > 0) {
                // 数据获取完成后，初始化，并设置适配器
                UnitListAdapter adapter = new UnitListAdapter(this, getActivity(), bookRecord);
                gridView.setAdapter(adapter);

                // Item clicks go through an ItemClickRouter built with code 21 and this fragment.
                gridView.setOnItemClickListener(new ItemClickRouter(21, this));
            } else {
                Toast.makeText(getActivity(), "内容整理中...", Toast.LENGTH_LONG).show();
            }
        }
    }
}
