/*
 * Carries out one of a set of small UI jobs picked by an integer kind: resizing text to fit,
 * equalising row heights, recording view sizes, dismissing or finishing screens, resetting
 * recording controls, and driving media playback. The constructor fixes kind and target; run()
 * casts target to the type that kind expects and reads or writes that object's fields, so the
 * target must already be set up before run() is called. Several jobs post the same instance back
 * to a handler so they repeat, most notably the two media polling jobs, which rerun every 27 ms.
 * Kinds with no case return without doing anything.
 */
package app.dispatch;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.aliapi.Alipayresult;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.trackFragment;
import com.nordetor.mjxqyy.exercise.exerType3;
import com.nordetor.mjxqyy.exercise.exerUnit;
import com.nordetor.mjxqyy.exercise.ExerciseDragTouchListener;
import com.nordetor.app.home.Dictionary;
import com.nordetor.app.home.selectBook;
import com.nordetor.mjxqyy.dorralin.hbMain;
import com.nordetor.mjxqyy.pay.qcode.Qcodepay;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.settings.sysInfo;
import com.nordetor.mjxqyy.tingxie.DtWordOnline;
import com.nordetor.mjxqyy.tingxie.DtWordOnlineTouchListener;
import com.nordetor.mjxqyy.utilitis.BaseActivity;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.DispatchListener;
import com.nordetor.mjxqyy.utilitis.GameItem;
import com.nordetor.player.video.FilmPlayOnActivity;
import com.nordetor.player.video.RecordToggleClickListener;
import com.nordetor.player.video.videoMain;
import com.nordetor.player.video.PlayItem;
import com.nordetor.mjxqyy.view.AutoSwitchImageView;
import app.ads2.ChapterGroup;
import app.core.MultiHolder;
import app.dorralin.ui.WordListAdapter;
import prineRio.RecordClickListener;
import prineRio.VideoItem;
import app.widget.SwitchAnimationListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs one of many small UI jobs, chosen by kind. The type that target must have depends on kind,
 * and a mismatch fails with ClassCastException when run() executes. Any kind above 28 does
 * nothing.
 */
public final class TaskRunner implements Runnable {
    /**
     * Selects the switch case in run(); it is final, so one instance always performs the same job.
     */
    public final int kind;
    /**
     * The object the job acts on. It is public and not final, so it can be swapped between runs,
     * but it must still match the class that kind casts it to.
     */
    public Object target;

