/*
 * Drives short timed behaviour for many screens through one CountDownTimer subclass. This covers
 * hint and peek labels that revert, dictation items that repeat or advance, a countdown on a
 * confirm button, a stepwise score reveal, game clocks that count up, recordings that stop on time
 * and a payment result check. The constructors fix duration and interval: three seconds for the
 * (type, target) form, 24 hours at 77 ms for touch listeners, a caller's duration at 17 ms for
 * fragments or at one second for any object, five seconds for payment (type 21) and 4.2 s at 0.8 s
 * for the score screen (type 16). onTick and onFinish both switch on type and cast target to the
 * class that type expects. Many types do nothing per tick and act only in onFinish.
 */
package com.nordetor.mjxqyy.countdown;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.aliapi.Alipayresult;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.exercise.exerType1;
import com.nordetor.mjxqyy.exercise.exerType11;
import com.nordetor.mjxqyy.exercise.exerType14;
import com.nordetor.mjxqyy.exercise.exerType2;
import com.nordetor.mjxqyy.exercise.exerType3;
import com.nordetor.mjxqyy.exercise.exerType4;
import com.nordetor.mjxqyy.exercise.exerType7;
import com.nordetor.mjxqyy.exercise.exerType9;
import com.nordetor.mjxqyy.games.gameCross;
import com.nordetor.mjxqyy.games.gameLink;
import com.nordetor.mjxqyy.dorralin.hbGameLink;
import com.nordetor.mjxqyy.dorralin.hbWordWrite;
import app.dorralin.ui.WordListAdapter;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.tingxie.DtTextOnline;
import com.nordetor.mjxqyy.tingxie.DtTextPaper;
import com.nordetor.mjxqyy.tingxie.DtWordOnline;
import com.nordetor.mjxqyy.tingxie.DtWordPaper;
import com.nordetor.mjxqyy.tingxie.TimerFinishRunnable;
import app.ads2.BookDetail;
import app.ads2.PriceInfo;
import app.core.MultiHolder;
import app.core.RequestParams;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.app.word.WordExercise1;
import com.nordetor.app.word.WordExercise2;
import com.nordetor.app.word.WordFinish;
import com.nordetor.app.word.WordWrite;

import java.util.Locale;

public final class TaskCountDownTimer extends CountDownTimer {

    // Selects which screen the timer drives and how the target is cast
    public final int type;
    /**
     * Untyped owner of the timer; the caller must pair it with a type whose branch casts to its
     * class.
     */
    public final Object target;

    /**
     * The interval equals the duration, so this works as a three-second delay whose real effect is
     * onFinish.
     */
    public TaskCountDownTimer(int type, Object target) {
        super(3000L, 3000L);
        this.type = type;
        this.target = target;
    }

    private final void onPeekFinish() {
    }

    private final void onPeekTick(long millisUntilFinished) {
    }

    private final void onHintTick(long millisUntilFinished) {
    }

    private final void onTextOnlineTick(long millisUntilFinished) {
    }

    private final void onTextPaperTick(long millisUntilFinished) {
    }

    private final void onWordOnlineTick(long millisUntilFinished) {
    }

    private final void onWordPaperTick(long millisUntilFinished) {
    }

    private final void onHintFinish() {
    }

    private final void onConfirmTick(long millisUntilFinished) {
    }

    private final void onExerciseTick(long millisUntilFinished) {
    }

    private final void onStarTick(long millisUntilFinished) {
    }

    private final void onWriteTick(long millisUntilFinished) {
    }

    private final void onGameTick(long millisUntilFinished) {
    }

    private final void onRecordTick(long millisUntilFinished) {
    }

    private final void onPaymentTick(long millisUntilFinished) {
    }

    private final void onStarFinish() {
    }

    private final void onFollowTick(long millisUntilFinished) {
    }

    private final void onCrossTick(long millisUntilFinished) {
    }

    private final void onLinkTick(long millisUntilFinished) {
    }

    private final void onSpellTick(long millisUntilFinished) {
    }

    private final void onDrawTick(long millisUntilFinished) {
    }

