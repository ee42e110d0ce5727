/*
 * Runs one round of a letter-filling word game. startNewGame shows a waiting popup, resets the
 * counters and the board views, and starts the word request. onRequestResult, on result code 125,
 * builds the cell rows and the shuffled tile bank and then closes the popup. Each cell and tile
 * carries a DialogModel tag with its expected letter, and each tile is linked to a hidden floating
 * copy that sits on the overlay. refreshStats and showResult read either the shared ApiCodes
 * counters (when ApiCodes.gameMode is -100) or this fragment's own attempts and elapsed time.
 */
package com.nordetor.mjxqyy.games;

import VeldaLix.MultiTypeHolder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import app.main.ActionDispatcher;
import appstate.ApiCodes;
import listeners.CrossGameClickListener;
import listeners.DialogModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Word crossword: every word of the level gets a row of letter cells, some of them left open. The
 * letters of the open cells lie shuffled in the bank below; GameTouchListener(11) drags them onto
 * the cells and grades each drop. Same server flow as gameLink (words with funcid 125, result with
 * submitGameResult 124).
 */
public class gameCross extends BaseFragment {
    public View boardRoot;
    /**
     * cellBoard and board are both set to the same view as boardRoot in onViewCreated.
     */
    public View cellBoard;
    public View board;
    public FrameLayout overlay;
    public LinearLayout cellContainer;
    public LinearLayout tileContainer;
    public TextView timesText;
    public TextView rateText;
    /**
     * Bank tiles in creation order; each tile's DialogModel tag points at its floating copy. The
     * list is replaced in startNewGame.
     */
    public ArrayList tiles;
    /**
     * Every cell of every word, open or fixed, in reading order; an open cell has maxLines 1 in
     * its DialogModel tag.
     */
    public ArrayList cells;
    public TextView draggedView;
    public float lastRawX, lastRawY;
    /**
     * Sizes of the overlay and of board, read after layout once the board is built; they stay 0
     * until then.
     */
    public int containerWidth, containerHeight;
    public int boardWidth, boardHeight;
    /**
     * attempts and correctCount give the rate outside mode -100, totalPairs counts the open cells,
     * and baseScore holds ApiCodes.correctCount at the start of a mode -100 round, or 0 otherwise.
     */
    public int attempts, correctCount, baseScore, totalPairs;
    public long elapsedMillis;
    public CountDownTimer countDownTimer;
    /**
     * refreshStats fills pairs 1 to 3; pairs 4 to 6 stay empty strings here.
     */
    public String label1 = "", label2 = "", label3 = "", label4 = "", label5 = "", label6 = "";
    public String value1 = "", value2 = "", value3 = "", value4 = "", value5 = "", value6 = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "GameCross";
        return inflater.inflate(R.layout.fragment_gamecross, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismisses the waiting popup if the view is destroyed before the board is built, and
        // stops the timer.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles("单词游戏", "单词填字");
        rootView.findViewById(R.id.ivBack).setOnClickListener(new CrossGameClickListener(this));
        overlay = rootView.findViewById(R.id.flCross);
        boardRoot = rootView.findViewById(R.id.llCrossBoard);
        cellBoard = boardRoot;
        board = boardRoot;
        cellContainer = rootView.findViewById(R.id.llCrossCells);
        tileContainer = rootView.findViewById(R.id.llCrossTiles);
        timesText = rootView.findViewById(R.id.tvTimes);
        rateText = rootView.findViewById(R.id.tvRate);
        startNewGame();
    }

    public final void startNewGame() {
        popupWindow = new PopupWindow();
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A focusable popup with the waiting layout, centred over the window; onRequestResult
        // dismisses it after building the board.
        popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        draggedView = null;
        tiles = new ArrayList();
        cells = new ArrayList();
        cellContainer.removeAllViews();
        tileContainer.removeAllViews();
        // Removes overlay children from the top down to index 1, keeping the first child and
        // dropping the floating copies from an earlier round.
        for (int i = overlay.getChildCount() - 1; i > 0; i--) {
            overlay.removeViewAt(i);
        }
        elapsedMillis = 0;
        attempts = 0;
        correctCount = 0;
        totalPairs = 0;
        // Outside mode -100 the base score starts at 0.
        baseScore = ApiCodes.gameMode == -100 ? ApiCodes.correctCount : 0;
        refreshStats();

        HttpPostTask task = new HttpPostTask(activity);
        HashMap<String, String> args = new HashMap<>();
        args.put("funcid", String.valueOf(125));
        args.put("bookid", String.valueOf(MainApp.adManager.bookId));
        args.put("unitid", ApiCodes.unitId);
        args.put("index", String.valueOf(ApiCodes.levelIndex));
        task.addCommonParams(args);
        // funcid 125 is the same code that onRequestResult checks before it builds the board.
        task.requestMode = 1;
        task.url = "https://app.nordetor.cn/v3/game/gamecross";
        task.executeOnExecutor(HttpPostTask.cachedExecutor);
    }

