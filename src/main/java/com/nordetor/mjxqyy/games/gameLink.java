/*
 * Runs a word-matching board where each word pair becomes two cards, one showing its title and one
 * its content. startNewGame clears the board, shows a waiting popup, resets the counters and
 * requests the pairs for the current book, unit and level with funcid 123. onRequestResult turns
 * the reply into ListRow objects, shuffles them, lays them out four to a row with one shared touch
 * listener, and dismisses the popup. updateCardView redraws one card from its ListRow.index state.
 * refreshStats and showResult read the local counters, or the counters on ApiCodes when
 * ApiCodes.gameMode is -100. showResult also stops the timer, submits the result with funcid 124
 * and opens the result dialog with a callback.
 */
package com.nordetor.mjxqyy.games;

import Ilil.TaskRunnable;

import VeldaLix.MultiTypeHolder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.GameItem;

import app.core.RequestParams;
import app.main.ActionDispatcher;
import app.solver.StringUtils;
import appstate.ApiCodes;
import listeners.LinkGameClickListener;
import listeners.ListRow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;

public class gameLink extends BaseFragment {
    public LinearLayout gameLayout;
    public LinearLayout itemContainer;
    public TextView timesText;
    public TextView rateText;
    /**
     * Holds the six bomb frames loaded once per view; every card's explosion reuses them, and
     * their count sets the animation length.
     */
    public ArrayList bombFramesList;
    public CountDownTimer timer;
    /**
     * Zero is shown as "--" by refreshStats and submitted as "0" by showResult.
     */
    public long elapsedMillis;
    /**
     * Counts word pairs, so the board holds twice this many cards.
     */
    public int pairCount; // number of words loaded
    public int correctCount; // correct answers
    /**
     * correctCount divided by totalCount gives the rate; a zero totalCount keeps the rate at its
     * placeholder instead of dividing.
     */
    public int totalCount; // answers given
    /**
     * Raw list of ListRow cards, two per pair, recreated by startNewGame so each game starts
     * empty; elements must be cast on read.
     */
    public ArrayList listRowData;
    public ListRow selectedCard=null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        pageKey = "GameLink";
        return inflater.inflate(R.layout.fragment_gamelink, container, false);
    }

    /**
     * Dismissing the popup and cancelling the timer here stops the window and countdown from
     * outliving the destroyed view.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles("单词游戏", "单词连连看");
        rootView.findViewById(R.id.ivBack).setOnClickListener(new LinkGameClickListener(this)); // back button click

        itemContainer = (LinearLayout) rootView.findViewById(R.id.llLinkItem);
        timesText = (TextView) rootView.findViewById(R.id.tvTimes);
        rateText = (TextView) rootView.findViewById(R.id.tvRate);
        gameLayout = (LinearLayout)  rootView.findViewById(R.id.llGameLink);

        // Frames are fetched once here rather than per card, because several cards can explode
        // during one game.
        bombFramesList = new ArrayList();
        bombFramesList.add(getResources().getDrawable(R.drawable.animate_bomb_1));
        bombFramesList.add(getResources().getDrawable(R.drawable.animate_bomb_2));
        bombFramesList.add(getResources().getDrawable(R.drawable.animate_bomb_3));
        bombFramesList.add(getResources().getDrawable(R.drawable.animate_bomb_4));
        bombFramesList.add(getResources().getDrawable(R.drawable.animate_bomb_5));
        bombFramesList.add(getResources().getDrawable(R.drawable.animate_bomb_6));

        startNewGame();
    }

    // only update the view
    public final void updateCardView(View card) {
        // set the title and content
        ListRow host = (ListRow) card.getTag();
        LinearLayout cardBody = (LinearLayout) card;
        TextView textView = (TextView) cardBody.getChildAt(0);
        if (host.visible == true) {
            textView.setText(host.title);
        } else {
            textView.setText(host.content);
        }
        // update the background by state
        switch(host.index) {
            case 0:
                // set the background drawable
                textView.setBackgroundResource(R.drawable.shape_gameitem_default);
                break;

            case 1:
                // set the background drawable
                textView.setBackgroundResource(R.drawable.shape_gameitem_press);
                break;

            case 2:
                // set the background drawable
                textView.setBackgroundResource(R.drawable.shape_gameitem_select);
                break;

            // The null check on host.item starts the animation only once per card, so redrawing a
            // card in this state does not restart it.
            case 3:
                textView.setText("");
                // play the bomb animation
                if (host.item == null) {
                    host.item = new GameItem(new MultiTypeHolder(this, host, cardBody, 25));
                    for (Object frame : bombFramesList) {
                        host.item.addFrame((Drawable) frame, 80);
                    }
                    // calculate the duration
                    int duration = 80 * bombFramesList.size();
                    if (duration > 0) {
                        host.item.totalDuration = duration;
                    } else {
                        host.item.totalDuration = 0;
                        for (int i = 0; i < host.item.getNumberOfFrames(); i++) {
                            host.item.totalDuration += host.item.getDuration(i);
                        }
                    }
                    textView.setBackground(host.item);
                    host.item.start();
                }
                break;

            // The selected flag makes sure only one delayed task is posted per wrong state, even
            // if the card is redrawn; the task runs 500 ms later.
            case 4:
                textView.setBackgroundResource(R.drawable.shape_gameitem_wrong);
                if (host.selected == false) {
                    host.selected = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new TaskRunnable(this, host, cardBody, 10), 500);
                }
                break;

            // Clearing the view's tag and the row's container unlinks the card from its ListRow in
            // both directions.
            case 5:
                textView.setText(""); // text
                textView.setBackground(null);
                textView.setBackgroundResource(R.drawable.shape_gameitem_disapear);
                card.setTag(null);
                host.container = null;
                break;
        }

    }

    // 开启游戏
    public final void startNewGame() {
        // remove the waiting popwindow
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();
        itemContainer.removeAllViews();

        // show the waiting window
        View view = null;
        // The waiting popup stays on screen until onRequestResult dismisses it after building the
        // board.
        popupWindow = new PopupWindow();
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置可以获得焦点
        popupWindow.setFocusable(true);
        view = view.inflate(getActivity(), R.layout.popwindow_waiting, null);
        // 设置popWindow弹出窗体的视图
        popupWindow.setContentView(view);
        // 设置弹出的取景窗口，参数3：x轴的偏移，参数4：y轴的偏移
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // clear the data
        timer = null;
        selectedCard = null;
        listRowData = new ArrayList();

        // data
        HttpPostTask task = new HttpPostTask(activity);
        String[] params = new String[0];
        // funcid 123 must match the reqId checked in onRequestResult, or the reply is ignored.
        HashMap args = RequestParams.newParams("funcid", String.valueOf(123));
        RequestParams.putParams(MainApp.adManager.bookId, args, "bookid", "unitid", ApiCodes.unitId);
        args.put("index", String.valueOf(ApiCodes.levelIndex)); // 从0开始
        task.addCommonParams(args);
        task.requestMode = 1;
        task.url = "https://app.wordgame.example/v3/game/gamelink";
        task.executeOnExecutor(HttpPostTask.cachedExecutor, params);

        // background image
        int nbIndex = new Random().nextInt(29);
        gameLayout.setBackgroundResource(CommonUtils.emptyIntsB[nbIndex]);

        // initialize the times
        elapsedMillis = 0;
        pairCount = 0;
        correctCount = 0;
        totalCount = 0;
        refreshStats();
    }

    // only refresh the rate and the spent times
    public final void refreshStats() {
        // set the rate
        String rate = "正确率  --";
        if (ApiCodes.gameMode == -100) {
            if (ApiCodes.totalCount != 0) {
                rate = "正确率  " + new DecimalFormat("0.00%").format(1.0 * ApiCodes.correctCount / ApiCodes.totalCount);
            }
        } else {
            if (totalCount != 0) {
                rate = "正确率  " + new DecimalFormat("0.00%").format(1.0 * correctCount / totalCount);
            }
        }
        rateText.setText(rate);
        // stats the times
        String prefix = "用时";
        if (ApiCodes.gameMode == -100) {
            prefix = "第" + (ApiCodes.levelIndex + 1) + "关  剩下";
        }
        String times;
        if (this.elapsedMillis == 0) {
            times = prefix + "  --";
        } else {
            // For 83456 ms, minute is 1 and the remainder 23456 ms formats as "23.456", giving
            // "1:23.456".
            long minute = this.elapsedMillis / (60 * 1000);
            long seconds = this.elapsedMillis % (60 * 1000);
            times = prefix + "  " + minute + ":" + new DecimalFormat("00.000").format(1.0 * seconds / 1000);
        }
        timesText.setText(times);
    }

    /**
     * For a reply [["apple","苹果"],["cat","猫"]] this builds four cards, pairCount 2, and a single
     * full row; a null reply still shuffles the empty list and builds nothing.
     */
    @Override
    public final void onRequestResult(int reqId, String ret, JSONArray data, String tag) {
        // link game data request
        if (reqId == 123) {
            // [[title, content], ...]
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONArray wordItem = data.optJSONArray(i);
                    // A missing slot becomes an empty string instead of failing.
                    String title = wordItem.optString(0, "");
                    String content = wordItem.optString(1, "");

                    ListRow blockA = new ListRow();
                    blockA.title = title;
                    blockA.content = content;
                    blockA.index = 0;
                    blockA.visible = true;
                    listRowData.add(blockA);

                    ListRow blockB = new ListRow();
                    blockB.title = title;
                    blockB.content = content;
                    blockB.index = 0;
                    blockB.visible = false;
                    listRowData.add(blockB);

                    pairCount++; // The number of words
                }
            }
            // reorder the array
            Collections.shuffle(listRowData);

            // 建立画面
            GameTouchListener clickListener = new GameTouchListener(12, this); // click listener
            // This one dimension serves as both margin and padding for every holder and every
            // filler Space.
            int layoutParam =  getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
            float layoutWeight = 1.0f;
            LinearLayout eachRow = null;
            for (int i = 0; i < listRowData.size(); i++) {
                ListRow item = (ListRow) listRowData.get(i);
                // Cards 0 to 3 go in the first row, 4 to 7 in the second, and so on.
                if (i % 4 == 0) {
                    // start a new row every 4 cards
                    eachRow = new LinearLayout(activity);
                    eachRow.setOrientation(LinearLayout.HORIZONTAL);
                    eachRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    itemContainer.addView(eachRow);
                }
                // add the item to each column
                LinearLayout holder = new LinearLayout(activity);
                holder.setOrientation(LinearLayout.HORIZONTAL);
                // Zero width with weight 1 splits each row evenly among its four children.
                LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, layoutWeight);
                holderParams.setMargins(layoutParam,layoutParam,layoutParam,layoutParam);
                holderParams.gravity = Gravity.CENTER;
                holder.setGravity(Gravity.CENTER);
                holder.setPadding(layoutParam,layoutParam,layoutParam,layoutParam);
                holder.setLayoutParams(holderParams);
                // add the textview to the item
                TextView textView = new TextView(activity);
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp80), getResources().getDimensionPixelSize(R.dimen.App_size_dp80));
                tvParams.gravity = Gravity.CENTER;
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.shape_gameitem_default); // background
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setLayoutParams(tvParams);
                holder.addView(textView);
                // add the item to each row
                eachRow.addView(holder);
                // set the tag
                holder.setTag(item);
                item.container = holder;
                // set the click listener
                holder.setOnTouchListener(clickListener);
                // set TextView
                updateCardView(holder);
            }
            // add space to the last line
            if (eachRow != null) {
                // With three pairs the second row holds two cards, so two Space views are added
                // and those cards keep the same width as the full rows.
                int needAddNum = 4 - eachRow.getChildCount();
                for (int y = 0; y < needAddNum; y++) {
                    Space space = new Space(activity);
                    LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            layoutWeight);
                    layoutParams.setMargins(layoutParam,layoutParam,layoutParam,layoutParam);
                    space.setLayoutParams(layoutParams);
                    eachRow.addView(space);
                }
            }
            // remove the wait
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow=null;
            }
        }
    }

    /**
     * hasError false (all pairs found) plays the win sound if sound is on; true (time is up) plays
     * the wrong sound. Either way the result is submitted and the dialog built.
     */
    public static void showResult(gameLink game, boolean hasError) {
        // play the sound on the win
        if (!hasError) {
            if (game.activity.mediaPlayer != null && MainApp.settings.openAudio) {
                // 播放胜利的音效
                game.activity.playWin();
            }
        } else {
            game.activity.playWrong();
        }

        // cancel the timer
        if (game.timer != null) {
            game.timer.cancel();
            game.timer = null;
        }

        String rate = "0";
        String times = "0";
        if (ApiCodes.gameMode == -100) {
            // calculate the rate
            if (ApiCodes.totalCount != 0) {
                rate = String.valueOf(Math.round(1.0 * 10000 *  ApiCodes.correctCount / ApiCodes.totalCount));
            }
            // 用关卡记录
            times = String.valueOf(ApiCodes.levelIndex + 1);
        } else {
            // calculate the rate
            if (game.totalCount != 0) {
                rate = String.valueOf(Math.round(1.0 * 10000 *  game.correctCount / game.totalCount));
            }
            // 用时
            if (game.elapsedMillis != 0) {
                times = String.valueOf(Math.round(1.0 * game.elapsedMillis / 1000));
            }
        }
        // submit the result
        HttpPostTask task = new HttpPostTask(game.activity);
        // The submitted mode is MainApp.adManager.gameMode, while the branches here test
        // ApiCodes.gameMode.
        task.submitGameResult(String.valueOf(124), ApiCodes.unitId, times, rate, String.valueOf(MainApp.adManager.gameMode));

        // diaplay the dialog
        String content;
        int way;
        // In mode -100, way is -1 when time ran out and 1 on a win. Otherwise way is 1 while
        // ApiCodes.gameMode is below the last index of unitList, and 0 at that index or beyond.
        if (ApiCodes.gameMode == -100) {
            way = hasError ? -1 : 1;
            content = "您一共连过了" + (ApiCodes.levelIndex + 1) + "关!";
        } else {
            // 最后一个单元不显示下一关的选项
            if (ApiCodes.gameMode < ApiCodes.unitList.size() - 1) {
                way = 1;
            } else {
                way = 0;
            }
            content = game.timesText.getText().toString(); // the spent times
        }
        // 用回调的形式执行 下一步
        ActionDispatcher dispatcher = new ActionDispatcher(13, game);
        // show dialog , call back
        new MultiTypeHolder(game.activity, content, game.rateText.getText().toString(), way, dispatcher).showDialog();
    }

}
