package app.callbacks;

import app.ads.DialogClickListener;
import app.ads.SplashCallbacks;
import app.core.ChildLayoutParams;
import app.core.RequestParams;

import adapter.ItemViewHolder;
import adapter.LetterCountdownTimer;
import adapter.LetterRecordClickListener;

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

import androidx.appcompat.view.menu.eoxajqxdtd48w0b_2;
import androidx.appcompat.view.menu.lli1Lu4e28ll_2;
import androidx.appcompat.view.menu.t0bfhuu_2;
import androidx.appcompat.view.menu.u3007u300708O8u3007_2;
import androidx.appcompat.view.menu.u8df2u62bau9dc5u96dcu997eu545fu5298u99b1u7eef_2;
import androidx.appcompat.widget.u9998u76c5u6afcu853fu919bu89fdu995du895bu84fd;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.u8b92u8762u7ae8u99fau5b15u93cbu7e09u5d3bu7d2fu6982u9d5b_2;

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
import com.nordetor.mjxqyy.utilitis.Downloader;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.LayoutListener;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;
import com.nordetor.mjxqyy.utilitis.BitmapCallback;
import com.nordetor.mjxqyy.utilitis.PlaybackUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import info.AppInfo;

import insets.InsetsImpl;
import insets.InsetsListener;
import insets.WindowInsetsWrapper;

import logging.Logger;
import logging.LoggerFactory;

import support.BaseNamedLogger;
import VeldaLix.MultiTypeHolder;

/**
 * One object serves many callback interfaces: kind picks the branch and target is cast to what
 * that branch expects, so the two must be set as a pair. Kinds used here: 1, 5 and default for
 * insets; 2, 8, 10 and default for bitmaps; 3, 9, 19, 22 and default for permissions; 11, 24, 25
 * and default for progress; 18, 20 and default for scores.
 */
