/*
 * Routes callbacks for loaded bitmaps, runtime permission results, finished downloads, voice
 * settings and scoring results to the screen object held in target, with kind choosing the branch.
 * A permission grant for request code 9 builds a per-user audio path, takes the shared
 * AudioRecorder.instance if the screen has no recorder yet, prepares it, starts a countdown and
 * then starts recording; a denial shows a toast. Download callbacks count finished items and, once
 * the count reaches the screen's total, close the loading popup, refresh the list or finish
 * loading. Score callbacks fill in the score and comment, then update either a high-score streak
 * or the shield icons and the record-attempt limit. All working state lives in the target screens'
 * public fields; this class holds only kind and target.
 */
package app.callbacks;

import app.ads.DialogClickListener;
import app.ads.SplashCallbacks;
import app.core.RequestParams;

import adapter.ItemViewHolder;
import adapter.LetterCountdownTimer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.SplashActivity;
import com.nordetor.mjxqyy.countdown.ReadDialog;
import com.nordetor.mjxqyy.countdown.ListHolder;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.RecordClickListener;
import com.nordetor.mjxqyy.diandu.DialogOpenListener;
import com.nordetor.mjxqyy.diandu.PageAudioClickListener;
import com.nordetor.mjxqyy.diandu.PlaybackCountDownTimer;
import com.nordetor.mjxqyy.diandu.trackFragment;
import com.nordetor.mjxqyy.diandu.PlaybackListener;
import com.nordetor.mjxqyy.exercise.exerBook;
import com.nordetor.mjxqyy.exercise.exerStart;
import com.nordetor.mjxqyy.exercise.exerType8;
import com.nordetor.mjxqyy.exercise.ExerciseRecordClickListener;
import com.nordetor.app.home.AppMarket;
import com.nordetor.app.home.OrderViewHolder;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.letter.LetterWords;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.PermissionCallback;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;
import com.nordetor.mjxqyy.utilitis.BitmapCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import VeldaLix.MultiTypeHolder;

/**
 * One object serves many callback interfaces: kind picks the branch and target is cast to what
 * that branch expects, so the two must be set as a pair. Kinds used here: 2, 8, 10 and default for bitmaps; 3, 9, 19, 22 and default for permissions; 11, 24, 25
 * and default for progress; 18, 20 and default for scores.
 */