    /**
     * Stores both values without checking them; a wrong pairing only shows up as an exception when
     * run() executes.
     */
    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        try {
            // Any kind without a matching case, including 0, 2, 4, 5 and 7, leaves the switch and
            // returns silently.
            switch (kind) {
                case 1:
                    ((View) target).setEnabled(true);
                    return;
                // Kinds 3 and 22 do the same thing for two different activity classes: they close
                // the app's tracked activities and then start the Advert screen with the extra
                // hasadv set to 0.
                case 3: {
                    MainApp.finishActivities();
                    Intent intent = new Intent(((Qcodepay) target).getApplicationContext(), Advert.class);
                    intent.putExtra("hasadv", 0);
                    ((Qcodepay) target).startActivity(intent);
                    return;
                }
                case 6:
                    ((Activity) target).finish();
                    return;
                // The available width subtracts the parent's horizontal padding, the title's own
                // padding, and two dp44 dimensions. For example, 720 − 16 − 16 − 8 − 8 = 672, and
                // with dp44 at 132 px that leaves 672 − 264 = 408 px.
                case 8: {
                    trackFragment fragment = (trackFragment) target;
                    TextView textView = fragment.titleView;
                    RelativeLayout relativeLayout = (RelativeLayout) textView.getParent();
                    float width = (((relativeLayout.getWidth() - relativeLayout.getPaddingLeft()) - relativeLayout.getPaddingRight()) - textView.getPaddingLeft()) - textView.getPaddingRight();
                    Resources resources = fragment.getResources();
                    int dimenId = R.dimen.App_size_dp44;
                    float dimensionPixelSize2 = width - (resources.getDimensionPixelSize(dimenId) * 2);
                    // Sizes are in pixels, because unit 0 is TypedValue.COMPLEX_UNIT_PX. Each pass
                    // applies the current size before measuring, then steps down 2 px. Starting at
                    // 40 px with text measuring 450, 427 and 405 px, the sizes 40, 38 and 36 are
                    // applied, and the loop stops at 36. It also stops once the next size would be
                    // 2 px or less, whether the text fits or not.
                    float textSize = textView.getTextSize();
                    // Shrink the title until it fits the available width.
                    do {
                        textView.setTextSize(0, textSize);
                        textSize -= 2.0f;
                    } while (textSize > 2.0f && textView.getPaint().measureText(textView.getText().toString()) > dimensionPixelSize2);
                    return;
                }
                case 9: {
                    // Copies the content view's current size into the exercise. Before layout has
                    // run, getHeight() and getWidth() return 0.
                    exerType3 exerType3Var = (exerType3) target;
                    exerType3Var.viewHeight = exerType3Var.contentView.getHeight();
                    exerType3Var.viewWidth = exerType3Var.contentView.getWidth();
                    return;
                }
                case 10: {
                    // Same as kind 9, but it reaches the exercise through the drag listener's
                    // owner.
                    ExerciseDragTouchListener exerciseDragTouchListener = (ExerciseDragTouchListener) target;
                    exerciseDragTouchListener.owner.viewHeight = exerciseDragTouchListener.owner.contentView.getHeight();
                    exerciseDragTouchListener.owner.viewWidth = exerciseDragTouchListener.owner.contentView.getWidth();
                    return;
                }
                case 11: {
                    // Clearing the field after dismissing means that a second run finds null and
                    // does nothing.
                    BaseFragment fragment = (exerUnit) target;
                    PopupWindow popupWindow = fragment.popupWindow;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        fragment.popupWindow = null;
                        return;
                    }
                    return;
                }
                case 12: {
                    TextView textView2 = ((Dictionary) target).wordView;
                    LinearLayout linearLayout = (LinearLayout) textView2.getParent();
                    // Unlike kind 8, the limit here is the parent's width minus both paddings
                    // only, with no extra margin reserved. The shrink loop below uses the same 2
                    // px steps and the same floor.
                    float width2 = (((linearLayout.getWidth() - linearLayout.getPaddingLeft()) - linearLayout.getPaddingRight()) - textView2.getPaddingLeft()) - textView2.getPaddingRight();
                    float textSize2 = textView2.getTextSize();
                    // Shrink the word until it fits the available width.
                    do {
                        textView2.setTextSize(0, textSize2);
                        textSize2 -= 2.0f;
                    } while (textSize2 > 2.0f && textView2.getPaint().measureText(textView2.getText().toString()) > width2);
                    return;
                }
                case 13: {
                    // Give all text cells of each row the height of the tallest one.
                    int i4 = 0;
                    while (true) {
                        // Each child of baseLayout is cast to LinearLayout, so any other kind of
                        // child throws ClassCastException.
                        selectBook selectBook = (selectBook) target;
                        if (i4 >= selectBook.baseLayout.getChildCount()) {
                            return;
                        }
                        LinearLayout linearLayout2 = (LinearLayout) selectBook.baseLayout.getChildAt(i4);
                        int i5 = 0;
                        // First pass: finds the tallest TextView in the row, and ignores children
                        // that are not TextViews. For heights 40, 60 and 50 the maximum is 60.
                        for (int i6 = 0; i6 < linearLayout2.getChildCount(); i6++) {
                            if ((linearLayout2.getChildAt(i6) instanceof TextView) && ((TextView) linearLayout2.getChildAt(i6)).getHeight() > i5) {
                                i5 = ((TextView) linearLayout2.getChildAt(i6)).getHeight();
                            }
                        }
                        for (int i7 = 0; i7 < linearLayout2.getChildCount(); i7++) {
                            if (linearLayout2.getChildAt(i7) instanceof TextView) {
                                TextView textView3 = (TextView) linearLayout2.getChildAt(i7);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView3.getLayoutParams();
                                // Only shorter cells are changed, so in the example the 40 and 50
                                // cells become 60 and the 60 cell is left alone. The height is set
                                // both in the layout params and on the view itself.
                                if (i5 > textView3.getHeight()) {
                                    layoutParams.height = i5;
                                    textView3.setLayoutParams(layoutParams);
                                    textView3.setHeight(i5);
                                }
                            }
                        }
                        // Turning off baseline alignment stops cells with different line counts
                        // from being shifted vertically to line up their text baselines.
                        linearLayout2.setBaselineAligned(false);
                        i4++;
                    }
                }
                case 14: {
                    DtWordOnlineTouchListener dtWordOnlineTouchListener = (DtWordOnlineTouchListener) target;
                    DtWordOnline dtWordOnline = dtWordOnlineTouchListener.owner;
                    // Playback moves on to the next word in the list, from its first pass.
                    dtWordOnline.playIndex = 0;
                    DtWordOnline.playWord(dtWordOnline, dtWordOnline.currentWord.index + 1, true);
                    return;
                }
                case 15: {
                    // The work only happens while the fragment is attached; with a null activity
                    // the job ends.
                    BaseFragment fragment = (BaseFragment) target;
                    if (fragment.getActivity() != null) {
                        if (fragment.getActivity() instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
                            // The flag is read and then set to true, so for a BaseActivity only
                            // the first run goes on to the request. Activities of any other class
                            // send it every time.
                            boolean z = baseActivity.hasStarted;
                            baseActivity.hasStarted = true;
                            if (z) {
                                return;
                            }
                        }
                        // The user index comes from the YSMJFiles preferences and defaults to 0
                        // when it has never been stored.
                        int userIndex = fragment.getActivity().getApplicationContext().getSharedPreferences("YSMJFiles", 0).getInt("UserIndex", 0);
                        // The listener receives this runner, and the request is built from the
                        // string "152" and the user index.
                        new HttpPostTask(new DispatchListener(1, this)).getLastDevice(String.valueOf(152), String.valueOf(userIndex));
                        return;
                    }
                    return;
                }
                case 16: {
                    GameItem gameItem = (GameItem) target;
                    // If the animation is not yet on its last frame, the item's own runnable is
                    // posted again after 100 ms instead of this runner. On the last frame the
                    // animation is stopped.
                    if (gameItem.getFrame(gameItem.getNumberOfFrames() - 1) != gameItem.getCurrent()) {
                        gameItem.retryDelay = 100;
                        gameItem.handler.postDelayed(gameItem.runnable, 100L);
                    } else {
                        GameItem.stopAnimation(gameItem);
                    }
                    return;
                }
                case 17:
                    FilmPlayOnActivity.toggleControls((FilmPlayOnActivity) target);
                    return;
                case 18: {
                    videoMain videoMain = (videoMain) target;
                    // Every path through this case posts this runner again after 27 ms, so it
                    // keeps polling. Sentence tracking only runs while playState is 0 and none of
                    // the seek, prepare, pending, replay or result flags is set; otherwise the
                    // tick just reschedules.
                    if (videoMain.playState == 0 && !videoMain.replayMode && !videoMain.videoView.seeking && !videoMain.videoView.ignoreNextSeek && !videoMain.videoView.pendingPrepare && !videoMain.pendingPlay && !videoMain.resultChecked) {
                        int currentPosition3 = videoMain.videoView.getCurrentPosition();
                        // With no sentences loaded, only the progress display is updated.
                        if (videoMain.sentenceCount <= 0) {
                            videoMain.updateProgress(videoMain.videoView.savedPosition, currentPosition3);
                            videoMain.handler.postDelayed(this, 27L);
                            return;
                        }
                        // While resuming, the code waits until playback reaches the sentence
                        // stored in currentIndex, and then clears resumingPlay.
                        if (videoMain.resumingPlay) {
                            // Find the sentence that holds the current position.
                            int i = 0;
                            while (true) {
                                if (i >= videoMain.sentenceCount) {
                                    i = -1;
                                    break;
                                }
                                double endTime = videoMain.sentences.get(i).endTime;
                                // An end time below 0.001 s counts as unset, and the saved
                                // position is used in its place. For example, with ends of 2.5 s,
                                // 5.0 s and unset, a saved position of 9000 and a current position
                                // of 6000, sentence 0 (2500) and sentence 1 (5000) are passed
                                // over, and i becomes 2 (9000). If the position is past every end,
                                // i is −1.
                                int endMillis = endTime < 0.001d ? videoMain.videoView.savedPosition : (int) (endTime * 1000.0d);
                                if (currentPosition3 < endMillis) {
                                    break;
                                }
                                i++;
                            }
                            // If the sentence found is not the expected one, resumingPlay stays
                            // set, and the next tick checks again.
                            if (videoMain.currentIndex == i) {
                                videoMain.resumingPlay = false;
                                Log.i("Video", "Pos:" + currentPosition3 + "Want:" + videoMain.currentIndex + "#####NOW:" + i + "#######");
                            }
                            videoMain.updateProgress(videoMain.videoView.savedPosition, currentPosition3);
                            videoMain.handler.postDelayed(this, 27L);
                            return;
                        }
                        PlayItem nowSentence = null;
                        int targetIndex = -1;
                        // Scans forward from the sentence after the current one and keeps the last
                        // sentence whose start has been reached, stopping at the first start still
                        // ahead. With currentIndex 1, starts of 3, 6 and 9 s and position 7000,
                        // the target is 3. Several boundaries crossed within one tick are
                        // therefore skipped over together.
                        for (int i2 = videoMain.currentIndex + 1; i2 < videoMain.sentenceCount; i2++) {
                            PlayItem item = videoMain.sentences.get(i2);
                            if ((currentPosition3 >= item.startTime * 1000.0d)) {
                                targetIndex = i2;
                                nowSentence = item;
                            } else {
                                break;
                            }
                        }
                        if (nowSentence != null && targetIndex != videoMain.currentIndex) {
                            // When a single sentence was chosen and continuous reading is off,
                            // reaching the next sentence pauses playback. The play icon is shown,
                            // the button's tag is set to 1, and replayMode is set, which keeps the
                            // gate above closed on later ticks.
                            if (videoMain.sentenceSelected && !videoMain.readTextContinue) {
                                videoMain.sentenceSelected = false;
                                videoMain.replayMode = true;
                                videoMain.playButton.setImageResource(R.drawable.ic_bottom_play);
                                videoMain.playButton.setTag(Integer.valueOf(1));
                                videoMain.videoView.pause();
                            } else {
                                Log.i("Video", "POS:" + currentPosition3 + "GO:" + targetIndex + "###################");
                                videoMain.playSentence(videoMain, targetIndex);
                            }
                        }
                        videoMain.updateProgress(videoMain.videoView.savedPosition, currentPosition3);
                        videoMain.handler.postDelayed(this, 27L);
                        return;
                    }
                    videoMain.handler.postDelayed(this, 27L);
                    return;
                }
                case 19: {
                    MultiHolder singleHolder = (MultiHolder) target;
                    // Resets the progress display to the full sentence duration, passing it as
                    // both arguments. It then restores the record label text and sets the icon to
                    // level 1. The holder's owner must be a RecordToggleClickListener.
                    int showDuration = ((RecordToggleClickListener) singleHolder.owner).main.sentenceDuration;
                    ((RecordToggleClickListener) singleHolder.owner).main.updateProgress(showDuration, showDuration);
                    ((RecordToggleClickListener) singleHolder.owner).main.recordLabel.setText("点击录音");
                    ((RecordToggleClickListener) singleHolder.owner).main.recordIcon.setImageLevel(1);
                    return;
                }
                case 20: {
                    hbMain hbFrag = (hbMain) target;
                    // The page stored at currentPage is cast to ChapterGroup. A missing group or
                    // adapter is skipped without error.
                    ChapterGroup chapterGroup = (ChapterGroup) hbFrag.bookPages.get(hbFrag.currentPage);
                    if (chapterGroup != null && chapterGroup.adapter != null) {
                        chapterGroup.adapter.playCurrent();
                    }
                    return;
                }
                case 21: {
                    MultiHolder viewHolder = (MultiHolder) target;
                    // The holder's owner must be a WordListAdapter, which then plays its item.
                    WordListAdapter.playItem((WordListAdapter) viewHolder.owner);
                    return;
                }
                case 22: {
                    MainApp.finishActivities();
                    Intent ts = new Intent(((Alipayresult) target).getApplicationContext(), Advert.class);
                    ts.putExtra("hasadv", 0);
                    ((Alipayresult) target).startActivity(ts);
                    return;
                }
                case 23: {
                    rhymeMain rhymeMainL = (rhymeMain) target;
                    // Mirrors kind 18 for the rhyme screen, using uiHandler and track fields.
                    // Every path posts this runner again after 27 ms. The progress and track logic
                    // needs the outer flags clear and also both startupDone and waitingResult
                    // false.
                    if (rhymeMainL.playState == 0 && !rhymeMainL.skipPlayback && !rhymeMainL.videoView.seeking && !rhymeMainL.videoView.ignoreNextSeek && !rhymeMainL.videoView.pendingPrepare) {
                        if (!rhymeMainL.startupDone && !rhymeMainL.waitingResult) {
                            int currentPosition3 = rhymeMainL.videoView.getCurrentPosition();
                            if (rhymeMainL.trackCount > 0) {
                                if (rhymeMainL.isPlayingAudio) {
                                    // Find the track that holds the current position.
                                    int i = 0;
                                    while (true) {
                                        if (i >= rhymeMainL.trackCount) {
                                            i = -1;
                                            break;
                                        }
                                        double duration = rhymeMainL.tracks.get(i).duration;
                                        // Each track's duration value is compared as an end point
                                        // in seconds. A value below 0.001 falls back to the saved
                                        // position, exactly as the sentence lookup in kind 18
                                        // does.
                                        int endMillis = duration < 0.001d ? rhymeMainL.videoView.savedPosition : (int) (duration * 1000.0d);
                                        if (currentPosition3 < endMillis) {
                                            break;
                                        }
                                        i++;
                                    }
                                    if (rhymeMainL.selectedIndex == i) {
                                        rhymeMainL.isPlayingAudio = false;
                                        Log.i("Video", "Pos:" + currentPosition3 + "Want:" + rhymeMainL.selectedIndex + "#####NOW:" + i + "#######");
                                    }
                                    rhymeMainL.updateProgress(rhymeMainL.videoView.savedPosition, currentPosition3);
                                    rhymeMainL.uiHandler.postDelayed(this, 27L);
                                    return;
                                }
                                VideoItem nowTrack = null;
                                int targetIndex = -1;
                                // Each track's progress value serves as its start time in seconds.
                                // The scan keeps the furthest track already reached after
                                // selectedIndex.
                                for (int i2 = rhymeMainL.selectedIndex + 1; i2 < rhymeMainL.trackCount; i2++) {
                                    VideoItem item = rhymeMainL.tracks.get(i2);
                                    if ((currentPosition3 >= item.progress * 1000.0d)) {
                                        targetIndex = i2;
                                        nowTrack = item;
                                    } else {
                                        break;
                                    }
                                }
                                if (nowTrack != null && targetIndex != rhymeMainL.selectedIndex) {
                                    // When one track was being played on its own and
                                    // continueReadText is off, crossing into the next track pauses
                                    // playback and sets skipPlayback. That closes the outer gate
                                    // on later ticks.
                                    if (rhymeMainL.trackPlaying && !rhymeMainL.continueReadText) {
                                        rhymeMainL.trackPlaying = false;
                                        rhymeMainL.skipPlayback = true;
                                        rhymeMainL.playButton.setImageResource(R.drawable.ic_bottom_play);
                                        rhymeMainL.playButton.setTag(Integer.valueOf(1));
                                        rhymeMainL.videoView.pause();
                                    } else {
                                        Log.i("Video", "POS:" + currentPosition3 + "GO:" + targetIndex + "###################");
                                        rhymeMain.playTrack(rhymeMainL, targetIndex);
                                    }
                                }
                                rhymeMainL.updateProgress(rhymeMainL.videoView.savedPosition, currentPosition3);
                                rhymeMainL.uiHandler.postDelayed(this, 27L);
                                return;
                            }
                            rhymeMainL.updateProgress(rhymeMainL.videoView.savedPosition, currentPosition3);
                            rhymeMainL.uiHandler.postDelayed(this, 27L);
                            return;
                        }
                    }
                    // Reached whenever either gate is closed; the runner still reschedules itself.
                    rhymeMainL.uiHandler.postDelayed(this, 27L);
                    return;
                }
                case 24: {
                    MultiHolder viewHolder = (MultiHolder) target;
                    // The same reset as kind 19, applied through a RecordClickListener owner. It
                    // is skipped once the rhyme screen's destroyed flag is set.
                    if (!((RecordClickListener) viewHolder.owner).rhyme.destroyed) {
                        int showDuration = ((RecordClickListener) viewHolder.owner).rhyme.recordDuration;
                        ((RecordClickListener) viewHolder.owner).rhyme.updateProgress(showDuration, showDuration);
                        ((RecordClickListener) viewHolder.owner).rhyme.recordLabel.setText("点击录音");
                        ((RecordClickListener) viewHolder.owner).rhyme.recordIcon.setImageLevel(1);
                    }
                    return;
                }
                case 25: {
                    AutoSwitchImageView autoSwitchImageView = (AutoSwitchImageView) target;
                    // Stops only on the last image when neither autoSwitch nor loop is set.
                    // Otherwise each image fades out over 830 ms.
                    if (!autoSwitchImageView.autoSwitch && autoSwitchImageView.currentIndex == autoSwitchImageView.images.length - 1 && !autoSwitchImageView.loop) {
                        // Removes any pending posts of this runner from the view's queue, so no
                        // further switches are scheduled.
                        autoSwitchImageView.removeCallbacks(this);
                    } else {
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setFillAfter(true);
                        animation.setDuration(830);
                        autoSwitchImageView.startAnimation(animation);
                        // The listener is given both the view and this runner. Because the fade
                        // uses setFillAfter, the view stays transparent after the animation until
                        // something else changes it.
                        animation.setAnimationListener(new SwitchAnimationListener(autoSwitchImageView, this));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
