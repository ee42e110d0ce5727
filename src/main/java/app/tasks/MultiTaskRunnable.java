/*
 * Runs one of several deferred actions picked by an integer op code, acting on an owner object and
 * a payload supplied at construction. Most branches take a recorded audio file path, load it into
 * a screen's MediaPlayer, start playback and update that screen's hint, score and state fields.
 * Two branches make a blocking payment or authorization call and post the result map to a Handler
 * as a Message. One branch forwards a click to a listener. The types of target and arg must match
 * what the chosen branch casts them to, or run throws ClassCastException.
 */
package app.tasks;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.ConditionVariable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.ListHolder;
import com.nordetor.mjxqyy.countdown.ReadDialog;
import com.nordetor.mjxqyy.aliapi.Alifind;
import com.nordetor.mjxqyy.diandu.ClickTextDialog;
import com.nordetor.mjxqyy.diandu.RecordClickListener2;
import com.nordetor.mjxqyy.exercise.exerType8;
import com.nordetor.mjxqyy.exercise.ExerciseRecordClickListener;
import com.nordetor.app.home.goBuy;
import com.nordetor.mjxqyy.dorralin.hbWordMain;
import com.nordetor.mjxqyy.dorralin.hbWordRead;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.player.video.RecordToggleClickListener;
import com.nordetor.player.video.videoMain;
import com.nordetor.player.video.PlayItem;