public final class CallbackRouter implements
        BitmapCallback, PermissionCallback, LoginResultListener,
        ExamplesCallback, PlaybackListener {

    /**
     * Fixed at construction. A value missing from a method's case list falls to that method's
     * default branch, so kind 2 in onPermissionResult casts target to ExerciseRecordClickListener.
     */
    public final int kind;
    /**
     * Cast on every callback, so a target of the wrong type throws ClassCastException. A null
     * target passes the cast, but the first field access then throws NullPointerException.
     */
    public Object target;

    /**
     * Leaves target null, so it must be assigned before any callback arrives.
     */
    public CallbackRouter(int kind) {
        this.kind = kind;
    }

    public CallbackRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Ignores kind: whatever kind was given, target must be a PageAudioClickListener, and its
     * fragment is marked done.
     */
    @Override
    public void onAllRead() {
        PageAudioClickListener listener = (PageAudioClickListener) this.target;
        trackFragment.markPageDone(listener.fragment);
    }

    /**
     * Also ignores kind; it resets the listener's fragment to play mode 0.
     */
    @Override
    public void onClose() {
        PageAudioClickListener listener = (PageAudioClickListener) this.target;
        trackFragment.setPlayMode(listener.fragment, 0);
    }

    /**
     * The path argument is unused. Each call counts exactly one finished item on the target.
     */
    @Override
    public void onDownloadComplete(String path) {
        switch (this.kind) {
            case 11:
                LetterWords letter = (LetterWords) this.target;
                letter.finishedCount += 1;
                // Progress holds the raw count, so after 3 of 10 downloads the bar is set to 3.
                letter.progressBar.setProgress(letter.finishedCount);
                // Clearing popupWindow makes the dismiss and the refresh happen once; later calls
                // only move the progress bar.
                if (letter.finishedCount >= letter.totalCount && letter.popupWindow != null) {
                    letter.popupWindow.dismiss();
                    letter.popupWindow = null;
                    letter.wordAdapter.notifyDataSetChanged();
                }
                break;
            case 24:
                exerBook book = (exerBook) this.target;
                book.finishedCount += 1;
                book.loadProgress.setProgress(book.finishedCount);
                // With requestCount 4, the fourth call triggers onLoadComplete.
                if (book.finishedCount >= book.requestCount) {
                    book.onLoadComplete();
                }
                break;
            case 25:
                exerStart start = (exerStart) this.target;
                start.doneCount += 1;
                start.progressBar.setProgress(start.doneCount);
                // The count alone is not enough: with totalCount 6, the sixth call finishes only
                // if dataReady and audioReady are both already true; otherwise nothing happens
                // here.
                if (start.doneCount >= start.totalCount && start.dataReady && start.audioReady) {
                    start.finishStart();
                }
                break;
            default:
                AppMarket market = (AppMarket) this.target;
                // Pre-increment compares the new count, so with pendingIconCount 5 the fifth call
                // acts. From then on every call refreshes the adapter, while the null check limits
                // dismiss to once.
                if (++market.loadedIconCount >= market.pendingIconCount) {
                    // 加载完成
                    if (market.popupWindow != null) {
                        market.popupWindow.dismiss();
                        market.popupWindow = null;
                    }
                    // 刷新应用
                    market.appAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Each branch acts only on its own request code (2 for kind 3, 9 for the rest); any other code
     * is ignored. Only the first grant entry is read, and an empty array counts as a denial.
     */
    @Override
    public void onPermissionResult(int[] grantResults, int requestCode) {
        switch (this.kind) {
            case 3:
                if (requestCode == 2) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 升级APP
                        SplashCallbacks callbacks = (SplashCallbacks) this.target;
                        // Installs the package file whose path the splash activity keeps in
                        // apkPath.
                        callbacks.activity.installApk(callbacks.activity.apkPath);
                    } else {
                        SplashCallbacks callbacks = (SplashCallbacks) this.target;
                        SplashActivity activity = callbacks.activity;
                        // On denial the dialog is stored in activity.installDialog before it is
                        // shown, so the activity holds a reference to it; both buttons share the
                        // activity and differ only in the code passed to DialogClickListener.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage("为了正常升级APP，请点击设置按钮，允许安装未知来源应用，本功能仅限用于本APP版本更新。");
                        builder.setPositiveButton("设置", new DialogClickListener(0, activity));
                        builder.setNegativeButton("取消", new DialogClickListener(1, activity));
                        activity.installDialog = builder.create();
                        activity.installDialog.show();
                    }
                }
                break;
            case 9:
                if (requestCode == 9) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // This is adapter.RecordClickListener, a different type from the imported
                        // diandu RecordClickListener that kind 22 expects.
                        adapter.RecordClickListener letterRecordClickListener = (adapter.RecordClickListener) this.target;
                        LetterMain letter = letterRecordClickListener.letter;
                        letter.playRecordButton.setImageLevel(0);
                        letter.recordButton.setImageResource(R.drawable.ic_record_u);
                        // The file name joins the user id and the letter id with an underscore, so
                        // user 42 and letter 7 give "42_7". The path is built from filesDirPath
                        // plus "/book", the book id, "/audio/" and that name.
                        String fileName = MainApp.settings.userId + "_" + letter.currentLetter.id;
                        String savePath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", fileName);

                        // Takes the shared AudioRecorder.instance only when no task is set yet.
                        if (letter.loadTask == null) {
                            // Once assigned, the recorder is reused by later grants instead of
                            // being fetched again.
                            letter.loadTask = AudioRecorder.instance;
                        }

                        // Order matters: prepare first, then start the countdown, then start
                        // recording. The holder carries this listener together with the same path
                        // and name.
                        letter.loadTask.prepare(savePath, new MultiTypeHolder(letterRecordClickListener, savePath, fileName, 2));
                        // 启动自动结束
                        letter.countdownTimer = new LetterCountdownTimer(letter, letter.index * 1000);
                        letter.countdownTimer.start();

                        letter.loadTask.start();
                    } else {
                        LetterMain letter = ((adapter.RecordClickListener) this.target).letter;
                        Toast.makeText(letter.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                        // Back to idle, so the record button can ask again.
                        letter.lastIndex = 0;
                    }
                }
                break;

            case 19:
                if (requestCode == 9) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ListHolder listHolder = (ListHolder) this.target;
                        ReadDialog readDialog = listHolder.readDialog;
                        readDialog.playRecordIcon.setImageLevel(0);
                        readDialog.recordIcon.setImageResource(R.drawable.ic_record_u);
                        String fileName = MainApp.settings.userId + "_" + readDialog.wordInfo.id;
                        String savePath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", fileName);
                        // Same reuse rule as the letter screen: an already assigned recorder is
                        // kept.
                        if (readDialog.audioRecorder == null) {
                            readDialog.audioRecorder = AudioRecorder.instance;
                        }

                        readDialog.audioRecorder.prepare(savePath, new MultiTypeHolder(listHolder, savePath, fileName, 7));
                        // 启动自动结束
                        readDialog.scoreRecorder = new PageCountDownTimer(readDialog, readDialog.maxRecordSeconds * 1000);
                        readDialog.scoreRecorder.start();
                        readDialog.audioRecorder.start();
                    } else {
                        ListHolder listHolder = (ListHolder) this.target;
                        ReadDialog readDialog = listHolder.readDialog;
                        Toast.makeText(readDialog.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 22:
                if (requestCode == 9) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        trackFragment fragment = ((RecordClickListener) this.target).fragment;
                        // Unlike the other branches, a grant here starts no recording. It switches
                        // the fragment to play mode 10 and asks the user to tap an entry.
                        trackFragment.setPlayMode(fragment, 10);
                        CommonUtils.showMessageDialog(fragment.activity, "请点击选择要读的词条。");
                    } else {
                        RecordClickListener listener = (RecordClickListener) this.target;
                        trackFragment fragment = listener.fragment;
                        Toast.makeText(fragment.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                if (requestCode == 9) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The owner exerType8 supplies the views and recorder; the file name uses
                        // the current exercise's id in place of a letter or word id.
                        ExerciseRecordClickListener listener = (ExerciseRecordClickListener) this.target;
                        exerType8 exer = listener.owner;
                        exer.playRecordIcon.setImageLevel(0);
                        exer.recordIcon.setImageResource(R.drawable.ic_record_u);

                        int exerId = exer.currentExer.id;
                        String fileName = MainApp.settings.userId + "_" + exerId;
                        String savePath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", fileName);
                        if (exer.recorder == null) {
                            exer.recorder = AudioRecorder.instance;
                        }

                        exer.recorder.prepare(savePath, new MultiTypeHolder(listener, savePath, fileName, 11));
                        // 启动自动结束
                        exer.countDownTimer = new PageCountDownTimer(exer, exer.countdownSeconds * 1000);
                        exer.countDownTimer.start();
                        exer.recorder.start();
                    } else {
                        ExerciseRecordClickListener listener = (ExerciseRecordClickListener) this.target;
                        exerType8 exer = listener.owner;
                        Toast.makeText(exer.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        switch (this.kind) {
            case 2:
                Advert advert = (Advert) this.target;
                advert.onImageLoaded();
                break;
            case 8:
                LetterMain letter = (LetterMain) this.target;
                letter.wordImage.setImageBitmap(bitmap);
                break;
            case 10:
                ItemViewHolder holder = (ItemViewHolder) this.target;
                holder.icon.setImageBitmap(bitmap);
                break;
            default:
                OrderViewHolder orderHolder = (OrderViewHolder) this.target;
                orderHolder.cover.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * Not part of any interface here. A confirmed value of 0 changes nothing; any other value
     * copies enabled into originalSound unconditionally.
     */
    public void applyVoiceSettings(int confirmed, int rate, int pitch, boolean enabled) {
        if (confirmed != 0) {
            DialogOpenListener listener = (DialogOpenListener) this.target;
            trackFragment fragment = listener.fragment;
            fragment.originalSound = enabled;

            // A new rate applies only on API 23 and above. Below that, speed is forced to 10 and a
            // toast explains why, so rate 12 on API 21 leaves speed at 10.
            if (rate != fragment.speed) {
                if (Build.VERSION.SDK_INT >= 23) {
                    fragment.speed = rate;
                } else {
                    fragment.speed = 10;
                    Toast.makeText(fragment.activity, "您的安卓版本过低，无法设置语速。", Toast.LENGTH_SHORT).show();
                }
            }

            // The inequality check only skips a redundant write; pitch ends up in showTextMode
            // either way.
            if (pitch != fragment.showTextMode) {
                fragment.showTextMode = pitch;
            }

        }
    }

    /**
     * Kind 18 expects a ReadDialog, kind 20 a ClickTextDialog, and any other kind an exerType8.
     */
    @Override
    public void onResult(int resultCode, String score, int stars, String comment) {
        switch (this.kind) {
            case 18:
                ReadDialog readDialog = (ReadDialog) this.target;
                // Skips all updates while the activity is finishing or a new recording is running,
                // so a late result cannot overwrite the dialog.
                if (!readDialog.activity.isFinishing() && !readDialog.recordingActive) {
                    Locale locale = Locale.CHINESE;
                    String finalScore = "得分：".concat(score);
                    // 得分
                    readDialog.scoreText.setText(finalScore);
                    readDialog.commentText.setText(comment);
                    readDialog.hasRecorded = true;

                    // The record controls return to their idle look only when the previous
                    // recording ended by timeout.
                    if (readDialog.recordTimedOut) {
                        readDialog.recordHint.setText(String.format(locale, "点击录音，%d秒后自动结束", readDialog.maxRecordSeconds));
                        readDialog.recordIcon.setImageResource(R.drawable.ic_record);
                        ReadDialog.showIfFileExists(readDialog.playRecordIcon);
                    }
                }
                break;
            case 20:
                com.nordetor.mjxqyy.diandu.ClickTextDialog textDialog = (com.nordetor.mjxqyy.diandu.ClickTextDialog) this.target;
                // A result that arrives after the dialog or its window is gone is dropped.
                if (textDialog.dialog != null && textDialog.dialog.getWindow() != null) {
                    textDialog.scoreProgress.setVisibility(View.GONE);
                    textDialog.recordButton.setImageResource(R.drawable.ic_record);

                    // Shows the score bold in blue, then the comment after a dash, rendered
                    // through Html.fromHtml.
                    String html = "得分：<font color=\"blue\"><b>" + score + "</b></font>——" + comment;
                    textDialog.scoreView.setText(Html.fromHtml(html));
                    View shineButton = textDialog.animateLayout;
                    if (resultCode == 0) {
                        // The streak grows only for a numeric score above 95. "96.5" adds one,
                        // while "95" resets the streak to 0.
                        if (Pattern.compile("^[-+]?[.\\d]*$").matcher(score).matches() && Double.parseDouble(score) > 95.0D) {
                            trackFragment fragment = textDialog.fragment;
                            ++fragment.highScoreStreak;
                        } else {
                            trackFragment fragment = textDialog.fragment;
                            fragment.highScoreStreak = 0;
                        }

                        trackFragment streakFragment = textDialog.fragment;
                        // Three high scores in a row, such as 97, 98 and 99, show the shine view
                        // and start its timer, and the streak starts again from 0. A non-zero
                        // resultCode hides the shine but leaves the streak alone.
                        if (streakFragment.highScoreStreak >= 3) {
                            trackFragment fragment = textDialog.fragment;
                            fragment.highScoreStreak = 0;
                            shineButton.setVisibility(View.VISIBLE);
                            PlaybackCountDownTimer timer = new PlaybackCountDownTimer(textDialog);
                            timer.start();
                        } else {
                            shineButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        shineButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                exerType8 exer = (exerType8) this.target;
                if (!exer.activity.isFinishing() && !exer.destroyed) {
                    if (resultCode == 0) {
                        // The score is scaled by ten and truncated, so "87.65" is stored as 876.
                        exer.currentExer.scaledScore = (int) (Double.parseDouble(score) * 10.0D);
                        exer.currentExer.shieldCount = stars;

                        // Each of the five icons uses the _d drawable when stars reaches its
                        // position. With 3 stars, icons 1 to 3 get _d and icons 4 and 5 get _u.
                        if (stars >= 1) {
                            exer.shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exer.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
                        }

                        if (stars >= 2) {
                            exer.shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exer.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
                        }

                        if (stars >= 3) {
                            exer.shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exer.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
                        }

                        if (stars >= 4) {
                            exer.shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exer.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
                        }


                        if (stars >= 5) {
                            exer.shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exer.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        exer.shieldLayout.setVisibility(View.VISIBLE);

                        // The result icon switches to level 1 at three or more stars.
                        if (stars >= 3) {
                            exer.resultIcon.setImageLevel(1);
                        } else {
                            exer.resultIcon.setImageLevel(0);
                        }
                    } else {
                        exer.shieldLayout.setVisibility(View.INVISIBLE);
                    }


                    // These steps run whether or not resultCode is 0, so every result, failed ones
                    // included, uses up one recording attempt.
                    exer.isFinished = true;
                    exer.recordUsedCount++;
                    exer.commentText.setVisibility(View.VISIBLE);
                    exer.scoreProgress.setVisibility(View.INVISIBLE);
                    // 显示分数
                    Locale locale = Locale.CHINESE;
                    String finalScore = "得分：".concat(score);

                    exer.scoreText.setText(finalScore);
                    exer.commentText.setText(comment);
                    // The hint and record icon are reset only for an answered exercise that has a
                    // file name. At the third result recordUsedCount reaches 3 and the hint
                    // reports that no attempts remain.
                    if (exer.isAnswered && exer.currentExer.fileName != null) {
                        if (exer.recordUsedCount >= 3) {
                            exer.recordHintText.setText("您的录音机会已用完。");
                        } else {
                            exer.recordHintText.setText(String.format(locale, "点击录音，%d秒后自动结束", exer.countdownSeconds));
                        }
                        exer.recordIcon.setImageResource(R.drawable.ic_record);
                        ReadDialog.showIfFileExists(exer.playRecordIcon);
                    }

                }
                break;
        }
    }
}