    public final void refreshStats() {
        String rate = "正确率  --";
        if (ApiCodes.gameMode == -100) {
            if (ApiCodes.totalCount != 0) {
                // Formats a percentage with two decimals: 3 correct out of 4 gives "正确率  75.00%".
                rate = "正确率  " + new DecimalFormat("0.00%").format(1.0 * ApiCodes.correctCount / ApiCodes.totalCount);
            }
        } else if (attempts != 0) {
            rate = "正确率  " + new DecimalFormat("0.00%").format(1.0 * correctCount / attempts);
        }
        rateText.setText(rate);
        // In mode -100 the prefix shows the 1-based level number; otherwise it labels the elapsed
        // time.
        String prefix = ApiCodes.gameMode == -100 ? "第" + (ApiCodes.levelIndex + 1) + "关  剩下" : "用时";
        String times = prefix + "  --";
        if (elapsedMillis != 0) {
            // Minutes, then seconds with milliseconds: 83500 ms gives 1:23.500.
            times = prefix + "  " + (elapsedMillis / 60000) + ":" + new DecimalFormat("00.000").format((elapsedMillis % 60000) / 1000.0);
        }
        timesText.setText(times);
        // The same texts are also stored in label1 to label3 and value1 to value3, with the
        // attempt count as the third value.
        label1 = "用时";
        value1 = times;
        label2 = "正确率";
        value2 = rate;
        label3 = "填写次数";
        value3 = String.valueOf(attempts);
    }

    /**
     * White, bold, centred text on a 44dp square with 2dp margins; the caller picks the background
     * drawable.
     */
    private TextView newCell(String text, int backgroundRes) {
        TextView textView = new TextView(activity);
        int size = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setBackgroundResource(backgroundRes);
        textView.setText(text);
        return textView;
    }