import adapter.UnitListAdapter;
import Ilil.TaskRunnable;
import phonetics.FollowRecordWorker;
import VeldaLix.MultiTypeHolder;
import app.core.MultiHolder;
import app.dorralin.ui.ReadRecordListener;
import app.dorralin.ui.RecordButtonListener;
import app.ads2.UserProfile;
import adapters.TaskDispatcher;
import prineRio.RecordClickListener;
import prineRio.VideoItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Chooses the branch in run. It is fixed once the object is built.
     */
    public final int taskId;
    /**
     * Object that the branch casts and acts on. Its required type depends on taskId: for example
     * MultiTypeHolder for ops 4, 5, 6 and 14, MultiHolder for 8 and 18, and goBuy for 7.
     */
    public final Object target;
    /**
     * Per-op payload: a recording file path for the playback ops, the request string for ops 7 and
     * 17, or a RecordButtonListener for op 13.
     */
    public final Object arg;

    /**
     * owner becomes target and view becomes arg. For example, (holder, recordingPath, 4) later
     * plays recordingPath in the holder's ListHolder read dialog.
     */
    public MultiTaskRunnable(Object owner, Object view, int op) {
        this.taskId = op;
        this.target = owner;
        this.arg = view;
    }

    // Same as above with the two objects in swapped order; the flag is unused
    public MultiTaskRunnable(Object view, Object owner, int op, boolean track) {
        this.taskId = op;
        this.arg = view;
        this.target = owner;
    }

    // Settle step of a swipe-dismiss behavior (op == 22); the flag is unused
    public MultiTaskRunnable(SwipeDismissBehavior owner, View view, boolean track) {
        // taskId is always 22 here, whatever the arguments.
        this.taskId = 22;
        this.target = owner;
        this.arg = view;
    }

    @Override
    public final void run() {
        // A taskId with no matching case leaves run without any effect.
        switch (taskId) {
            case 5:
                // The dialog owner is reached through the holder's tertiary RecordClickListener2.
                ClickTextDialog parent = ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner;
                Dialog dialog = parent.dialog;
                // Skips everything once the dialog is gone or has no window, so its views are not
                // touched after it closes.
                if (dialog == null || dialog.getWindow() == null) {
                    break;
                }
                // Sets the stop icon, shows score progress only when scoreEnabled, sets playState
                // to 3, then reset, setDataSource, prepare and start. MediaPlayer needs reset
                // before a new data source, and prepare is synchronous on the calling thread.
                try {
                    ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.stopButton.setImageResource(R.drawable.ic_stop);
                    if (((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.scoreEnabled) {
                        ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.scoreProgress.setVisibility(View.VISIBLE);
                        ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.scoreView.setText("正在评分，请稍候");
                    }
                    ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.recordHint.setText("正在播放您的录音。");
                    ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.playState = 3;
                    ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.completionPlayer.reset();
                    ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.completionPlayer.setDataSource((String) arg);
                    ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.completionPlayer.prepare();
                    ((RecordClickListener2) ((MultiTypeHolder) target).tertiary).owner.completionPlayer.start();
                } catch (IOException e) {
                    // Only the trace is printed. The icon, text and playState set above stay as
                    // they are.
                    e.printStackTrace();
                }
                break;
            case 20:
                // The host of the worker's adapter is the PhoneticFollow screen. The destroyed
                // flag prevents work on a screen that has already been torn down.
                PhoneticFollow ui = (PhoneticFollow) ((FollowRecordWorker) target).adapter.host;
                if (!ui.destroyed) {
                    ((FollowRecordWorker) target).profile.isRecording = false;
                    // The profile's recording flag is cleared first, then the path and the
                    // worker's image view go to the static playRecord.
                    PhoneticFollow.playRecord(ui, (String) arg, ((FollowRecordWorker) target).imageView);
                }
                break;
            case 4:
                ListHolder listHolder = (ListHolder) ((MultiTypeHolder) target).tertiary;
                // Nothing happens while the activity is finishing or while recordingActive is
                // true, so playback never overlaps a recording in progress.
                if (!listHolder.readDialog.activity.isFinishing()) {
                    ReadDialog repeatRead = listHolder.readDialog;
                    if (!repeatRead.recordingActive) {
                        listHolder.readDialog.playState = 3;
                        listHolder.readDialog.recordHint.setText("正在播放您的录音。");
                        // A player that is still playing is stopped before reset.
                        if (listHolder.readDialog.mediaPlayer.isPlaying()) {
                            listHolder.readDialog.mediaPlayer.stop();
                        }

                        listHolder.readDialog.mediaPlayer.reset();
                        // If setDataSource or prepare throws, the trace is printed and flow still
                        // reaches the isPlaying check below.
                        try {
                            listHolder.readDialog.mediaPlayer.setDataSource((String) arg);
                            listHolder.readDialog.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Starts only when not already playing, and records tvPlayrecordText as
                        // lastClickedId first.
                        if (!listHolder.readDialog.mediaPlayer.isPlaying()) {
                            listHolder.readDialog.lastClickedId = R.id.tvPlayrecordText;
                            listHolder.readDialog.mediaPlayer.start();
                        }
                    }
                }
                break;
            case 18:
                // The rhyme screen is reached through the holder's owner listener.
                rhymeMain rhymeMain = ((RecordClickListener) ((MultiHolder) target).owner).rhyme;
                if (!rhymeMain.destroyed) {
                    rhymeMain.playState = 3;
                    // Score progress is shown and the score text cleared only for items with count
                    // above 0. An item with count 0 leaves the score UI untouched.
                    if (((VideoItem) ((MultiHolder) target).view).count > 0) {
                        rhymeMain.scoreProgress.setVisibility(View.VISIBLE);
                        ((RecordClickListener) ((MultiHolder) target).owner).rhyme.scoreText.setText("");
                    }

                    ((RecordClickListener) ((MultiHolder) target).owner).rhyme.audioPlayer.reset();
                    // On failure playState drops back to 0 and the break skips start and the label
                    // and icon updates.
                    try {
                        ((RecordClickListener) ((MultiHolder) target).owner).rhyme.audioPlayer.setDataSource((String) arg);
                        ((RecordClickListener) ((MultiHolder) target).owner).rhyme.audioPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        rhymeMain.playState = 0;
                        break;
                    }
                    ((RecordClickListener) ((MultiHolder) target).owner).rhyme.audioPlayer.start();
                    ((RecordClickListener) ((MultiHolder) target).owner).rhyme.playRecordText.setText("点击停止");
                    ((RecordClickListener) ((MultiHolder) target).owner).rhyme.playRecordIcon.setImageLevel(0);
                }
                break;
            case 8:
                videoMain videoMain = ((RecordToggleClickListener) ((MultiHolder) target).owner).main;
                // Follows the same steps as op 18 on the video screen: playState 3, score UI only
                // when count > 0, then reset and prepare, with a reset to 0 and exit on
                // IOException.
                videoMain.playState = 3;
                if (((PlayItem) ((MultiHolder) target).view).count > 0) {
                    videoMain.scoreProgress.setVisibility(View.VISIBLE);
                    ((RecordToggleClickListener) ((MultiHolder) target).owner).main.scoreLabel.setText("");
                }

                ((RecordToggleClickListener) ((MultiHolder) target).owner).main.mediaPlayer.reset();
                try {
                    ((RecordToggleClickListener) ((MultiHolder) target).owner).main.mediaPlayer.setDataSource((String) arg);
                    ((RecordToggleClickListener) ((MultiHolder) target).owner).main.mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    videoMain.playState = 0;
                    break;
                }
                ((RecordToggleClickListener) ((MultiHolder) target).owner).main.mediaPlayer.start();
                ((RecordToggleClickListener) ((MultiHolder) target).owner).main.playRecordLabel.setText("点击停止");
                ((RecordToggleClickListener) ((MultiHolder) target).owner).main.playRecordIcon.setImageLevel(0);
                break;
            case 14:
                ReadRecordListener readRecordListener = (ReadRecordListener) ((MultiTypeHolder) target).tertiary;
                // Two guards: the activity must not be finishing and the screen must not be
                // destroyed.
                if (!readRecordListener.wordRead.activity.isFinishing()) {
                    hbWordRead wordRead = readRecordListener.wordRead;
                    if (!wordRead.destroyed) {
                        // This screen tracks its playback phase in clickCount, set to 3 here.
                        readRecordListener.wordRead.clickCount = 3;
                        readRecordListener.wordRead.recordText.setText("正在播放您的录音。");
                        if (readRecordListener.wordRead.mediaPlayer.isPlaying()) {
                            readRecordListener.wordRead.mediaPlayer.stop();
                        }

                        readRecordListener.wordRead.mediaPlayer.reset();
                        try {
                            readRecordListener.wordRead.mediaPlayer.setDataSource((String) arg);
                            readRecordListener.wordRead.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!readRecordListener.wordRead.mediaPlayer.isPlaying()) {
                            // index records rlPlayRecord as the control that started playback, set
                            // just before start.
                            readRecordListener.wordRead.index = R.id.rlPlayRecord;
                            readRecordListener.wordRead.mediaPlayer.start();
                        }
                    }
                }
                break;
            case 6:
                ExerciseRecordClickListener exerciseRecordClickListener = (ExerciseRecordClickListener) ((MultiTypeHolder) target).tertiary;
                if (!exerciseRecordClickListener.owner.activity.isFinishing()) {
                    exerType8 exerType = exerciseRecordClickListener.owner;
                    if (!exerType.destroyed) {
                        // The score area, its progress and the waiting text are shown, and the
                        // comment text is hidden, before the recording plays.
                        exerType.scoreLayout.setVisibility(View.VISIBLE);
                        exerciseRecordClickListener.owner.scoreProgress.setVisibility(View.VISIBLE);
                        exerciseRecordClickListener.owner.commentText.setVisibility(View.INVISIBLE);
                        exerciseRecordClickListener.owner.scoreText.setText("正在评分，请稍候...");
                        // wordIndex is set to 3 for the playback phase on this screen.
                        exerciseRecordClickListener.owner.wordIndex = 3;
                        exerciseRecordClickListener.owner.recordHintText.setText("正在播放您的录音。");
                        if (exerciseRecordClickListener.owner.mediaPlayer.isPlaying()) {
                            exerciseRecordClickListener.owner.mediaPlayer.stop();
                        }

                        exerciseRecordClickListener.owner.mediaPlayer.reset();
                        try {
                            exerciseRecordClickListener.owner.mediaPlayer.setDataSource((String) arg);
                            exerciseRecordClickListener.owner.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!exerciseRecordClickListener.owner.mediaPlayer.isPlaying()) {
                            // Here playState receives a view id rather than a small phase number.
                            exerciseRecordClickListener.owner.playState = R.id.tvPlayrecordText;
                            exerciseRecordClickListener.owner.mediaPlayer.start();
                        }
                    }
                }
                break;
            case 7:
                // payV2 returns only after the payment flow ends, so this branch suits a worker
                // thread. The result map is handed back through goBuy's payHelper with what = 1.
                Map<String, String> result = new PayTask(((goBuy) target).activity).payV2((String) arg, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                ((goBuy) target).payHelper.sendMessage(msg);
                break;
            case 17:
                // Same pattern for authorization, with Alifind passed as the AuthTask context.
                // what = 2 lets a handler tell the auth result apart from a pay result.
                Map<String, String> result2 = new AuthTask(((Alifind) target)).authV2((String) arg, true);
                Message authMsg = new Message();
                authMsg.what = 2;
                authMsg.obj = result2;
                ((Alifind) target).handler.sendMessage(authMsg);
                break;
            // Calls the listener's onClick directly, with the target's audioButton as the clicked
            // view.
            case 13:
                ((RecordButtonListener) arg).onClick(((hbWordMain) target).audioButton);
                break;
        }
    }
}
