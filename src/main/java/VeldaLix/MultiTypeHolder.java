/*
 * Holds three untyped slots and a fixed kind code, and reads the slots differently depending on
 * that kind. One instance can finish a voice recording for one of several practice screens, act as
 * a bitmap callback for a unit tile, handle a dictionary download result, run a volume toast, or
 * own a dialog that it inflated itself. Each constructor sets kind first and then fills primary,
 * secondary and tertiary. The dialog constructors put the Dialog in primary and its content view
 * in secondary, so showDialog can later attach and show them. Several methods switch on kind to
 * choose their casts, while others assume one fixed layout. A caller must use only the methods
 * that match the kind its constructor prepared, or a cast or null error follows.
 */
package VeldaLix;

import app.main.ActionDispatcher;

import adapter.DeferredAction;
import adapter.LetterCallbackHolder;
import adapter.RecordClickListener;
import adapter.MultiTypeListAdapter;
import adapter.UnitListAdapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;



import appstate.ApiCodes;

import app.callbacks.CallbackRouter;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.DismissDispatchListener;
import com.nordetor.mjxqyy.countdown.ReadDialog;
import com.nordetor.mjxqyy.countdown.ListHolder;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.ClickTextDialog;
import com.nordetor.mjxqyy.diandu.DianduUnit;
import com.nordetor.mjxqyy.diandu.RecordClickListener2;
import com.nordetor.mjxqyy.diandu.UnitItemHolder;
import com.nordetor.mjxqyy.diandu.dianduPagesFragment;
import com.nordetor.mjxqyy.exercise.ExerciseRecordClickListener;
import com.nordetor.mjxqyy.exercise.exerType8;
import com.nordetor.app.home.Dictionary;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.dorralin.hbWordRead;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.AudioScorer;
import com.nordetor.mjxqyy.utilitis.AuthListener;
import com.nordetor.mjxqyy.utilitis.BitmapCallback;
import com.nordetor.mjxqyy.utilitis.CommonDialogCancelListener;
import com.nordetor.mjxqyy.utilitis.CommonDialogClickListener;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;
import com.nordetor.mjxqyy.utilitis.TaskWorker;
import com.nordetor.player.video.FilmPlayOnActivity;
import com.nordetor.player.video.ItemViewHolder2;
import com.nordetor.player.video.VolumnView;
import com.nordetor.player.video.videoUnit;
import com.nordetor.mjxqyy.view.GifView;
import com.nordetor.app.word.WordUnit;
import com.nordetor.app.word.WordUnitHolder;


import app.core.RequestParams;

import app.callbacks.DialogCallback;

import app.dorralin.ui.DialogDismissListener;
import app.dorralin.ui.GameLinkDialogListener;
import app.dorralin.ui.ReadRecordListener;

import listeners.CancelDialogListener;
import listeners.ConfirmDialogListener;
import listeners.DialogTipsClickListener;

import app.ads2.StatementArgs;



import app.tasks.MultiTaskRunnable;

import app.solver.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Implements the recording worker, bitmap callback and login result interfaces. Which slots a
 * callback reads is fixed per kind, so an instance works only for the callbacks its constructor
 * set it up for.
 */
public final class MultiTypeHolder implements TaskWorker, BitmapCallback, LoginResultListener {
    // The meaning of these fields depends on kind.
    public Object primary;
    public Object secondary;
    public Object tertiary;
    /**
     * Set once by every constructor and never changed, so the branch each switch takes stays the
     * same for the life of the object.
     */
    public final int kind;
    public static MultiTypeHolder instance;

    /**
     * Base constructor that only stores kind. Every other constructor chains here first and then
     * fills slots, and any slot it does not set stays null.
     */
    public MultiTypeHolder(int i) {
        super();
        kind = i;
    }

    /**
     * Builds a kind 5 holder around the TypedArray that obtainStyledAttributes returns. The caller
     * reads attributes through secondary and must call recycle when done.
     */
    public static MultiTypeHolder fromStyledAttributes(Context context, AttributeSet attrs, int[] set) {
        return new MultiTypeHolder(context, context.obtainStyledAttributes(attrs, set));
    }

    /**
     * Same as the factory above, but applies defStyle as the default style attribute, with 0 as
     * the default style resource.
     */
    public static MultiTypeHolder fromStyledAttributesWithStyle(Context context, AttributeSet attrs, int[] set, int defStyle) {
        return new MultiTypeHolder(context, context.obtainStyledAttributes(attrs, set, defStyle, 0));
    }