    private final void onReadTick(long millisUntilFinished) {
    }

    /**
     * Runs once at the end; most branches first check the owner is not destroyed or detached
     * before touching views.
     */
    @Override
    public final void onFinish() {
        switch (this.type) {
            // The peek period is over, so the SpellDialog label returns to its prompt text.
            case 0: {
                TextView spyText = ((SpellDialog) this.target).spyText;
                if (spyText != null) {
                    spyText.setText("点此偷看");
                }
                return;
            }
            case 1: {
                exerType1 exercise = (exerType1) this.target;
                // A destroyed fragment, or one with no activity, has views that should not be
                // updated, so the label is left alone.
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    TextView hintText = exercise.hintText;
                    if (hintText != null) {
                        hintText.setText("点击提示");
                    }
                }
                return;
            }
            case 2: {
                exerType11 exercise = (exerType11) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    TextView hintText = exercise.hintText;
                    if (hintText != null) {
                        hintText.setText("点击偷看");
                    }
                }
                return;
            }
            case 3: {
                exerType14 exercise = (exerType14) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    TextView hintText = exercise.hintText;
                    if (hintText != null) {
                        hintText.setText("点击偷看");
                    }
                }
                return;
            }
            case 4: {
                exerType2 exercise = (exerType2) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    exercise.hintText.setText("点击提示");
                }
                return;
            }
            case 5: {
                exerType3 exercise = (exerType3) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    TextView hintText = exercise.hintText;
                    if (hintText != null) {
                        hintText.setText("点击提示");
                    }
                }
                return;
            }
            case 6: {
                exerType4 exercise = (exerType4) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    TextView hintText = exercise.hintText;
                    if (hintText != null) {
                        hintText.setText("点击提示");
                    }
                }
                return;
            }
            case 7: {
                exerType7 exercise = (exerType7) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    TextView hintText = exercise.hintText;
                    if (hintText != null) {
                        hintText.setText("点击提示");
                    }
                }
                return;
            }
            case 8: {
                exerType9 exercise = (exerType9) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    TextView hintText = exercise.hintText;
                    if (hintText != null) {
                        hintText.setText("点击提示");
                    }
                }
                return;
            }
            // DtTextOnline: the current item has finished one play. startIndex counts plays of the
            // item. With repeatCount 3, the plays at startIndex 0 and 1 replay the same item. The
            // third play gives nextIndex 3, which resets the count and moves to the next item, or
            // wraps to 0 on the last item if looping, or stops with position −1.
            case 9: {
                DtTextOnline online = (DtTextOnline) this.target;
                // Acts only while the owner still holds a timer, and clears it first so the owner
                // no longer treats playback as timed.
                if (!online.destroyed && online.countDownTimer != null) {
                    online.countDownTimer = null;
                    Handler handler = online.handler;
                    if (handler != null) {
                        // Drops any pending posted playback so that only the runnable posted below
                        // runs.
                        handler.removeCallbacksAndMessages(null);
                        online.handler = null;
                    }
                    if (!online.activity.isFinishing() && !online.destroyed) {
                        MediaPlayer player = online.mediaPlayer;
                        if (player != null) {
                            if (player.isPlaying()) {
                                online.mediaPlayer.pause();
                            }
                            PriceInfo item = online.currentItem;
                            if (item != null) {
                                int index = online.startIndex;
                                // Stays true when playback moves to another item and becomes false
                                // when the same item repeats; it is handed to TimerFinishRunnable.
                                boolean advanced = true;
                                int nextIndex = index + 1;
                                int position;
                                if (nextIndex >= online.repeatCount) {
                                    // Item repeated enough times: move on to the next one
                                    online.startIndex = 0;
                                    item.playing = false;
                                    View finishedView = online.getVisibleItemView(online.lvTextlist, item.index);
                                    if (finishedView != null) {
                                        finishedView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                                    }
                                    // On the last item of the adapter list, looping restarts at
                                    // index 0; without looping, playback ends.
                                    if (online.currentItem.index >= online.adapter.items.size() - 1) {
                                        if (online.loopEnabled) {
                                            position = 0;
                                        } else {
                                            position = -1;
                                        }
                                    } else {
                                        position = online.currentItem.index + 1;
                                    }
                                } else {
                                    online.startIndex = nextIndex;
                                    position = item.index;
                                    advanced = false;
                                }
                                // The next play is posted after intervalSeconds × 1000 ms, e.g. 3
                                // gives 3000 ms. A negative position instead clears the item
                                // highlight and resets the button.
                                if (position >= 0) {
                                    online.handler = new Handler();
                                    online.handler.postDelayed(new TimerFinishRunnable(this, position, advanced, 0),
                                            online.intervalSeconds * 1000);
                                } else {
                                    View itemView = online.getVisibleItemView(online.lvTextlist,
                                            online.currentItem.index);
                                    if (itemView != null) {
                                        itemView.setBackgroundResource(R.drawable.shape_textview);
                                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                                    }
                                    online.currentItem.playing = false;
                                    online.currentItem = null;
                                    online.btAction.setText("播放");
                                }
                            }
                        }
                    }
                }
                return;
            }
            // DtTextPaper uses the same repeat and advance scheme with playIndex and interval, but
            // always passes false and the last argument 4 to the runnable.
            case 10: {
                DtTextPaper paper = (DtTextPaper) this.target;
                if (!paper.destroyed && paper.playTimer != null) {
                    paper.playTimer = null;
                    Handler handler = paper.handler;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        paper.handler = null;
                    }
                    if (!paper.activity.isFinishing() && !paper.destroyed) {
                        MediaPlayer player = paper.mediaPlayer;
                        if (player != null) {
                            if (player.isPlaying()) {
                                paper.mediaPlayer.pause();
                            }
                            PriceInfo item = paper.currentItem;
                            if (item != null) {
                                int nextIndex = paper.playIndex + 1;
                                int position;
                                if (nextIndex >= paper.repeatCount) {
                                    paper.playIndex = 0;
                                    item.playing = false;
                                    View finishedView = paper.getChildViewAt(paper.textListView, item.index);
                                    if (finishedView != null) {
                                        finishedView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                                    }
                                    if (paper.currentItem.index >= paper.textAdapter.items.size() - 1) {
                                        if (paper.loop) {
                                            position = 0;
                                        } else {
                                            position = -1;
                                        }
                                    } else {
                                        position = paper.currentItem.index + 1;
                                    }
                                } else {
                                    paper.playIndex = nextIndex;
                                    position = item.index;
                                }
                                if (position >= 0) {
                                    paper.handler = new Handler();
                                    paper.handler.postDelayed(new TimerFinishRunnable(this, position, false, 4),
                                            paper.interval * 1000);
                                } else {
                                    View itemView = paper.getChildViewAt(paper.textListView,
                                            paper.currentItem.index);
                                    if (itemView != null) {
                                        itemView.setBackgroundResource(R.drawable.shape_textview);
                                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                                    }
                                    paper.currentItem.playing = false;
                                    paper.currentItem = null;
                                    paper.actionButton.setText("播放");
                                }
                            }
                        }
                    }
                }
                return;
            }
            // DtWordOnline uses the same scheme over BookDetail words, with playIndex counting
            // plays, the last runnable argument 1, and a button label that resets to 开始.
            case 11: {
                DtWordOnline online = (DtWordOnline) this.target;
                if (!online.destroyed && online.playbackTimer != null) {
                    online.playbackTimer = null;
                    Handler handler = online.handler;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        online.handler = null;
                    }
                    if (!online.activity.isFinishing() && !online.destroyed) {
                        MediaPlayer player = online.mediaPlayer;
                        if (player != null) {
                            if (player.isPlaying()) {
                                online.mediaPlayer.pause();
                            }
                            BookDetail entry = online.currentWord;
                            if (entry != null) {
                                int index = online.playIndex;
                                boolean advanced = true;
                                int nextIndex = index + 1;
                                int position;
                                if (nextIndex >= online.repeatCount) {
                                    online.playIndex = 0;
                                    entry.playing = false;
                                    View finishedView = online.findItemView(online.wordListView, entry.index);
                                    if (finishedView != null) {
                                        finishedView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                                    }
                                    if (online.currentWord.index >= online.wordAdapter.items.size() - 1) {
                                        if (online.loopEnabled) {
                                            position = 0;
                                        } else {
                                            position = -1;
                                        }
                                    } else {
                                        position = online.currentWord.index + 1;
                                    }
                                } else {
                                    online.playIndex = nextIndex;
                                    position = entry.index;
                                    advanced = false;
                                }
                                if (position >= 0) {
                                    online.handler = new Handler();
                                    online.handler.postDelayed(new TimerFinishRunnable(this, position, advanced, 1),
                                            online.intervalSeconds * 1000);
                                } else {
                                    View itemView = online.findItemView(online.wordListView,
                                            online.currentWord.index);
                                    if (itemView != null) {
                                        itemView.setBackgroundResource(R.drawable.shape_textview);
                                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                                    }
                                    online.currentWord.playing = false;
                                    online.currentWord = null;
                                    online.actionButton.setText("开始");
                                }
                            }
                        }
                    }
                }
                return;
            }
            // DtWordPaper uses the same scheme as DtTextPaper over its word list, with the last
            // runnable argument 5.
            case 12: {
                DtWordPaper paper = (DtWordPaper) this.target;
                if (!paper.destroyed && paper.playTimer != null) {
                    paper.playTimer = null;
                    Handler handler = paper.handler;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        paper.handler = null;
                    }
                    if (!paper.activity.isFinishing() && !paper.destroyed) {
                        MediaPlayer player = paper.mediaPlayer;
                        if (player != null) {
                            if (player.isPlaying()) {
                                paper.mediaPlayer.pause();
                            }
                            BookDetail entry = paper.currentWord;
                            if (entry != null) {
                                int nextIndex = paper.playIndex + 1;
                                int position;
                                if (nextIndex >= paper.repeatCount) {
                                    paper.playIndex = 0;
                                    entry.playing = false;
                                    View finishedView = paper.getItemView(paper.wordListView, entry.index);
                                    if (finishedView != null) {
                                        finishedView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                                    }
                                    if (paper.currentWord.index >= paper.wordAdapter.items.size() - 1) {
                                        if (paper.loopEnabled) {
                                            position = 0;
                                        } else {
                                            position = -1;
                                        }
                                    } else {
                                        position = paper.currentWord.index + 1;
                                    }
                                } else {
                                    paper.playIndex = nextIndex;
                                    position = entry.index;
                                }
                                if (position >= 0) {
                                    paper.handler = new Handler();
                                    paper.handler.postDelayed(new TimerFinishRunnable(this, position, false, 5),
                                            paper.intervalSeconds * 1000);
                                } else {
                                    View itemView = paper.getItemView(paper.wordListView,
                                            paper.currentWord.index);
                                    if (itemView != null) {
                                        itemView.setBackgroundResource(R.drawable.shape_textview);
                                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                                    }
                                    paper.currentWord.playing = false;
                                    paper.currentWord = null;
                                    paper.playButton.setText("播放");
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Once the countdown ends, the confirm button is enabled again, gets its normal
            // background and loses the seconds shown by onTick.
            case 13: {
                MultiHolder holder = (MultiHolder) this.target;
                ((Button) holder.helper).setEnabled(true);
                ((Button) holder.helper).setBackgroundResource(R.drawable.selector_button_com);
                ((Button) holder.helper).setText("确定");
                return;
            }
            // The hint label of WordExercise1 reverts once the fragment is still live.
            case 14: {
                WordExercise1 exercise = (WordExercise1) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    TextView hintText = exercise.tipsView;
                    if (hintText != null) {
                        hintText.setText("点击提示");
                    }
                }
                return;
            }
            case 15: {
                WordExercise2 exercise = (WordExercise2) this.target;
                if (!exercise.destroyed && exercise.getActivity() != null) {
                    exercise.tipsView.setText("点击提示");
                }
                return;
            }
            case 16: {
                // After the reveal ticks, all five score levels are applied again with false,
                // while the per-tick path applied them with true; the owner must not be destroyed
                // and all four star views must exist.
                WordFinish finish = (WordFinish) this.target;
                if (!finish.destroyed && !finish.activity.isFinishing() && finish.readStar1 != null
                        && finish.writeStar1 != null && finish.useStar1 != null && finish.totalStar1 != null) {
                    WordFinish.applyScoreLevels30(finish, false);
                    WordFinish.applyScoreLevels50(finish, false);
                    WordFinish.applyScoreLevels60(finish, false);
                    WordFinish.applyScoreLevels80(finish, false);
                    WordFinish.applyScoreLevels90(finish, false);
                }
                return;
            }
            case 17: {
                WordWrite write = (WordWrite) this.target;
                if (!write.destroyed && write.getActivity() != null) {
                    TextView peekText = write.peekText;
                    if (peekText != null) {
                        peekText.setText("点此偷看");
                    }
                }
                return;
            }
            // The hbGameLink clock has no end action.
            case 18:
                break;
            // Stops the recording held by the WordListAdapter unless its main screen is destroyed.
            // A stop failure is only logged, and recordHelper is cleared either way.
            case 19: {
                WordListAdapter session = (WordListAdapter) this.target;
                if (session.main.destroyed) {
                    break;
                }
                AudioRecorder recorder = session.recordHelper;
                if (recorder != null) {
                    try {
                        recorder.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    session.recordHelper = null;
                }
                break;
            }
            case 20: {
                hbWordWrite write = (hbWordWrite) this.target;
                if (!write.destroyed && write.getActivity() != null) {
                    TextView peekText = write.peekText;
                    if (peekText != null) {
                        peekText.setText("点此偷看");
                    }
                }
                return;
            }
            // When the wait ends, an HttpPostTask is started for the Alipayresult screen to query
            // the order result.
            case 21:
                new HttpPostTask((Alipayresult) this.target).queryAlipayOrder(String.valueOf(12));
                return;
            case 22: {
                // PhoneticFollow stops and clears its recorder in the same way, but only while the
                // activity is open and the screen is not destroyed.
                PhoneticFollow follow = (PhoneticFollow) this.target;
                if (!follow.activity.isFinishing() && !follow.destroyed) {
                    AudioRecorder recorder = follow.audioHelper;
                    if (recorder != null) {
                        try {
                            recorder.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        follow.audioHelper = null;
                    }
                }
                return;
            }
            // Types with no end action do nothing.
            default:
                return;
        }
    }

    /**
     * Runs each interval; only types 13, 16, 18, 21, 23 and the default branch act here.
     */
    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.type) {
            // These types act only in onFinish.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return;
            // Shows the whole seconds left on the button, e.g. 4300 ms gives 4 by integer
            // division.
            case 13:
                ((Button) ((MultiHolder) this.target).helper)
                        .setText(String.format(Locale.getDefault(), "确定(%d)秒",
                                Long.valueOf(millisUntilFinished / 1000L)));
                return;
            // The exercise types 14 and 15 have no per-tick work.
            case 14:
            case 15:
                break;
            // The counter counts up from finish.counter's current value, and counts 1 to 5 each
            // reveal one further level. With 4200 ms at 800 ms, that is about five ticks; counts
            // past 5 do nothing.
            case 16: {
                WordFinish finish = (WordFinish) this.target;
                if (!finish.activity.isFinishing() && finish.readStar1 != null
                        && finish.writeStar1 != null && finish.useStar1 != null && finish.totalStar1 != null) {
                    int counter = finish.counter + 1;
                    finish.counter = counter;
                    // Reveal one score level per tick
                    switch (counter) {
                        case 1:
                            WordFinish.applyScoreLevels30(finish, true);
                            break;
                        case 2:
                            WordFinish.applyScoreLevels50(finish, true);
                            break;
                        case 3:
                            WordFinish.applyScoreLevels60(finish, true);
                            break;
                        case 4:
                            WordFinish.applyScoreLevels80(finish, true);
                            break;
                        case 5:
                            WordFinish.applyScoreLevels90(finish, true);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            // The hbGameLink clock counts up: elapsed = 24 h − time left, e.g. a tick at
            // 86,390,000 ms left gives 10,000 ms.
            case 18: {
                GameTouchListener listener = (GameTouchListener) this.target;
                if (!((hbGameLink) listener.target).activity.isFinishing()) {
                    hbGameLink game = (hbGameLink) listener.target;
                    // Elapsed time of the 24-hour countdown, reset when out of range
                    long elapsed = 86400000L - millisUntilFinished;
                    game.elapsedMillis = elapsed;
                    // Values outside 1 ms to 24 h are shown as 0.
                    if (elapsed <= 0L || elapsed > 86400000L) {
                        game.elapsedMillis = 0L;
                    }
                    game.updateStats();
                }
            }
            // Type 18 continues into this return after updating its stats.
            case 17:
                return;
            // Counts down the seconds on the back button while the payment is confirmed, then
            // falls through to the return of types 19 and 20.
            case 21: {
                String message = RequestParams.buildPath("正在确认支付，请稍候（",
                        (int) (millisUntilFinished / 1000L), "）秒，不要退出本页面。");
                ((Alipayresult) this.target).backButton.setText(message);
            }
            case 19:
            case 20:
                return;
            // The gameCross clock counts up with the same 24-hour formula and reset, then falls
            // through to type 22's return.
            case 23: {
                GameTouchListener listener = (GameTouchListener) this.target;
                if (!((gameCross) listener.target).activity.isFinishing()) {
                    gameCross game = (gameCross) listener.target;
                    long elapsed = 86400000L - millisUntilFinished;
                    game.elapsedMillis = elapsed;
                    if (elapsed <= 0L || elapsed > 86400000L) {
                        game.elapsedMillis = 0L;
                    }
                    game.refreshStats();
                }
            }
            case 22:
                return;
            // Any type not listed is treated as a gameLink game, so target must be a
            // GameTouchListener whose target is a gameLink.
            default: {
                GameTouchListener listener = (GameTouchListener) this.target;
                if (!((gameLink) listener.target).activity.isFinishing()) {
                    gameLink game = (gameLink) listener.target;
                    long elapsed = 86400000L - millisUntilFinished;
                    game.elapsedMillis = elapsed;
                    if (elapsed <= 0L || elapsed > 86400000L) {
                        game.elapsedMillis = 0L;
                    }
                    game.refreshStats();
                }
                return;
            }
        }
    }

    /**
     * A 24-hour duration lets the game clocks count up from 86,400,000 ms minus the time left; the
     * type should be 18, 23 or one the default branch handles.
     */
    public TaskCountDownTimer(View.OnTouchListener listener, int type) {
        super(86400000L, 77L);
        this.type = type;
        this.target = listener;
    }

    /**
     * Ticks every 17 ms, roughly once per frame, for the caller's duration.
     */
    public TaskCountDownTimer(BaseFragment fragment, long millis, int type) {
        super(millis, 17L);
        this.type = type;
        this.target = fragment;
    }

    /**
     * One-second ticks for any owner, such as the confirm button countdown of type 13, which shows
     * whole seconds.
     */
    public TaskCountDownTimer(Object target, long millis, int type) {
        super(millis, 1000L);
        this.type = type;
        this.target = target;
    }

    /**
     * Five one-second ticks for the message on the back button, then onFinish starts the payment
     * query.
     */
    public TaskCountDownTimer(Alipayresult alipayresult) {
        super(5000L, 1000L);
        this.type = 21;
        this.target = alipayresult;
    }

    /**
     * Fixes the 4.2 s duration and 0.8 s interval that pace the stepwise score reveal of type 16.
     */
    public TaskCountDownTimer(WordFinish fragment) {
        super(4200L, 800L);
        this.type = 16;
        this.target = fragment;
    }
}