public final class CallbackRouter implements LoggerFactory, InsetsListener,
        BitmapCallback, LayoutListener, AppInfo, LoginResultListener,
        u9998u76c5u6afcu853fu919bu89fdu995du895bu84fd, u8b92u8762u7ae8u99fau5b15u93cbu7e09u5d3bu7d2fu6982u9d5b_2,
        ExamplesCallback, PlaybackListener {

    /**
     * Fixed at construction; selects the branch every callback takes.
     */
    public final int kind;
    /**
     * Its type must match kind; every method casts it without checking.
     */
    public Object target;

    public CallbackRouter(int kind) {
        this.kind = kind;
    }

    public CallbackRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only this constructor gives target the logger map that getOrCreateEntry needs.
     */
    public CallbackRouter() {
        this.kind = 0;
        this.target = new ConcurrentHashMap<>();
    }

    public static CallbackRouter sharedRouter;

    /**
     * Keeps the part after the last dot if it is at most 23 characters. Otherwise returns "*" plus
     * the last 22 characters, 23 in all; a 30-character name with no dot gives "*" and its last
     * 22. Without a usable dot the input needs at least 22 characters, or substring throws.
     */
    public static String abbreviateLoggerName(String fullName) {
        int length = fullName.length();
        int lastDot = fullName.lastIndexOf('.');
        if (lastDot != -1) {
            lastDot++;
            if (length - lastDot <= 23) {
                return fullName.substring(lastDot);
            }
        }
        return "*" + fullName.substring(length - 22);
    }

    @Override
    public void a0dq6ahpqra(lli1Lu4e28ll_2 child, u8df2u62bau9dc5u96dcu997eu545fu5298u99b1u7eef_2 menuItem) {
        t0bfhuu_2 menuHolder = (t0bfhuu_2) target;
        Handler handler = menuHolder.eoxajqxdtd48w0b;
        // Cancels only work posted with child as its token, such as the delayed runnable from
        // Ii1l丨l, if it has not run yet.
        handler.removeCallbacksAndMessages(child);
    }

    @Override
    public Logger getOrCreateEntry(String name) {

        // Long names are shortened to at most 23 characters
        abbreviate:
        if (name == null) {
            name = "null";
        } else {
            int length = name.length();

            // Names over 23 characters keep only the first letter of each package segment, with
            // "*" marking a segment that was cut, then the full last segment if it still fits.
            // Example: "com.nordetor.mjxqyy.utilitis.Downloader" (38 characters) becomes
            // "c*.m*.m*.u*.Downloader" (22). A one-letter segment is copied without a star.
            if (length > 23) {
                // Capacity 26: the loop stops once the prefix passes 23 characters, and one
                // segment adds at most 3 ("x*."), so 23 + 3 always fits.
                final StringBuilder buf = new StringBuilder(26);

                int i = 0;
                int pos = 0;
                do {
                    int dotIndex = name.indexOf(46, i);
                    if (dotIndex == -1) {
                        // With no dot at all (pos still 0), or when the last segment would push
                        // the result past 23, fall back to the plain tail form.
                        if (pos == 0 || pos + (length - i) > 23) {
                            name = abbreviateLoggerName(name);
                        } else {
                            name = buf.append(name, i, length).toString();
                        }
                        break abbreviate;
                    } else {
                        buf.append(name.charAt(i));
                        if (dotIndex - i > 1) {
                            buf.append('*').append('.');
                        } else {
                            buf.append('.');
                        }
                    }

                    i = dotIndex + 1;
                    pos = buf.length();
                } while (pos <= 23);
                // Reached only when the prefix alone grew past 23 characters.
                name = abbreviateLoggerName(name);
            }
        }

        // target holds this map only when built with the no-argument constructor; other instances
        // fail this cast.
        ConcurrentHashMap<String, Logger> loggerRepository = (ConcurrentHashMap<String, Logger>) this.target;
        Logger logger = loggerRepository.get(name);
        if (logger != null) {
            return logger;
        } else {
            BaseNamedLogger newInstance = new ProxyLogger();
            newInstance.name = name;
            // putIfAbsent settles two threads creating the same name: the later one's fresh logger
            // is dropped and both get the stored one, so each name maps to a single logger.
            Logger oldInstance = loggerRepository.putIfAbsent(name, newInstance);
            return oldInstance == null ? newInstance : oldInstance;
        }
    }

    @Override
    public void onAllRead() {
        PageAudioClickListener listener = (PageAudioClickListener) this.target;
        trackFragment.handleAllRead(listener.fragment);
    }

    @Override
    public void onClose() {
        PageAudioClickListener listener = (PageAudioClickListener) this.target;
        trackFragment.setState(listener.fragment, 0);
    }

    @Override
    public ViewModel create(Class modelClass) {
        if (AndroidViewModel.class.isAssignableFrom(modelClass)) {

            try {
                return (ViewModel) modelClass.getConstructor(Application.class)
                        .newInstance((Application) this.target);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        } else {
            try {
                // Class.newInstance passes on any exception the constructor throws, checked ones
                // included, without wrapping.
                return (ViewModel) modelClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    @Override
    public void advanceProgress(String path) {
        switch (this.kind) {
            case 11:
                LetterWords letter = (LetterWords) this.target;
                letter.finishedCount += 1;
                letter.progressBar.setProgress(letter.finishedCount);
                // Clearing loadingPopup makes the dismiss and the refresh happen once; later calls
                // only move the progress bar.
                if (letter.finishedCount >= letter.totalCount && letter.loadingPopup != null) {
                    letter.loadingPopup.dismiss();
                    letter.loadingPopup = null;
                    letter.wordAdapter.notifyDataSetChanged();
                }
                break;
            case 24:
                exerBook book = (exerBook) this.target;
                book.finishedCount += 1;
                book.loadProgress.setProgress(book.finishedCount);
                // Runs again on every further call once finishedCount has reached requestCount.
                if (book.finishedCount >= book.requestCount) {
                    book.onLoadComplete();
                }
                break;
            case 25:
                exerStart start = (exerStart) this.target;
                start.doneCount += 1;
                start.progressBar.setProgress(start.doneCount);
                // All three must hold; a call that comes before dataReady and audioReady are set
                // only advances the bar.
                if (start.doneCount >= start.totalCount && start.dataReady && start.audioReady) {
                    start.finishStart();
                }
                break;
            default:
                AppMarket market = (AppMarket) this.target;
                // The refresh repeats on every call at or past pendingIconCount, while the popup
                // is dismissed only once.
                if (++market.loadedIconCount >= market.pendingIconCount) {
                    // 加载完成
                    if (market.loadingPopup != null) {
                        market.loadingPopup.dismiss();
                        market.loadingPopup = null;
                    }
                    // 刷新应用
                    market.appAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onPermissionResult(int[] grantResults, int requestCode) {
        switch (this.kind) {
            case 3:
                // Other request codes are ignored for this kind.
                if (requestCode == 2) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 升级APP
                        SplashCallbacks callbacks = (SplashCallbacks) this.target;
                        callbacks.activity.installApk(callbacks.activity.apkPath);
                    } else {
                        SplashCallbacks callbacks = (SplashCallbacks) this.target;
                        SplashActivity activity = callbacks.activity;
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
                        LetterRecordClickListener letterRecordClickListener = (LetterRecordClickListener) this.target;
                        LetterMain letter = letterRecordClickListener.letter;
                        letter.playRecordButton.setImageLevel(0);
                        letter.recordButton.setImageResource(R.drawable.ic_record_u);
                        // The file name is userId + "_" + letter id; the path joins filesDirPath +
                        // "/book", the book name, "/audio/" and the file name.
                        String fileName = MainApp.settings.userId + "_" + letter.currentLetter.id;
                        String savePath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookName, "/audio/", fileName);

                        // Takes the shared Downloader.instance only when no task is set yet.
                        if (letter.loadTask == null) {
                            letter.loadTask = Downloader.instance;
                        }

                        // The trailing 2 (7 and 11 in the other branches) travels with the holder;
                        // keep each code paired with its owner type.
                        letter.loadTask.download(savePath, new MultiTypeHolder(letterRecordClickListener, savePath, fileName, 2));
                        // 启动自动结束
                        letter.countdownTimer = new LetterCountdownTimer(letter, letter.index * 1000);
                        letter.countdownTimer.start();

                        letter.loadTask.stop();
                    } else {
                        LetterMain letter = ((LetterRecordClickListener) this.target).letter;
                        Toast.makeText(letter.context, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 19:
                if (requestCode == 9) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ListHolder listHolder = (ListHolder) this.target;
                        ReadDialog readDialog = listHolder.dialog;
                        readDialog.playRecordIcon.setImageLevel(0);
                        readDialog.recordIcon.setImageResource(R.drawable.ic_record_u);
                        String fileName = MainApp.settings.userId + "_" + readDialog.wordInfo.wordName;
                        String savePath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookName, "/audio/", fileName);
                        if (readDialog.audioRecorder == null) {
                            readDialog.audioRecorder = Downloader.instance;
                        }

                        readDialog.audioRecorder.download(savePath, new MultiTypeHolder(listHolder, savePath, fileName, 7));
                        // 启动自动结束
                        readDialog.scoreRecorder = new PageCountDownTimer(readDialog, readDialog.maxRecordSeconds * 1000);
                        readDialog.scoreRecorder.start();
                        readDialog.audioRecorder.stop();
                    } else {
                        ListHolder listHolder = (ListHolder) this.target;
                        ReadDialog readDialog = listHolder.dialog;
                        Toast.makeText(readDialog.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 22:
                if (requestCode == 9) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        trackFragment fragment = ((RecordClickListener) this.target).fragment;
                        // No recording starts here: the fragment goes to state 10 and the user
                        // first picks an entry.
                        trackFragment.setState(fragment, 10);
                        CommonUtils.showMessageDialog(fragment.context, "请点击选择要读的词条。");
                    } else {
                        RecordClickListener listener = (RecordClickListener) this.target;
                        trackFragment fragment = listener.fragment;
                        Toast.makeText(fragment.context, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                if (requestCode == 9) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ExerciseRecordClickListener listener = (ExerciseRecordClickListener) this.target;
                        exerType8 exer = listener.owner;
                        exer.playRecordIcon.setImageLevel(0);
                        exer.recordIcon.setImageResource(R.drawable.ic_record_u);

                        int exerId = exer.currentExer.id;
                        String fileName = MainApp.settings.userId + "_" + exerId;
                        String savePath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookName, "/audio/", fileName);
                        if (exer.recorder == null) {
                            exer.recorder = Downloader.instance;
                        }

                        exer.recorder.download(savePath, new MultiTypeHolder(listener, savePath, fileName, 11));
                        // 启动自动结束
                        exer.countDownTimer = new PageCountDownTimer(exer, exer.countdownSeconds * 1000);
                        exer.countDownTimer.start();
                        exer.recorder.stop();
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
    public void Ii1l丨l(lli1Lu4e28ll_2 child, u8df2u62bau9dc5u96dcu997eu545fu5298u99b1u7eef_2 menuItem) {
        t0bfhuu_2 holder = (t0bfhuu_2) target;

        int index = -1;
        Handler handler = holder.eoxajqxdtd48w0b;
        // A null token removes every pending callback on this handler, so at most one runnable
        // posted here stays pending. This happens even when child is not found below.
        handler.removeCallbacksAndMessages(null);

        // Find the hovered menu
        ArrayList subMenus = holder.t0bfhuu;
        for (int i = 0, count = subMenus.size(); i < count; i++) {
            if (child == ((u3007u300708O8u3007_2) subMenus.get(i)).OOoO08) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return;
        }

        u3007u300708O8u3007_2 nextItem = null;
        // The entry after the match, or null when the match is the last one.
        int nextIndex = index + 1;
        if (nextIndex < holder.t0bfhuu.size()) {
            nextItem = (u3007u300708O8u3007_2) holder.t0bfhuu.get(nextIndex);
        }

        u3007u300708O8u3007_2 item = nextItem;

        // Post the runnable after a 200 ms delay, tokened by the menu
        holder.eoxajqxdtd48w0b.postAtTime(new eoxajqxdtd48w0b_2(this, item, menuItem, child), child, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Advert ignores the bitmap and is only notified; the other kinds show it in an image
        // view.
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

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        int i = 0;
        WindowInsetsWrapper appliedInsets = null;
        switch (this.kind) {
            case 1: {
                CoordinatorLayout layout = (CoordinatorLayout) this.target;
                // Equal insets are skipped, so repeated dispatches cause no extra layout pass.
                if (!Objects.equals(layout.lli1L丨ll, insets)) {
                    layout.lli1L丨ll = insets;
                    boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
                    layout.ILI1Li1L_3 = hasTopInset;
                    // The layout draws when there is a top inset or a background; with neither it
                    // may skip drawing.
                    layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null);
                    InsetsImpl impl = insets.impl;
                    if (!impl.isConsumed()) {
                        int childCount = layout.getChildCount();
                        for (; i < childCount; i++) {
                            View child = layout.getChildAt(i);
                            if (child.getFitsSystemWindows()
                                    && ((ChildLayoutParams) child.getLayoutParams()).behavior != null
                                    && impl.isConsumed()) {
                                break;
                            }
                        }
                    }
                    layout.requestLayout();
                }
                // Returned unconsumed, so children still receive them.
                return insets;
            }
            case 5: {
                AppBarLayout appBar = (AppBarLayout) this.target;
                // When the bar does not fit system windows, null is stored, so turning fitting on
                // later still counts as a change.
                if (appBar.getFitsSystemWindows()) {
                    appliedInsets = insets;
                }
                if (!Objects.equals(appBar.〇〇08O8〇, appliedInsets)) {
                    appBar.〇〇08O8〇 = appliedInsets;
                    appBar.setWillNotDraw(!(appBar.跲抺鷅雜饾呟劘馱绯 != null && appBar.getTopInset() > 0));
                    appBar.requestLayout();
                }
                // Returned unconsumed, unlike the default branch.
                return insets;
            }
            default: {
                CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) this.target;
                if (toolbarLayout.getFitsSystemWindows()) {
                    appliedInsets = insets;
                }
                if (!Objects.equals(toolbarLayout.y4ncpk56tafh, appliedInsets)) {
                    toolbarLayout.y4ncpk56tafh = appliedInsets;
                    toolbarLayout.requestLayout();
                }
                // Only this kind returns consumed insets.
                return insets.impl.consumeSystemWindowInsets();
            }
        }
    }

    public void applyVoiceSettings(int confirmed, int rate, int pitch, boolean enabled) {
        // A confirmed of 0 leaves every setting, enabled included, unchanged.
        if (confirmed != 0) {
            DialogOpenListener listener = (DialogOpenListener) this.target;
            trackFragment fragment = listener.fragment;
            fragment.enabled = enabled;

            if (rate != fragment.rate) {
                // Below API 23 a requested change resets the rate to 10 and shows a warning; an
                // unchanged rate shows none.
                if (Build.VERSION.SDK_INT >= 23) {
                    fragment.rate = rate;
                } else {
                    fragment.rate = 10;
                    Toast.makeText(fragment.context, "您的安卓版本过低，无法设置语速。", Toast.LENGTH_SHORT).show();
                }
            }

            if (pitch != fragment.pitch) {
                fragment.pitch = pitch;
            }

        }
    }

    @Override
    public void showScore(int resultCode, String score, int stars, String comment) {
        switch (this.kind) {
            case 18:
                ReadDialog readDialog = (ReadDialog) this.target;
                // A score that arrives while the activity is finishing, or while a new recording
                // runs, is dropped.
                if (!readDialog.activity.isFinishing() && !readDialog.recordingActive) {
                    Locale locale = Locale.CHINESE;
                    String finalScore = "得分：".concat(score);
                    // 得分
                    readDialog.scoreText.setText(finalScore);
                    readDialog.commentText.setText(comment);
                    readDialog.hasRecorded = true;

                    // The record prompt is reset only after a timed-out recording.
                    if (readDialog.recordTimedOut) {
                        readDialog.recordHint.setText(String.format(locale, "点击录音，%d秒后自动结束", readDialog.maxRecordSeconds));
                        readDialog.recordIcon.setImageResource(R.drawable.ic_record);
                        ReadDialog.showIfFileExists(readDialog.playRecordIcon);
                    }
                }
                break;
            case 20:
                com.nordetor.mjxqyy.diandu.ClickTextDialog textDialog = (com.nordetor.mjxqyy.diandu.ClickTextDialog) this.target;
                // Only updates a dialog whose window still exists.
                if (textDialog.dialog != null && textDialog.dialog.getWindow() != null) {
                    textDialog.scoreProgress.setVisibility(8);
                    textDialog.recordButton.setImageResource(R.drawable.ic_record);

                    String html = "得分：<font color=\"blue\"><b>" + score + "</b></font>——" + comment;
                    textDialog.scoreView.setText(Html.fromHtml(html));
                    View shineButton = textDialog.animateLayout;
                    if (resultCode == 0) {
                        // A score above 95 raises the streak; any other score with resultCode 0
                        // resets it. A non-zero resultCode leaves the streak as it is.
                        if (Pattern.compile("^[-+]?[.\\d]*$").matcher(score).matches() && Double.parseDouble(score) > 95.0D) {
                            trackFragment fragment = textDialog.fragment;
                            ++fragment.highScoreStreak;
                        } else {
                            trackFragment fragment = textDialog.fragment;
                            fragment.highScoreStreak = 0;
                        }

                        trackFragment streakFragment = textDialog.fragment;
                        // Three high scores in a row, e.g. 96, 98, 99, show the shine, start the
                        // timer and restart the streak at 0.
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
                // Stopped or finishing exercises ignore late scores.
                if (!exer.activity.isFinishing() && !exer.stopped) {
                    if (resultCode == 0) {
                        // Stored in tenths, truncated: "87.56" becomes 875. score must parse as a
                        // number whenever resultCode is 0.
                        exer.currentExer.scaledScore = (int) (Double.parseDouble(score) * 10.0D);
                        exer.currentExer.shieldCount = stars;

                        // Shield n is filled when stars >= n: 3 stars fill the first three and
                        // empty the last two; values above 5 fill all five.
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

                        // Three or more stars set level 1.
                        if (stars >= 3) {
                            exer.resultIcon.setImageLevel(1);
                        } else {
                            exer.resultIcon.setImageLevel(0);
                        }
                    } else {
                        exer.shieldLayout.setVisibility(View.INVISIBLE);
                    }


                    // The attempt counts even when resultCode is non-zero.
                    exer.isFinished = true;
                    exer.recordUsedCount++;
                    exer.commentText.setVisibility(View.VISIBLE);
                    exer.scoreProgress.setVisibility(View.INVISIBLE);
                    // 显示分数
                    Locale locale = Locale.CHINESE;
                    String finalScore = "得分：".concat(score);

                    exer.scoreText.setText(finalScore);
                    exer.commentText.setText(comment);
                    if (exer.isAnswered && exer.currentExer.audioPath != null) {
                        // The count was raised above, so the third result already shows the
                        // used-up message.
                        if (exer.recordUsedCount >= 3) {
                            exer.recordHintText.setText("您的录音机会已用完。");
                        } else {
                            exer.recordHintText.setText(String.format(locale, "点击录音，%d秒后自动结束", exer.countdownSeconds));
                        }
                        exer.recordIcon.setImageResource(R.drawable.ic_record);
                        PlaybackUtils.showIfFileExists(exer.playRecordIcon);
                    }

                }
                break;
        }
    }
}
