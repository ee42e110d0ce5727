/*
 * Builds the result page for the current unit's session. With no item list, it returns to the
 * start or 错题本 page. Otherwise it marks the session finished and wires the buttons. In one pass
 * over the items it counts answered and right ones, sums stars and lays out numbered cells, five
 * per row. Each cell's tag holds its item index for the shared cell listener, and
 * navigateToExercise reopens an item by index. For units with a positive id, the percentage is
 * kept as exerlastscore in tenths.
 */
package com.nordetor.mjxqyy.exercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.util.Date;
import java.util.Locale;

/**
 * Result page of a session: the total score (stars of every item out of five, as a percentage),
 * the time since the start, and one cell per item; a tap on a cell opens that item again.
 */
public class exerFinish extends BaseFragment {
    /**
     * Read when the fragment is created, so it is the unit that was current at that moment.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public Button backButton;
    public Button resetButton;

    /** Opens item index of the session by its type. */
    public static void navigateToExercise(exerFinish fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "exerFinish";
        return inflater.inflate(R.layout.fragment_exerfinish, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "练习结果");
        // Returns before any button or score work, so nothing reads a null list.
        if (unitInfo.m_exerlist == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        // From here on the items' back buttons return to this page.
        unitInfo.m_Exerstate = 1;
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(unitInfo._id == -400 ? "错题本" : unitInfo.fullName);
        backButton = rootView.findViewById(R.id.btBack);
        resetButton = rootView.findViewById(R.id.btReset);
        FinishActionClickListener actionListener = new FinishActionClickListener(this);
        backButton.setOnClickListener(actionListener);
        resetButton.setOnClickListener(actionListener);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new FinishButtonClickListener(this));

        int size = unitInfo.m_exerlist.size();
        int stars = 0;
        int right = 0;
        int answered = 0;
        LinearLayout items = rootView.findViewById(R.id.llItems);
        ExerciseFinishIndexClickListener cellListener = new ExerciseFinishIndexClickListener(this);
        int cellSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        LinearLayout row = null;
        for (int i = 0; i < size; i++) {
            ExerciseItem item = unitInfo.m_exerlist.get(i);
            // Type 8 items carry their stars in shieldCount.
            int score = item.score >= 0 ? item.score : item.shieldCount;
            int color = R.color.colorLightBlack;
            if (score >= 0) {
                answered++;
                // Stars are capped at 5 per item, so the total can't pass 100. A score of 3 or
                // more counts as right and colors the cell colorRight; unanswered cells keep
                // colorLightBlack.
                stars += Math.min(score, 5);
                if (score >= 3) right++;
                color = score >= 3 ? R.color.colorRight : R.color.colorWrong;
            }
            // A new row starts at indexes 0, 5, 10 and so on, so 12 items give rows of 5, 5 and 2.
            if (i % 5 == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER);
                items.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView cell = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellSize, cellSize);
            lp.setMargins(margin, margin, margin, margin);
            cell.setLayoutParams(lp);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            cell.setText(String.valueOf(i + 1));
            cell.setTextColor(getResources().getColor(color));
            cell.setBackgroundResource(R.drawable.gradual_blue);
            // The tag carries the zero-based index that the cell listener receives; the text shows
            // it plus one.
            cell.setTag(i);
            cell.setOnClickListener(cellListener);
            row.addView(cell);
        }
        // Example: four items with stars 5, 3, 0 and unanswered give 8 of 20 stars, so round(40.0)
        // = 40. An empty list gives 0 instead of dividing by zero.
        int total = size == 0 ? 0 : Math.round(100.0f * stars / (5 * size));
        ((TextView) rootView.findViewById(R.id.tvScore)).setText(String.format(Locale.CHINESE, "得分：%d分    已答%d题，答对%d题，共%d题", total, answered, right, size));
        if (unitInfo._id > 0) {
            // Kept in tenths to match exerStart, which shows exerlastscore / 10; 40 becomes 400
            // and shows as 40.0分.
            unitInfo.exerlastscore = total * 10;
        }
        TextView timeView = rootView.findViewById(R.id.tvTime);
        if (unitInfo.m_ExerStarttime != null) {
            // Example: 125 seconds since m_ExerStarttime shows as 用时：2分5秒.
            long seconds = (new Date().getTime() - unitInfo.m_ExerStarttime.getTime()) / 1000;
            timeView.setText(String.format(Locale.CHINESE, "用时：%d分%d秒", seconds / 60, seconds % 60));
        } else {
            // Without a start time, the elapsed line is hidden rather than shown as zero.
            timeView.setVisibility(View.GONE);
        }
    }
}