    @Override
    public final void onRequestResult(int reqId, String ret, JSONArray data, String tag) {
        // Only result code 125 builds the board; any other code returns at once without closing
        // the waiting popup.
        if (reqId != 125) {
            return;
        }
        ArrayList letters = new ArrayList();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                // Each entry must be an array with the word at index 0 and the meaning at index 1;
                // entries that are not arrays, and blank words, are skipped.
                JSONArray row = data.optJSONArray(i);
                if (row == null) {
                    continue;
                }
                String word = row.optString(0, "").trim();
                String meaning = row.optString(1, "");
                if (word.length() == 0) {
                    continue;
                }
                LinearLayout line = new LinearLayout(activity);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setGravity(Gravity.CENTER_VERTICAL);
                cellContainer.addView(line);
                // every second letter is left open, so each word has at least one open cell
                for (int k = 0; k < word.length(); k++) {
                    String letter = word.substring(k, k + 1);
                    DialogModel model = new DialogModel();
                    model.text = letter;
                    TextView cell;
                    // For "apple", positions 0, 2 and 4 are open, so a, p and e go to the bank and
                    // totalPairs grows by 3. A space at an even position stays a fixed cell.
                    if (k % 2 == 0 && !letter.equals(" ")) {
                        // maxLines 1 marks an open cell, and text keeps the expected letter; fixed
                        // cells show their letter and carry maxLines 0.
                        model.maxLines = 1;
                        cell = newCell("", R.drawable.shape_gameitem_select);
                        letters.add(letter);
                        totalPairs++;
                    } else {
                        model.maxLines = 0;
                        cell = newCell(letter, R.drawable.shape_gameitem_default);
                    }
                    cell.setTag(model);
                    line.addView(cell);
                    cells.add(cell);
                }
                TextView hint = new TextView(activity);
                hint.setTextColor(Color.DKGRAY);
                hint.setPadding(8, 0, 0, 0);
                hint.setText(meaning);
                // The meaning follows the cells on the same row.
                line.addView(hint);
            }
        }
        Collections.shuffle(letters);
        GameTouchListener touchListener = new GameTouchListener(11, this);
        LinearLayout tileRow = null;
        for (int i = 0; i < letters.size(); i++) {
            // The bank holds eight tiles per row.
            if (i % 8 == 0) {
                tileRow = new LinearLayout(activity);
                tileRow.setOrientation(LinearLayout.HORIZONTAL);
                tileContainer.addView(tileRow);
            }
            String letter = (String) letters.get(i);
            TextView tile = newCell(letter, R.drawable.shape_gameitem_default);
            TextView floating = newCell(letter, R.drawable.shape_gameitem_press);
            // The floating copy gets FrameLayout params of the same size so it fits the overlay,
            // and it starts invisible.
            floating.setLayoutParams(new FrameLayout.LayoutParams(tile.getLayoutParams().width, tile.getLayoutParams().height));
            floating.setVisibility(View.INVISIBLE);
            DialogModel tileModel = new DialogModel();
            tileModel.text = letter;
            tileModel.view = floating;
            // The tile and its floating copy point at each other through the view field of their
            // tags.
            tile.setTag(tileModel);
            DialogModel floatingModel = new DialogModel();
            floatingModel.text = letter;
            floatingModel.view = tile;
            floating.setTag(floatingModel);
            tileRow.addView(tile);
            overlay.addView(floating);
            tiles.add(tile);
        }
        // The drag listener is set on the overlay even when no letters came back.
        overlay.setOnTouchListener(touchListener);
        // the drag area is measured once the new rows are laid out
        overlay.post(new Runnable() {
            @Override
            public void run() {
                containerWidth = overlay.getWidth();
                containerHeight = overlay.getHeight();
                boardWidth = board.getWidth();
                boardHeight = board.getHeight();
            }
        });
        // The popup is dismissed only after the board has been built.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /** hasError true: time is up or some cell is wrong; false: every open cell is right. */
    public final void showResult(boolean hasError) {
        // The win sound needs a media player and the audio setting turned on; the wrong sound has
        // no such check.
        if (!hasError) {
            if (activity.mediaPlayer != null && MainApp.settings.openAudio) {
                activity.playWin();
            }
        } else {
            activity.playWrong();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Removing the touch listener ends dragging for this round.
        overlay.setOnTouchListener(null);
        String rate = "0";
        String times = "0";
        if (ApiCodes.gameMode == -100) {
            if (ApiCodes.totalCount != 0) {
                // The rate is sent in hundredths of a percent: 3 out of 4 gives 7500.
                rate = String.valueOf(Math.round(10000.0 * ApiCodes.correctCount / ApiCodes.totalCount));
            }
            times = String.valueOf(ApiCodes.levelIndex + 1);
        } else {
            if (attempts != 0) {
                rate = String.valueOf(Math.round(10000.0 * correctCount / attempts));
            }
            if (elapsedMillis != 0) {
                // Outside mode -100 the time is sent in whole seconds, rounded, so 83500 ms gives
                // 84; in mode -100 the level number is sent instead.
                times = String.valueOf(Math.round(elapsedMillis / 1000.0));
            }
        }
        new HttpPostTask(activity).submitGameResult(String.valueOf(124), ApiCodes.unitId, times, rate, String.valueOf(MainApp.adManager.gameMode));
        String content;
        int way;
        if (ApiCodes.gameMode == -100) {
            way = hasError ? -1 : 1;
            content = "您一共连过了" + (ApiCodes.levelIndex + 1) + "关!";
        } else {
            // In mode -100, way is -1 or 1 depending on the outcome. Otherwise it is 1 while
            // ApiCodes.gameMode is below the last index of unitList, and 0 from then on.
            way = ApiCodes.gameMode < ApiCodes.unitList.size() - 1 ? 1 : 0;
            content = timesText.getText().toString();
        }
        // The dialog gets the level message or the time text, the rate text, way, and an
        // ActionDispatcher built with code 12 and this fragment.
        new MultiTypeHolder(activity, content, rateText.getText().toString(), way, new ActionDispatcher(12, this)).showDialog();
    }
}