    // Converts the recorded PCM file to WAV and hands it to the scorer.
    @Override
    public void processRecording() {
        // Kinds 2, 7, 9 and 11 each have their own owner cast from tertiary, and every other
        // kind is read as a picture-book word reader. A new kind that reaches this method without
        // a case is cast that way and fails at runtime.
        int base = this.kind;
        switch (base) {
            case 2: {
                // In every case, primary is the PCM base path and secondary goes to AudioScorer
                // unchanged. pcmToWav gets path + "_out.pcm" and path + ".wav", so a base of
                // "/x/rec" yields "/x/rec.wav".
                RecordClickListener letterListener = (RecordClickListener) tertiary;
                LetterMain letterMain = letterListener.letter;
                // Returns when the letter screen's activity is finishing or the screen is marked
                // destroyed, so no file or state work is done for a dead screen.
                if (!letterMain.activity.isFinishing()) {
                    if (letterMain.destroyed) {
                        return;
                    }
                    String pcmPath = (String) primary;
                    String flow = RequestParams.buildPath(new StringBuilder(), pcmPath, "_out.pcm");
                    String endsWith2 = pcmPath + ".wav";
                    CommonUtils.pcmToWav(flow, endsWith2);
                    // These state fields are reset before the file check, so they change even when
                    // no WAV ends up on disk.
                    letterMain.lastIndex = 2;
                    letterMain.recordingFlag = false;
                    letterMain.unusedFlag = false;
                    // If the WAV is missing the method returns quietly, with no scoring and no UI
                    // update.
                    if (RequestParams.fileExists(endsWith2)) {
                        int nAsyncTask = letterMain.currentLetter.id;
                        String endsWith1 = letterMain.wordText.getText().toString();
                        int parseInt = nAsyncTask;
                        // The letter id is both the scorer's id and the callback holder's id. The
                        // UI runnable is posted after the scorer is created, the reverse of the
                        // order in the other cases.
                        new AudioScorer(endsWith1, (String) secondary, endsWith2, parseInt, new LetterCallbackHolder(nAsyncTask, letterMain));
                        letterMain.activity.runOnUiThread(new DeferredAction(this, nAsyncTask, endsWith2));
                        return;
                    }
                    return;
                }
                return;
            }
            case 7: {
                // Kind 7 reaches its read dialog through the ListHolder kept in tertiary.
                ReadDialog readDialog = ((ListHolder) tertiary).readDialog;
                if (!readDialog.activity.isFinishing()) {
                    // Unlike the letter case, this returns when recordingActive is set, not on a
                    // destroyed flag.
                    if (readDialog.recordingActive) {
                        return;
                    }
                    String pcmPath2 = (String) primary;
                    String flow2 = RequestParams.buildPath(new StringBuilder(), pcmPath2, "_out.pcm");
                    String endsWith22 = pcmPath2 + ".wav";
                    CommonUtils.pcmToWav(flow2, endsWith22);
                    readDialog.playState = 2;
                    readDialog.hasRecorded = false;
                    readDialog.recordTimedOut = false;
                    if (RequestParams.fileExists(endsWith22)) {
                        String endsWith12 = readDialog.wordText.getText().toString();
                        readDialog.activity.runOnUiThread(new MultiTaskRunnable(this, endsWith22, 4));
                        // Scores against the dialog's word id, with CallbackRouter kind 18 routing
                        // the result back to readDialog.
                        new AudioScorer(endsWith12, (String) secondary, endsWith22, readDialog.wordInfo.id, new CallbackRouter(18, readDialog));
                        return;
                    }
                    return;
                }
                return;
            }
            case 9: {
                RecordClickListener2 recordListener = (RecordClickListener2) tertiary;
                ClickTextDialog cliktextdialog = recordListener.owner;
                Dialog cliktextdialog2 = cliktextdialog.dialog;
                // This case is guarded by the click-text dialog still having a window, not by the
                // activity finishing. playState changes only once both null checks pass.
                if (cliktextdialog2 != null) {
                    if (cliktextdialog2.getWindow() != null) {
                        cliktextdialog.playState = 2;
                        String pcmPath3 = (String) primary;
                        String flow3 = RequestParams.buildPath(new StringBuilder(), pcmPath3, "_out.pcm");
                        String endsWith23 = pcmPath3 + ".wav";
                        CommonUtils.pcmToWav(flow3, endsWith23);
                        if (RequestParams.fileExists(endsWith23)) {
                            // The UI runnable (正在评分) is posted before the scorer starts, so
                            // a quick score is not written over by it.
                            cliktextdialog.activity.runOnUiThread(new MultiTaskRunnable(this, endsWith23, 5));
                            // With scoring off, the WAV is still written and the UI runnable still
                            // posted, but no scorer is created. The id comes from the app-wide
                            // current unit, not from the dialog.
                            if (cliktextdialog.scoreEnabled) {
                                new AudioScorer(cliktextdialog.sentenceText, (String) secondary, endsWith23, MainApp.adManager.currentUnit._id, new CallbackRouter(20, cliktextdialog));
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 11: {
                ExerciseRecordClickListener exerciseListener = (ExerciseRecordClickListener) tertiary;
                exerType8 exertype8 = exerciseListener.owner;
                if (!exertype8.activity.isFinishing()) {
                    if (exertype8.destroyed) {
                        return;
                    }
                    String pcmPath4 = (String) primary;
                    String flow4 = RequestParams.buildPath(new StringBuilder(), pcmPath4, "_out.pcm");
                    String endsWith24 = pcmPath4 + ".wav";
                    CommonUtils.pcmToWav(flow4, endsWith24);
                    // Resets the same kind of flags as the other cases, again before the WAV
                    // existence check.
                    exertype8.wordIndex = 2;
                    exertype8.isFinished = false;
                    exertype8.isAnswered = false;
                    if (RequestParams.fileExists(endsWith24)) {
                        String endsWith13 = exertype8.wordEnText.getText().toString();
                        exertype8.activity.runOnUiThread(new MultiTaskRunnable(this, endsWith24, 6));
                        // Scores the English word text against the exercise unit's id, with router
                        // kind 26.
                        new AudioScorer(endsWith13, (String) secondary, endsWith24, exertype8.unitInfo._id, new CallbackRouter(26, exertype8));
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                // Every kind without its own case lands here and is cast as a word-read listener.
                ReadRecordListener readListener = (ReadRecordListener) tertiary;
                hbWordRead hbwordread = readListener.wordRead;
                if (!hbwordread.activity.isFinishing()) {
                    if (hbwordread.destroyed) {
                        return;
                    }
                    String pcmPath6 = (String) primary;
                    String flow6 = RequestParams.buildPath(new StringBuilder(), pcmPath6, "_out.pcm");
                    String endsWith26 = pcmPath6 + ".wav";
                    CommonUtils.pcmToWav(flow6, endsWith26);
                    hbwordread.clickCount = 2;
                    hbwordread.isReady = false;
                    hbwordread.isLoaded = false;
                    if (RequestParams.fileExists(endsWith26)) {
                        String endsWith15 = hbwordread.wordEnText.getText().toString();
                        hbwordread.activity.runOnUiThread(new MultiTaskRunnable(this, endsWith26, 14));
                        // The scorer id here is 0, and the result goes through HomeImageCallback
                        // kind 20 instead of CallbackRouter.
                        new AudioScorer(endsWith15, (String) secondary, endsWith26, 0, new HomeImageCallback(20, hbwordread));
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Shows volume level f in a toast near the bottom of the screen. tertiary must be the
     * FilmPlayOnActivity, because it is the context for the toast and the inflater.
     */
    public void showVolume(float f) {
        FilmPlayOnActivity filmplayonactivity;
        // On the first call the toast is built and kept in primary. Later calls skip this block,
        // only update the gauge and show the same toast again.
        if (((Toast) primary) == null) {
            filmplayonactivity = (FilmPlayOnActivity) tertiary;
            primary = new Toast(filmplayonactivity);
            View view = LayoutInflater.from(filmplayonactivity).inflate(R.layout.vv_ling, null);
            // secondary keeps the gauge from the inflated layout, so setProgress below updates the
            // view shown inside the toast.
            secondary = (VolumnView) view.findViewById(R.id.volumnView);
            ((Toast) primary).setView(view);
            ((Toast) primary).setGravity(80, 0, 100);
            ((Toast) primary).setDuration(0);
        }
        ((VolumnView) secondary).setProgress(f);
        ((Toast) primary).show();
    }

    /**
     * Valid only for kind 5 holders, whose secondary is the TypedArray. After this call the array
     * must not be read again.
     */
    public void recycle() {
        ((TypedArray) secondary).recycle();
    }

    /**
     * Sets the view in secondary as the content of the Dialog in primary and shows it. It returns
     * without showing when the dialog is null or has no window.
     */
    public void showDialog() {
        int kind = this.kind;
        Dialog dialog;
        switch (kind) {
            case 13: {
                dialog = (Dialog) primary;
                if (dialog == null) return;
                if (dialog.getWindow() == null) return;
                // Kind 13 dialogs ignore touches outside and the back key, so they close only
                // through their own buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                Window dialog2 = dialog.getWindow();
                // The content view is set first; the window attributes are then read, changed and
                // written back.
                dialog2.setContentView(((View) secondary));
                WindowManager.LayoutParams layoutParams = dialog2.getAttributes();
                // MainApp.screenWidth is used as a width in pixels here. With 1080 the dialog
                // is 972 px wide; the cast truncates. Gravity 17 is CENTER.
                layoutParams.width = (int) (((double) MainApp.screenWidth) * 0.9);
                layoutParams.gravity = 17;
                dialog2.setAttributes(layoutParams);
                // Dims the content behind the dialog to 0.7.
                dialog.getWindow().setDimAmount(0.7f);
                dialog.show();
                return;
            }
            // The game tips and game-finish dialogs (kinds 26, 18 and 24) come here. Width is 0.88
            // of screenWidth, so 1080 gives 950 px (950.4 truncated), and -2 is WRAP_CONTENT for
            // the height.
            default: {
                dialog = (Dialog) primary;
                if (dialog == null) return;
                if (dialog.getWindow() == null) return;

                dialog.getWindow().setContentView(((View) secondary));
                dialog.getWindow().setLayout((int) (((double) MainApp.screenWidth) * 0.88), -2);
                // Only back-key cancelling is turned off; touch-outside behaviour is left as the
                // Dialog already had it.
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        BookInfo.UnitInfo unitinfo;
        int kind = this.kind;
        switch (kind) {
            // Click-read unit tile: primary is the UnitInfo and secondary the tile holder. The
            // bitmap and the unit's user type go to DianduUnit.bindUnitCell along with the lock
            // icon and container.
            case 8: {
                UnitListAdapter recyclerviewlistadapter = (UnitListAdapter) tertiary;
                DianduUnit dianduunit = (DianduUnit) recyclerviewlistadapter.host;
                unitinfo = (BookInfo.UnitInfo) primary;
                UnitItemHolder unititemholder = (UnitItemHolder) secondary;
                DianduUnit.bindUnitCell(dianduunit, bitmap, unitinfo.userType, unititemholder.lockIcon, unititemholder.container);
                return;
            }
            case 10: {
                // A null bitmap leaves the ImageView untouched, so it keeps the image it had.
                if (bitmap != null) {
                    int scaledSize = bitmap.getWidth();
                    int paintHeight = bitmap.getHeight();
                    // Example with screenWidth 1080: baseSize = round(360 - 36) = 324, and height
                    // = round(324 * 1.3875) = round(449.55) = 450. A 200 x 300 bitmap is scaled by
                    // 1.62 and 1.5. The two axes scale separately, so the aspect ratio is not
                    // kept.
                    int baseSize = (int) Math.round(((double) MainApp.screenWidth) / 3.0 - 36.0);
                    int roundedHeight = (int) Math.round(((double) baseSize) * 1.3875);
                    float scaleX = (float) baseSize / (float) scaledSize;
                    float scaleY = (float) roundedHeight / (float) paintHeight;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleX, scaleY);
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, scaledSize, paintHeight, matrix, true);
                    // When the StatementArgs done count is above zero, a done badge is drawn on
                    // the cover. With baseSize 324 the badge is 324 / 8 = 40 px square, drawn 4 px
                    // in from the top and left.
                    if (((StatementArgs) primary).done > 0) {
                        MainActivity mainactivity = ((dianduPagesFragment) ((MultiTypeListAdapter) tertiary).host).activity;
                        int role = baseSize / 8;
                        Bitmap bitmap2 = CommonUtils.createDrawableBitmap(mainactivity, R.drawable.ic_done_d, role, role, false);
                        if (bitmap2 != null) {
                            // Canvas needs a mutable bitmap, so an immutable result from
                            // createBitmap is first copied as ARGB_8888.
                            if (!scaledBitmap.isMutable()) {
                                scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Paint paint = new Paint();
                            new Canvas(scaledBitmap).drawBitmap(bitmap2, 4.0f, 4.0f, paint);
                        }
                    }
                    ((ImageView) secondary).setImageBitmap(scaledBitmap);
                }
                return;
            }
            // Video unit tile: same slot layout as case 8, bound through videoUnit.bindUnitCell
            // with the holder's icon and status views.
            case 15: {
                UnitListAdapter recyclerviewlistadapter2 = (UnitListAdapter) tertiary;
                videoUnit videounit = (videoUnit) recyclerviewlistadapter2.host;
                unitinfo = (BookInfo.UnitInfo) primary;
                ItemViewHolder2 itemviewholder2 = (ItemViewHolder2) secondary;
                videoUnit.bindUnitCell(videounit, bitmap, unitinfo.userType, itemviewholder2.icon, itemviewholder2.status);
                return;
            }
            // Word unit tile. The slots are swapped here compared with cases 8 and 15: primary is
            // the holder and secondary the UnitInfo.
            default: {
                UnitListAdapter ad = (UnitListAdapter) tertiary;
                WordUnit unit = (WordUnit) ad.host;
                WordUnitHolder holder = (WordUnitHolder) primary;
                unitinfo = (BookInfo.UnitInfo) secondary;
                // A reused tile that now shows another unit keeps its own cover.
                if (holder.unitIcon.getTag() != unitinfo) return;
                WordUnit.updateItemState(unit, holder.container, bitmap, unitinfo.userType, holder.unitIcon, holder.lockIcon, holder.freeText);
                return;
            }
        }
    }

    /**
     * Handles a dictionary audio download result. primary holds the expected string and secondary
     * the TextView to wire up; nothing happens once the dictionary is destroyed.
     */
    @Override
    public void onDownloadComplete(String result) {
        String expected = (String) primary;
        // The comparison runs before the destroyed check, so a null result throws even for a
        // destroyed screen.
        boolean matches = result.equals(expected);
        Dictionary dictionary = (Dictionary) tertiary;
        if (dictionary.destroyed) return;
        String msg;
        if (matches) {
            TextView view = (TextView) secondary;
            dictionary.setupAudioButton(view, expected);
            return;
        }
        // Any mismatch shows a long toast with the result appended; a result of "timeout" gives
        // "Download error: timeout".
        msg = "Download error: ".concat(result);
        Toast message = Toast.makeText(dictionary.activity, msg, Toast.LENGTH_LONG);
        message.show();
    }

    @Override
    public String toString() {
        int kind = this.kind;
        switch (kind) {
            // Kind 22 prints primary as the URL and tertiary as the header map; every other kind
            // falls back to Object.toString.
            case 22:
                return String.format("<UrlConnectionConfigure url=%s headers=%s>", (String) primary, (Map) tertiary);
            default:
                return super.toString();
        }
    }

    /**
     * Generic constructor whose argument order differs from the slot names: the first argument
     * goes to tertiary, the second to primary and the third to secondary.
     */
    public MultiTypeHolder(Object object, Object object1, Object object2, int i) {
        this(i);
        tertiary = object;
        primary = object1;
        secondary = object2;
    }

    /**
     * Typed form of the generic constructor: sourceId goes to primary, the Serializable to
     * secondary and target to tertiary.
     */
    public MultiTypeHolder(String sourceId, Object target, Serializable secondary, int kind) {
        this(kind);
        this.primary = sourceId;
        this.secondary = secondary;
        this.tertiary = target;
    }

    /**
     * Builds the kind 26 game tips dialog. primary gets the Dialog and secondary the inflated
     * view, which showDialog later sets as the content.
     */
    public MultiTypeHolder(Context context, String firstWord, String secondWord, String thirdWord, String firstHint, String secondHint, String thirdHint, DialogCallback dialogCallback) {
        this(26);

        View inflated = LayoutInflater.from(context).inflate(R.layout.dialog_gametips, null);
        this.secondary = inflated;
        Dialog dialog = new Dialog(context, R.style.DialogTools);
        primary = dialog;

        TextView view;
        TextView textView1;
        // Each empty string hides its row with GONE instead of showing blank text. A null argument
        // throws on equals.
        if (firstWord.equals("")) {
            inflated.findViewById(R.id.tvwWord1).setVisibility(View.GONE);
        } else {
            view = (TextView) inflated.findViewById(R.id.tvwWord1);
            view.setText(firstWord);
        }
        if (secondWord.equals("")) {
            inflated.findViewById(R.id.tvwWord2).setVisibility(View.GONE);
        } else {
            textView1 = (TextView) inflated.findViewById(R.id.tvwWord2);
            textView1.setText(secondWord);
        }
        if (thirdWord.equals("")) {
            inflated.findViewById(R.id.tvwWord3).setVisibility(View.GONE);
        } else {
            textView1 = (TextView) inflated.findViewById(R.id.tvwWord3);
            textView1.setText(thirdWord);
        }
        if (firstHint.equals("")) {
            inflated.findViewById(R.id.tvhWord1).setVisibility(View.GONE);
        } else {
            textView1 = (TextView) inflated.findViewById(R.id.tvhWord1);
            textView1.setText(firstHint);
        }
        if (secondHint.equals("")) {
            inflated.findViewById(R.id.tvhWord2).setVisibility(View.GONE);
        } else {
            textView1 = (TextView) inflated.findViewById(R.id.tvhWord2);
            textView1.setText(secondHint);
        }
        if (thirdHint.equals("")) {
            inflated.findViewById(R.id.tvhWord3).setVisibility(View.GONE);
        } else {
            textView1 = (TextView) inflated.findViewById(R.id.tvhWord3);
            textView1.setText(thirdHint);
        }

        GifView gifView = (GifView) inflated.findViewById(R.id.ivTitle);
        Random random = new Random();
        int n14 = 14;
        // Picks an index from 0 to 13, so feedAnimationIds must hold at least 14 entries.
        gifView.setMovieResource(CommonUtils.feedAnimationIds[random.nextInt(n14)]);

        // Only the back button gets a listener. It is built over this holder, whose tertiary is
        // set to dialogCallback on the next lines.
        Button cancelButton = (Button) inflated.findViewById(R.id.btBack);
        DialogTipsClickListener clickListener = new DialogTipsClickListener(this);
        tertiary = dialogCallback;
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Builds the kind 18 game-finish dialog with the time and rate texts. The back button gets a
     * dismiss listener and the relabelled next button a game link listener, both built over this
     * holder.
     */
    public MultiTypeHolder(Context context, String itemCount, String viewCount, HomeImageCallback downloadCallback) {
        this(18);

        View inflated = LayoutInflater.from(context).inflate(R.layout.dialog_gamefinish, null);
        this.secondary = inflated;
        Dialog dialog = new Dialog(context, R.style.DialogTools);
        primary = dialog;

        TextView textView1 = (TextView) inflated.findViewById(R.id.tvTime);
        textView1.setText(itemCount);

        TextView textView2 = (TextView) inflated.findViewById(R.id.tvRate);
        textView2.setText(viewCount);

        Button button1 = (Button) inflated.findViewById(R.id.btBack);
        Button button2 = (Button) inflated.findViewById(R.id.btNext);
        button2.setText("我还要玩");

        int[] animationIds = CommonUtils.feedAnimationIds;
        tertiary = downloadCallback;
        DialogDismissListener dismissListener = new DialogDismissListener(this);
        button1.setOnClickListener(dismissListener);

        GifView gifView = (GifView) inflated.findViewById(R.id.ivTitle);
        Random random = new Random();
        // Same 0 to 13 pick as the tips dialog, so the same 14-entry minimum applies.
        int index = random.nextInt(14);
        gifView.setMovieResource(animationIds[index]);

        GameLinkDialogListener gameLinkListener = new GameLinkDialogListener(this);
        button2.setOnClickListener(gameLinkListener);
    }

    /**
     * Builds the kind 24 game-finish dialog, where flag decides the next button. With 1 it stays
     * and gets a confirm listener. With -1 it and its spacer are hidden and a chat animation is
     * shown. Any other value hides both too but keeps a feed animation.
     */
    public MultiTypeHolder(Context context, String itemCount, String viewCount, int flag, ActionDispatcher actionDispatcher) {
        this(24);

        View inflated = LayoutInflater.from(context).inflate(R.layout.dialog_gamefinish, null);
        this.secondary = inflated;
        Dialog dialog = new Dialog(context, R.style.DialogTools);
        primary = dialog;

        TextView textView1 = (TextView) inflated.findViewById(R.id.tvTime);
        textView1.setText(itemCount);

        TextView textView2 = (TextView) inflated.findViewById(R.id.tvRate);
        textView2.setText(viewCount);

        Button button1 = (Button) inflated.findViewById(R.id.btBack);
        Button button2 = (Button) inflated.findViewById(R.id.btNext);

        tertiary = actionDispatcher;
        CancelDialogListener cancelListener = new CancelDialogListener(this);
        button1.setOnClickListener(cancelListener);

        int[] animationIds = CommonUtils.feedAnimationIds;
        if (flag == 1) {
            GifView gifView = (GifView) inflated.findViewById(R.id.ivTitle);
            Random random = new Random();
            int index = random.nextInt(14);
            gifView.setMovieResource(animationIds[index]);
            ConfirmDialogListener confirmListener = new ConfirmDialogListener(this);
            button2.setOnClickListener(confirmListener);
        } else if (flag == -1) {
            GifView gifView = (GifView) inflated.findViewById(R.id.ivTitle);
            Random random = new Random();
            // chatAnimationIds is indexed 0 to 11, so it must hold at least 12 entries.
            int index = random.nextInt(12);
            gifView.setMovieResource(CommonUtils.chatAnimationIds[index]);
            Space space = (Space) inflated.findViewById(R.id.spMiddle);
            space.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        } else {
            GifView gifView = (GifView) inflated.findViewById(R.id.ivTitle);
            Random random = new Random();
            int index = random.nextInt(14);
            gifView.setMovieResource(animationIds[index]);
            Space space = (Space) inflated.findViewById(R.id.spMiddle);
            space.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the kind 13 common dialog with a title, a message and up to three buttons; tertiary
     * keeps the AuthListener.
     */
    public MultiTypeHolder(Activity activity, String title, String message, AuthListener authListener) {
        this(13);

        this.tertiary = authListener;
        Dialog dialog = new Dialog(activity, R.style.DialogTools);
        this.primary = dialog;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        this.secondary = view;

        TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(title);

        TextView messageView = (TextView) view.findViewById(R.id.tvMessage);
        messageView.setText(message);

        Button btCancel = (Button) view.findViewById(R.id.btCancel);
        Space spCancel = (Space) view.findViewById(R.id.spCancel);
        Button btClose = (Button) view.findViewById(R.id.btClose);
        Space spClose = (Space) view.findViewById(R.id.spClose);
        Button btOK = (Button) view.findViewById(R.id.btOK);

        // The value of StringUtils.ordinal(4) picks which buttons and spacers are hidden. A value
        // outside 0 to 4 hides none of them.
        switch (StringUtils.ordinal(4)) {
            case 0:
                btCancel.setVisibility(View.GONE);
                spCancel.setVisibility(View.GONE);
                btClose.setVisibility(View.GONE);
                spClose.setVisibility(View.GONE);
                break;
            case 1:
                spCancel.setVisibility(View.GONE);
                btClose.setVisibility(View.GONE);
                spClose.setVisibility(View.GONE);
                btOK.setVisibility(View.GONE);
                break;
            case 2:
                btCancel.setVisibility(View.GONE);
                btOK.setVisibility(View.GONE);
                break;
            case 3:
                btClose.setVisibility(View.GONE);
                spClose.setVisibility(View.GONE);
                break;
            case 4:
                btCancel.setVisibility(View.GONE);
                spCancel.setVisibility(View.GONE);
                break;
        }

        // All three buttons share one click listener and differ only by their Integer tags: OK 1,
        // Close 2 and Cancel 0.
        CommonDialogClickListener clickListener = new CommonDialogClickListener(this);
        btOK.setTag(Integer.valueOf(1));
        btOK.setOnClickListener(clickListener);
        btClose.setTag(Integer.valueOf(2));
        btClose.setOnClickListener(clickListener);
        btCancel.setTag(Integer.valueOf(0));
        btCancel.setOnClickListener(clickListener);

        // Dismiss and cancel each get their own listener over this holder; dismiss goes through
        // DismissDispatchListener with kind 4.
        DismissDispatchListener dismissListener = new DismissDispatchListener(4, this);
        dialog.setOnDismissListener(dismissListener);
        CommonDialogCancelListener cancelListener = new CommonDialogCancelListener(this);
        dialog.setOnCancelListener(cancelListener);
    }

    /**
     * Kind 5 holder: primary is the context and secondary the TypedArray, which recycle releases.
     */
    public MultiTypeHolder(Context context, TypedArray styledAttrs) {
        this(5);

        primary = context;
        secondary = styledAttrs;
    }

}
