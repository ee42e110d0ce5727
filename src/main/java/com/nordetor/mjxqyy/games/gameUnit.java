/*
 * Shows the word-game unit grid and a summary bar of consecutively passed levels. onViewCreated
 * hides the summary, shows a waiting popup, sends request 122 with the book id and game mode, and
 * sets up the grid with a column count fitted to the screen width. onRequestResult reads each
 * result row either as the summary (kind 0) or as a BaseRecord appended to units. It then
 * refreshes the grid, reveals and fills the summary, sets its lock overlay and click handler, and
 * closes the popup.
 */
package com.nordetor.mjxqyy.games;

import app.core.RequestParams;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ads2.BaseRecord;
import app.wordbook.listener.ItemClickListener;
import com.nordetor.app.home.FunctionAdapter;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;
import listeners.UnitGameClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class gameUnit extends BaseFragment {
    public FunctionAdapter adapter;
    public TextView continueCountView;
    public TextView continueRateView;
    public LinearLayout continueLayout;
    public LayoutInflater inflater;
    /**
     * BaseRecord entries built by onRequestResult; each record's index equals its position in this
     * list.
     */
    public ArrayList units;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        pageKey="GameUnit";
        return inflater.inflate(R.layout.fragment_gameunit, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the waiting popup from outliving the fragment's view.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 上报页面
        activity.setTitles(MainApp.adManager.bookTitle, "单词游戏");

        continueLayout = rootView.findViewById(R.id.llContinue);
        continueCountView = rootView.findViewById(R.id.tvContinueCount);
        continueRateView = rootView.findViewById(R.id.tvContinueRate);
        // The summary stays hidden until onRequestResult has filled its texts.
        continueLayout.setVisibility(View.INVISIBLE);
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View infoView;
        infoView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(infoView);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        units = new ArrayList();
        // 请求游戏单元列表:
        HttpPostTask action;
        action = new HttpPostTask(activity);
        String strF = String.valueOf(122);
        String strMT = String.valueOf(MainApp.adManager.gameMode);
        // Function id 122 must match the check in onRequestResult.
        HashMap<String, String> params = RequestParams.newParams("funcid", strF, "marketid", "A");
        RequestParams.putParams(MainApp.adManager.bookId, params, "bookid", "gametype", strMT);
        action.addCommonParams(params);
        action.requestMode = 1;
        action.url = "https://api.vendor.example/v3/game/gameunit";
        action.executeOnExecutor(HttpPostTask.cachedExecutor);

        // 初始化表格:
        AutoRowHeightGridView gv=rootView.findViewById(R.id.gvGameUnit);
        adapter = new FunctionAdapter(this, 2);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new ItemClickListener(this, 3));
        // Integer division of screen pixels by 78dp in pixels: a 1080px-wide screen at 3x density
        // gives 1080/234 = 4 columns.
        gv.setNumColumns(MainApp.screenWidth /CommonUtils.dpToPx(activity,78.0F));

    }

    @Override
    public void onRequestResult(int f, String rt, JSONArray livesData, String error) {

        if (f == 122) {
            // If no kind-0 row arrives, the summary shows 0 levels and 0%.
            int passed = 0;
            int rate = 0;
            if (livesData != null) {
                for (int i = 0; i < livesData.length(); i++) {
                    // 处理每个单元的信息，kind为0的是连过关卡的汇总
                    JSONArray score = livesData.optJSONArray(i);
                    // Row layout: 0 unit id, 1 kind, 2 title, 3 correct rate, 4 time in seconds.
                    int unitId = score.optInt(0, -1);
                    int kind = score.optInt(1, 0);
                    String title = score.optString(2, "");
                    int correctRate = score.optInt(3, 0);
                    int time = score.optInt(4, 0);
                    // In the kind-0 row the rate column is the overall rate and the time column
                    // holds the number of levels passed.
                    if(kind==0){
                        rate=correctRate;
                        passed=time;
                    }else{
                        BaseRecord item = new BaseRecord();
                        item.title = title;

                        // 正确率和用时的显示文本
                        if(correctRate==0)
                            item.rateText="--";
                        else item.rateText=(correctRate/100)+"%";

                        if(time==0)
                            item.timeText = "--";
                        else item.timeText = (time/60)+"'"+(time%60)+"\"";
                        item.unitId = unitId;
                        item.kind = kind;
                        // kind is the unit's flag: 1 free, 2 needs activation (same rule as the other unit lists)
                        item.accessLevel = MainApp.adsDisabled ? 102 : (MainApp.adManager.loaded ? 101 : 2 - kind);
                        // Read before add, so the index is the record's position in units.
                        item.index = units.size();
                        units.add(item);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            continueLayout.setVisibility(View.VISIBLE);
            continueCountView.setText("已连过" + passed + "关");
            // Same hundredths scaling as the unit rates, so 8732 shows "87%".
            continueRateView.setText("总正确率" + rate/100 + "%");
            FrameLayout frame = rootView.findViewById(R.id.flContinueTitle);
            // The lock overlay uses the same two flags as accessLevel and shows only when neither
            // is set.
            if(MainApp.adManager.loaded|| MainApp.adsDisabled) frame.setForeground(null);
            else frame.setForeground(getResources().getDrawable(R.drawable.ic_locked));
            continueLayout.setOnClickListener(new UnitGameClickListener(this));
            // The null check covers a popup already cleared by onDestroyView.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

}
