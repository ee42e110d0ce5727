/*
 * Runs a word-matching card game over a picture book's word list. Each round deals a pair of cards
 * for each of several randomly chosen words. One card shows the word and the other shows its
 * meaning, laid out in a grid four cells wide. startNewGame resets the counters and timer, builds
 * the cards and their cells, and gives every cell one shared touch listener. updateCell redraws a
 * cell from the card in its tag according to the card's index state. updateStats turns the shared
 * counters into the accuracy and elapsed-time labels.
 */
package com.nordetor.mjxqyy.dorralin;

import Ilil.TaskRunnable;

import VeldaLix.MultiTypeHolder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.GameItem;

import app.dorralin.ui.BookWordListNavListener;
import listeners.ListRow;

import app.ads2.BookRecord;

import appstate.ApiCodes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class hbGameLink extends BaseFragment {

    public LinearLayout gameLayout;
    public LinearLayout linkContainer;
    public TextView timesText, rateText;
    /**
     * Six bomb drawables, loaded once per view and reused as the animation frames for every card
     * that reaches state 3.
     */
    public ArrayList bombFrames;
    /**
     * totalCount and correctCount are the denominator and numerator of the accuracy label; all
     * three counters go back to zero at the start of each round.
     */
    public int totalCount;
    public int correctCount;
    public int matchedCount;
    public long elapsedMillis;
    public TaskCountDownTimer timer;
    /**
     * Reset to null at the start of every round, together with the grid.
     */
    public ListRow selectedCard;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pageKey = "HBGameLink";
        return inflater.inflate(R.layout.fragment_gamelink, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels and drops the round timer so it stops once its views are gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(ApiCodes.category, "绘本单词游戏");

        gameLayout = rootView.findViewById(R.id.llGameLink);
        linkContainer = rootView.findViewById(R.id.llLinkItem);
        timesText = rootView.findViewById(R.id.tvTimes);
        rateText = rootView.findViewById(R.id.tvRate);

        // The frames must be loaded before startNewGame, because updateCell reads this list as
        // soon as a card reaches state 3.
        bombFrames = new ArrayList<>();
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_1));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_2));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_3));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_4));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_5));
        bombFrames.add(getResources().getDrawable(R.drawable.animate_bomb_6));

        rootView.findViewById(R.id.ivBack).setOnClickListener(new BookWordListNavListener(this));

        startNewGame();
    }

    public final void updateStats() {
        String rate;
        // With no attempts the label shows "--" and nothing is divided by zero; otherwise, for
        // example, 3 correct of 4 gives 0.75, formatted as "75.00%".
        if (totalCount == 0) {
            rate = "正确率  --";
        } else {
            DecimalFormat re = new DecimalFormat("0.00%");
            double rateVal = correctCount * 1.0 / totalCount;
            rate = "正确率  " + re.format(rateVal);
        }
        rateText.setText(rate);

        String time;
        if (elapsedMillis == 0) {
            time = "用时  --";
        } else {
            long minute = elapsedMillis / (60 * 1000);
            // second keeps the leftover milliseconds, not whole seconds; 75500 ms gives minute 1
            // and second 15500, shown as "1:15.500".
            long second = elapsedMillis % (60 * 1000);
            DecimalFormat se = new DecimalFormat("00.000");
            time = "用时  " + minute + ":" + se.format(second * 1.0 / 1000);
        }
        timesText.setText(time);
    }

    public final void startNewGame() {
        // The old timer is stopped before anything is rebuilt, so it cannot keep running into the
        // new round.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();

        linkContainer.removeAllViews();
        selectedCard = null;

        ArrayList<ListRow> cards = new ArrayList<ListRow>();

        // nextInt(29) picks an index from 0 to 28 into CommonUtils.emptyIntsB.
        int bgIndex = new Random().nextInt(29);
        gameLayout.setBackgroundResource(CommonUtils.emptyIntsB[bgIndex]);

        elapsedMillis = 0;
        totalCount = 0;
        correctCount = 0;
        matchedCount = 0;
        // All counters are zero at this point, so both labels show "--".
        updateStats();

        // 按单词数量决定本局的配对数
        ArrayList allRecords = ApiCodes.bookWords;
        int total;
        // The word count sets the number of pairs: 25 or more words give 12, 21 to 24 give 10, 17
        // to 20 give 8, and anything smaller gives 6. For example, 18 words give 8 pairs, which is
        // 16 cards.
        if (allRecords.size() > 24) {
            total = 12;
        } else if (allRecords.size() > 20) {
            total = 10;
        } else if (allRecords.size() > 16) {
            total = 8;
        } else {
            total = 6;
        }

        // Shuffles the shared ApiCodes.bookWords list in place, so the first total entries are a
        // random pick and the list keeps its new order for other readers.
        Collections.shuffle(allRecords);

        // 每个单词生成一对卡片：一张显示单词，一张显示释义
        for (int i = 0; i < allRecords.size() && i < total; i++) {
            BookRecord bookRecord = (BookRecord) allRecords.get(i);

            // The two cards of a pair differ only in faceUp; the cards are shuffled once dealt.
            ListRow cardFront = new ListRow();
            cardFront.title = bookRecord.word;
            cardFront.content = bookRecord.meaning;
            // Index 0 is the default state, drawn with the default background.
            cardFront.index = 0;
            cardFront.visible = true;
            cards.add(cardFront);

            ListRow cardBack = new ListRow();
            cardBack.title = bookRecord.word;
            cardBack.content = bookRecord.meaning;
            cardBack.index = 0;
            // visible false makes updateCell show the meaning instead of the word.
            cardBack.visible = false;
            cards.add(cardBack);

            // Ends equal to the number of pairs dealt, which is the smaller of the word count and
            // total.
            matchedCount++;
        }
        Collections.shuffle(cards);

        // One listener instance, built with code 9 and this fragment, serves every cell.
        GameTouchListener onTouchListener = new GameTouchListener(9, this);

        LinearLayout rowContainer = null;
        int padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
        for (int i = 0; i < cards.size(); i++) {
            ListRow card = cards.get(i);

            // 每行四张卡片
            if (i % 4 == 0) {
                rowContainer = new LinearLayout(activity);
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                rowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linkContainer.addView(rowContainer);
            }

            LinearLayout cellContainer = new LinearLayout(activity);
            cellContainer.setOrientation(LinearLayout.HORIZONTAL);

            // A width of 0 with weight 1 gives each of the four cells in a row an equal share of
            // the width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(padding, padding, padding, padding);
            params.gravity = Gravity.CENTER;
            cellContainer.setGravity(Gravity.CENTER);
            cellContainer.setPadding(padding, padding, padding, padding);
            cellContainer.setLayoutParams(params);


            TextView cellText = new TextView(activity);
            params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp80),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp80));
            params.gravity = Gravity.CENTER;
            cellText.setGravity(Gravity.CENTER);
            cellText.setBackgroundResource(R.drawable.shape_gameitem_default);
            cellText.setTextColor(Color.WHITE);
            cellText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            cellText.setLayoutParams(params);

            cellContainer.addView(cellText);

            rowContainer.addView(cellContainer);

            // The tag and card.container link the cell and the card both ways, and updateCell
            // finds the card through the tag.
            cellContainer.setTag(card);
            card.container = cellContainer;
            cellContainer.setOnTouchListener(onTouchListener);
            updateCell(cellContainer);
        }

        // 用空白占位补齐最后一行
        if (rowContainer != null) {
            int remaining = 4 - rowContainer.getChildCount();
            for (int i = 0; i < remaining; i++) {
                Space cellContainer = new Space(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                params.setMargins(padding, padding, padding, padding);
                cellContainer.setLayoutParams(params);
                rowContainer.addView(cellContainer);
            }
        }
    }

    /**
     * Redraws one cell from its tagged card: the text comes from visible, and the background and
     * effects come from index, where 0, 1 and 2 pick plain backgrounds and 3, 4 and 5 also change
     * the cell's behaviour.
     */
    public final void updateCell(View cellContainer) {
        ListRow card = (ListRow) cellContainer.getTag();
        LinearLayout layoutCell = (LinearLayout) cellContainer;
        TextView cellText = (TextView) layoutCell.getChildAt(0);
        if (card.visible) {
            cellText.setText(card.title);
        } else {
            cellText.setText(card.content);
        }

        if (card.index == 0) {
            cellText.setBackgroundResource(R.drawable.shape_gameitem_default);
        } else if (card.index == 1) {
            cellText.setBackgroundResource(R.drawable.shape_gameitem_press);
        } else if (card.index == 2) {
            cellText.setBackgroundResource(R.drawable.shape_gameitem_select);
        } else if (card.index == 3) {
            cellText.setText("");
            // The animation is built only when the card has none, so redrawing a card that is
            // already in state 3 does not restart it.
            if (card.item == null) {
                card.item = new GameItem(new MultiTypeHolder(this, card, layoutCell, 19));
                for (Object bombFrame : bombFrames) {
                    card.item.addFrame((Drawable) bombFrame, 80);
                }
                // 动画总时长：有帧时按每帧 80ms 计算，否则累加各帧时长
                GameItem animation = card.item;
                // With the six frames this is 6 × 80 = 480 ms; the summing branch runs only when
                // the frame list is empty.
                int duration = bombFrames.size() * 80;
                if (duration > 0) {
                    animation.totalDuration = duration;
                } else {
                    animation.totalDuration = 0;
                    for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                        animation.totalDuration = animation.getDuration(i) + animation.totalDuration;
                    }
                }
                cellText.setBackground(card.item);
                card.item.start();
            }
        } else if (card.index == 4) {
            cellText.setBackgroundResource(R.drawable.shape_gameitem_wrong);

            // The selected flag limits each card to one delayed task, however many times it is
            // redrawn in state 4.
            if (!card.selected) {
                card.selected = true;
                Handler handler = new Handler();
                // After 500 ms a TaskRunnable with code 6 runs for this card and cell on the
                // looper of the thread that called this method.
                handler.postDelayed(new TaskRunnable(this,card,layoutCell,6), 500);
            }

        } else if (card.index == 5) {
            cellText.setText("");
            cellText.setBackground(null);
            cellText.setBackgroundResource(R.drawable.shape_gameitem_disapear);
            // The cell is unlinked from its card, so afterwards its tag no longer holds a card.
            cellContainer.setTag(null);
            card.container = null;
        }
    }
}
