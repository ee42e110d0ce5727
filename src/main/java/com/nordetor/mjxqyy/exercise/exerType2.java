/*
 * Builds the picture-choice page: the question text, an optional tap-to-show hint, the item's
 * pictures laid out two to a row, and an audio icon for its sound file. Picture file names come
 * from the lines of names and are loaded from the book's img directory. Each picture is tagged
 * with its list position and shares one GameTouchListener. A MediaPlayer and a countdown timer are
 * made for each view and are released or cancelled in onDestroyView. Unanswered items start their
 * audio as soon as the page is built.
 */
package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

import adapter.MediaCompletionHandler;
import app.ads.TaggedPreparedListener;

/**
 * 选图题: listen (and read) and pick one of the pictures, shown two per row. The answer is
 * "index^hint"; a tap grades at once (GameTouchListener kind 2) and "next" scores and submits.
 */
public class exerType2 extends BaseFragment {
    /**
     * Read once at construction; later changes to currentUnit do not affect this page.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public LinearLayout gridLayout;
    public ImageView resultIcon;
    public ImageView audioIcon;
    public TextView hintText;
    public TaskCountDownTimer timer;
    public MediaPlayer mediaPlayer;
    /**
     * Stays empty unless names has text, giving no pictures and a totalCount of 0.
     */
    public String[] imagePaths = new String[0];
    public String imageDir;
    /**
     * -1 means no picture picked yet.
     */
    public int selectedIndex = -1;
    public int totalCount;
    public int wrongCount;
    public int clickCount;
    public int hintUsed;
    public int hintIndex;
    /**
     * Compared with the response nonce in onRequestResult; while it is null, every response is
     * dropped.
     */
    public String pendingTask;

    public static void navigateToExercise(exerType2 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType2";
        return inflater.inflate(R.layout.fragment_exertype2, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            // stop is called only while playing; release always runs.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Nulled so that a second call skips the released player.
            mediaPlayer = null;
        }
        if (timer != null) {
            // The timer is made in onViewCreated only after the item check, so it may be null
            // here.
            timer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "选图题");
        // The assignment loads currentItem; an out-of-range index or a null entry leaves before
        // any field below is set.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（选图题） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        ExerType2NavListener navListener = new ExerType2NavListener(this);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        Button gobackButton = rootView.findViewById(R.id.btGoback);
        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            gobackButton.setOnClickListener(new ExerCompleteClickListener(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseEntryClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerListMenuClickListener2(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));
        ((TextView) rootView.findViewById(R.id.tvQuestion)).setText(currentItem.question);

        // The hint is the part of the answer after "^".
        hintText = rootView.findViewById(R.id.tvTips);
        String answer = currentItem.answer;
        // The hint shows only when text after the first "^" is not blank: "2^cat" shows it, while
        // "2^" and "2" hide it.
        if (answer != null && answer.indexOf("^") >= 0 && answer.substring(answer.indexOf("^") + 1).trim().length() > 0) {
            hintText.setText("点击提示");
            hintText.setVisibility(View.VISIBLE);
            hintText.setOnClickListener(new HintClickListener2(this));
        } else {
            hintText.setVisibility(View.GONE);
        }
        // Made for every valid item, with or without audio, so onDestroyView always has one to
        // cancel.
        timer = new TaskCountDownTimer(4, this);

        String bookBasePath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId;
        imageDir = bookBasePath + "/img/";
        if (currentItem.names != null && currentItem.names.trim().length() > 0) {
            // Lines are split on CRLF; each line is a file name under imageDir.
            imagePaths = currentItem.names.split("\r\n");
        }
        // Counted before the views are built and equal to the number of pictures.
        totalCount = imagePaths.length;
        gridLayout = rootView.findViewById(R.id.llPictures);
        GameTouchListener pictureTouch = new GameTouchListener(2, this);
        // Every picture has the same fixed size, which is also the size of the failure bitmap.
        int width = getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
        int height = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        LinearLayout row = null;
        for (int i = 0; i < imagePaths.length; i++) {
            // GameTouchListener takes picture i to be child i % 2 of row i / 2.
            if (i % 2 == 0) {
                // An even index starts a new centred row, so 5 pictures make rows of 2, 2 and 1.
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER);
                gridLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ImageView picture = new ImageView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.setMargins(margin, margin, margin, margin);
            picture.setLayoutParams(lp);
            picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            picture.setPadding(margin, margin, margin, margin);
            picture.setBackgroundResource(R.drawable.gradual_bluefull);
            File file = new File(imageDir + imagePaths[i]);
            // exists() rather than isFile(); a missing file shows the load-failure picture at the
            // same size, and the picture stays tappable.
            if (file.exists()) {
                picture.setImageURI(Uri.fromFile(file));
            } else {
                picture.setImageBitmap(CommonUtils.createDrawableBitmap(activity, R.drawable.img_load_failure, width, height, false));
            }
            // The tag is the position in imagePaths, the same numbering used by the index before
            // "^" in the answer.
            picture.setTag(i);
            picture.setOnTouchListener(pictureTouch);
            // row is never null here, because i = 0 always creates it first.
            row.addView(picture);
        }

        audioIcon = rootView.findViewById(R.id.ivAudio);
        String audioPath = bookBasePath + "/audio/" + currentItem.fileName;
        File audioFile = new File(audioPath);
        // Audio needs a non-empty regular file; otherwise the icon is hidden and no player is
        // made, so mediaPlayer stays null.
        if (currentItem.fileName != null && currentItem.fileName.length() > 0 && audioFile.isFile() && audioFile.length() > 0) {
            ExerType2AudioListener audioListener = new ExerType2AudioListener(this);
            audioIcon.setVisibility(View.VISIBLE);
            // The icon's tag carries the full audio path.
            audioIcon.setTag(audioPath);
            audioIcon.setImageLevel(1);
            audioIcon.setOnClickListener(audioListener);
            mediaPlayer = new MediaPlayer();
            // Both player callbacks are created with kind 5 and this fragment.
            mediaPlayer.setOnPreparedListener(new TaggedPreparedListener(5, this));
            mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(5, this));
            // Unanswered items play their audio at once.
            if (currentItem.score < 0) {
                // Calling onClick directly gives the same start as a tap on the icon.
                audioListener.onClick(audioIcon);
            }
        } else {
            audioIcon.setVisibility(View.GONE);
        }

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        exerStart.styleAddButton(addButton, unitInfo._id);
        // Tied to the item's id.
        addButton.setOnClickListener(new SubmitAnswerListener3(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Only request code 132 with the nonce held in pendingTask is shown.
        if (requestCode != 132 || !nonce.equals(pendingTask)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
