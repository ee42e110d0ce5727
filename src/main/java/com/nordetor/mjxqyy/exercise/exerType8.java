/*
 * Shows one speech-evaluation exercise from the current unit. onViewCreated picks the item at the
 * unit's StudyingIndex, or navigates back to the mistake-book or exercise-start page when there is
 * none. It then binds the prompt text, the prompt audio, the user's recording path, any stored
 * score and the navigation buttons. The unit is captured once from MainApp.adManager.currentUnit,
 * and the listeners built here receive this fragment and share its public view and state fields. A
 * stored score (shieldCount 0 or more) is shown with filled shields, while an unscored item hides
 * the score area and runs the prompt audio listener at once. onDestroyView releases the media
 * player, recorder and timer, and onRequestResult toasts the outcome of the add/remove
 * mistake-book request.
 */
package com.nordetor.mjxqyy.exercise;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.countdown.ReadDialog;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;

import adapter.MediaCompletionHandler;
import app.core.RequestParams;
import com.nordetor.mjxqyy.exercise.ExerciseItem;

public class exerType8 extends BaseFragment {

    /**
     * Routes to the exercise page for the type of the item at selectedIndex, which must be a valid
     * index into the unit's exercise list. Types 13 and 11 share one destination, and any type not
     * listed, for example 10 or 12, navigates nowhere.
     */
    public static void navigateByType(exerType8 fragment, int selectedIndex) {
        BookInfo.UnitInfo unit = fragment.unitInfo;
        ExerciseItem exercise = unit.m_exerlist.get(selectedIndex);
        switch (exercise.type) {
            case 2: fragment.activity.navController.navigate(R.id.id_exertype2); break;
            case 1: fragment.activity.navController.navigate(R.id.id_exertype1); break;
            case 3: fragment.activity.navController.navigate(R.id.id_exertype3); break;
            case 4: fragment.activity.navController.navigate(R.id.id_exertype4); break;
            case 5: fragment.activity.navController.navigate(R.id.id_exertype5); break;
            case 6: fragment.activity.navController.navigate(R.id.id_exertype6); break;
            case 13:
            case 11: fragment.activity.navController.navigate(R.id.id_exertype11); break;
            case 7: fragment.activity.navController.navigate(R.id.id_exertype7); break;
            case 9: fragment.activity.navController.navigate(R.id.id_exertype9); break;
            case 8: fragment.activity.navController.navigate(R.id.id_exertype8); break;
            case 16: fragment.activity.navController.navigate(R.id.id_exertype16); break;
            case 14: fragment.activity.navController.navigate(R.id.id_exertype14); break;
            case 15: fragment.activity.navController.navigate(R.id.id_exertype15); break;
        }
    }

    public String pendingRequestTag;
    /**
     * Read once when the fragment is constructed, so a later change to the app-wide current unit
     * does not reach this instance.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentExer;

    public int wordIndex;
    public MediaPlayer mediaPlayer;
    public TextView wordEnText;

    public Button prevButton;
    public Button nextButton;
    public ImageView audioIcon;

    public LinearLayout scoreLayout;
    public LinearLayout shieldLayout;
    public TextView scoreText;
    public TextView commentText;
    public ImageView shieldIcon1;
    public ImageView shieldIcon2;
    public ImageView shieldIcon3;
    public ImageView shieldIcon4;
    public ImageView shieldIcon5;
    public ImageView resultIcon;
    public ProgressBar scoreProgress;

    public ImageView recordIcon;
    public ImageView playRecordIcon;
    public TextView recordHintText;
    /**
     * Recording length in seconds, derived from the question length in onViewCreated.
     */
    public int countdownSeconds;

    public AudioRecorder recorder;
    public PageCountDownTimer countDownTimer;

    public boolean isFinished;

    public int playState;
    public boolean isAnswered;
    /**
     * Recordings taken for this item; at 3 or more the record hint switches to the
     * no-attempts-left text.
     */
    public int recordUsedCount;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Names this page for the base fragment; the layout is inflated without attaching it,
        // because the fragment manager adds it to the container itself.
        pageKey = "ExerType8";
        return inflater.inflate(R.layout.fragment_exertype8, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // stop() is called only while playing, then release() frees the native player; nulling the
        // field keeps later code from touching a released player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The recorder and countdown timer are stopped and dropped so neither keeps running
        // against a view that no longer exists.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BookInfo.UnitInfo unit = unitInfo;

        // Id -400 selects the mistake-book wording here, for the add/remove button below, and for
        // the request result toast.
        if (unit._id == -400) {
            activity.setTitles("错题本", "语音测评题");
        } else {
            activity.setTitles("同步练习", "语音测评题");
        }

        // Short-circuit order matters: the list is read only when StudyingIndex is below its size,
        // and that read also assigns currentExer. With no item to show, the page leaves for the
        // mistake book or the exercise start page instead of binding views.
        if (unit.StudyingIndex >= unit.m_exerlist.size() || (currentExer = unit.m_exerlist.get(unit.StudyingIndex)) == null) {
            if (unit._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
        } else {
            // A fresh player for this view; onDestroyView releases it.
            mediaPlayer = new MediaPlayer();

            TextView exerTitle = rootView.findViewById(R.id.tvTitle);
            wordEnText = rootView.findViewById(R.id.tvWorden);
            TextView wordCnText = rootView.findViewById(R.id.tvWordcn);
            audioIcon = rootView.findViewById(R.id.ivAudio0);
            prevButton = rootView.findViewById(R.id.btPre);
            nextButton = rootView.findViewById(R.id.btNxt);
            Button gobackButton = rootView.findViewById(R.id.btGoback);
            shieldLayout = rootView.findViewById(R.id.llShield);
            scoreLayout = rootView.findViewById(R.id.llScore);
            RelativeLayout playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
            RelativeLayout recordLayout = rootView.findViewById(R.id.rlRecord);
            TextView playRecordText = rootView.findViewById(R.id.tvPlayrecordText);
            recordHintText = rootView.findViewById(R.id.tvRecordText);
            playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
            recordIcon = rootView.findViewById(R.id.ivRecord);
            scoreText = rootView.findViewById(R.id.tvScore);
            commentText = rootView.findViewById(R.id.tvComment);
            shieldIcon1 = rootView.findViewById(R.id.ivShield1);
            shieldIcon2 = rootView.findViewById(R.id.ivShield2);
            shieldIcon3 = rootView.findViewById(R.id.ivShield3);
            shieldIcon4 = rootView.findViewById(R.id.ivShield4);
            shieldIcon5 = rootView.findViewById(R.id.ivShield5);
            resultIcon = rootView.findViewById(R.id.ivIfdo);
            scoreProgress = rootView.findViewById(R.id.pbGetscore);

            // One audio listener instance serves the prompt icon and all three play-record views,
            // and is also called directly for unscored items.
            AudioPlayClickListener clickListener = new AudioPlayClickListener(this);
            NavButtonClickListener navClickListener = new NavButtonClickListener(this);

            ImageView backArrow = rootView.findViewById(R.id.ivBack);
            backArrow.setOnClickListener(new ExerType8NavListener(this));

            ImageView clickMenu = rootView.findViewById(R.id.ivMenu);
            clickMenu.setOnClickListener(new ExerciseListMenuListener4(this));

            int unitCount = unit.m_exerlist.size();
            // The counter is 1-based: StudyingIndex 2 in a list of 10 shows 3/10.
            exerTitle.setText(String.format(Locale.CHINESE, "同步测验（语音测评） %d/%d", unit.StudyingIndex + 1, unitCount));

            prevButton.setText("上一题");
            // There is no previous item on the first exercise, and on the last one the next button
            // is relabelled from continue to finish.
            if (unit.StudyingIndex == 0) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }
            if (unit.StudyingIndex == unitCount - 1) {
                nextButton.setText("结束");
            } else {
                nextButton.setText("继续");
            }

            Space mSpace = rootView.findViewById(R.id.spGoback);
            // The go-back button and its spacer appear only when the unit's m_Exerstate is
            // nonzero.
            if (unit.m_Exerstate == 0) {
                gobackButton.setVisibility(View.GONE);
                mSpace.setVisibility(View.GONE);
            } else {
                gobackButton.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.VISIBLE);
                gobackButton.setOnClickListener(new ExerciseAudioFinishClickListener(this));
            }

            // 加入或是移出错题本
            int itemId = currentExer.id;
            Button addToRedo = rootView.findViewById(R.id.btAddexercise);
            Drawable addDrawable;
            if (unit._id == -400) {
                addToRedo.setText("移出错题本");
                addDrawable = getResources().getDrawable(R.drawable.ic_remove_word);
            } else {
                addToRedo.setText("加入错题本");
                addDrawable = getResources().getDrawable(R.drawable.ic_add_word);
            }
            // setCompoundDrawables uses the drawable's bounds as given, so they must be set here
            // (a 24dp square) or the icon would have no size.
            addDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            addToRedo.setCompoundDrawables(null, addDrawable, null, null);
            // The listener is bound to this exercise's id for the add or remove action.
            addToRedo.setOnClickListener(new ExerType8ReportListener(this, itemId));

            prevButton.setOnClickListener(navClickListener);
            nextButton.setOnClickListener(navClickListener);

            String word = currentExer.question;
            // A null question leaves the rest of the page unbound: no audio, recording, score or
            // countdown setup runs.
            if (word != null) {
                wordEnText.setText(word);
                wordCnText.setText(currentExer.answer);

                wordIndex = 0;
                String fileName = currentExer.fileName;
                String filePath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", fileName);

                File file = new File(filePath);
                // A missing, non-regular or empty prompt file disables the icon at level 0;
                // otherwise the path is stored as the icon's tag for the shared listener and level
                // 1 marks it playable.
                if (!file.exists() || !file.isFile() || file.length() <= 0) {
                    audioIcon.setImageLevel(0);
                    audioIcon.setEnabled(false);
                } else {
                    audioIcon.setTag(filePath);
                    audioIcon.setImageLevel(1);
                    audioIcon.setOnClickListener(clickListener);
                    audioIcon.setEnabled(true);
                }

                int itemNo = currentExer.id;
                // The user's recording for this item lives at
                // filesDirPath/book<bookId>/audio/<userId>_<itemId>.wav; the same path is tagged
                // on the layout, its text and its icon so it is at hand whichever one is tapped.
                String recordFilePath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + MainApp.settings.userId + "_" + itemNo + ".wav";
                playRecordLayout.setTag(recordFilePath);
                playRecordLayout.setOnClickListener(clickListener);
                playRecordText.setTag(recordFilePath);
                playRecordText.setOnClickListener(clickListener);
                playRecordIcon.setOnClickListener(clickListener);
                playRecordIcon.setTag(recordFilePath);
                ReadDialog.showIfFileExists(playRecordIcon);

                recordUsedCount = 0;
                // shieldCount 0 or more means a stored result: 3 or more sets the result icon to
                // level 1, and 0 to 2 set level 0.
                if (currentExer.shieldCount >= 0) {
                    if (currentExer.shieldCount >= 3) {
                        resultIcon.setImageLevel(1);
                    } else {
                        resultIcon.setImageLevel(0);
                    }
                    // US symbols force a '.' decimal separator, which Double.parseDouble requires;
                    // in a comma-decimal locale the round trip would throw. Example: scaledScore
                    // 875 becomes 87.5, is formatted as "87.5" and is parsed back to 87.5 for the
                    // comment lookup.
                    DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                    String scoreValue = decimalFormat.format(currentExer.scaledScore / 10.0f);
                    double scoreFloat = Double.parseDouble(scoreValue);
                    String comment = CommonUtils.getScoreComment(scoreFloat);
                    commentText.setVisibility(View.VISIBLE);
                    scoreProgress.setVisibility(View.INVISIBLE);
                    scoreValue = "得分：" + scoreValue;
                    scoreText.setText(scoreValue);
                    commentText.setText(comment);
                    // Shield k uses the _d image when shieldCount is at least k and the _u image
                    // otherwise, so shieldCount 3 gives three _d shields followed by two _u.
                    if (currentExer.shieldCount >= 1) {
                        shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (currentExer.shieldCount >= 2) {
                        shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (currentExer.shieldCount >= 3) {
                        shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (currentExer.shieldCount >= 4) {
                        shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (currentExer.shieldCount >= 5) {
                        shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
                    }

                    shieldLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no stored result the icon goes to level 2, score and shields are
                    // hidden, and the audio listener is run on the prompt icon as if it had been
                    // tapped.
                    resultIcon.setImageLevel(2);
                    shieldLayout.setVisibility(View.INVISIBLE);
                    scoreLayout.setVisibility(View.INVISIBLE);
                    clickListener.onClick(audioIcon);
                }

                // The record listener is attached to both the record layout and its hint text.
                ExerciseRecordClickListener recordClickListener = new ExerciseRecordClickListener(this);
                recordLayout.setOnClickListener(recordClickListener);
                recordHintText.setOnClickListener(recordClickListener);

                int wordLen = word.length();
                // Integer division: a 30-character question gives 30/12 + 2 = 4 seconds, and
                // anything under 12 characters gives 2.
                countdownSeconds = wordLen / 12 + 2;
                // Three or more used recordings switch the hint to the no-more-attempts text;
                // otherwise it shows the countdown length.
                if (recordUsedCount >= 3) {
                    recordHintText.setText("您的录音机会已用完。");
                } else {
                    String hint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", countdownSeconds);
                    recordHintText.setText(hint);
                }

                mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(7, this));
            }
        }
    }

    @Override
    public final void onRequestResult(int requestId, String content, JSONArray jsonArray, String responseCode) {
        // Only request 132 whose content equals pendingRequestTag is handled; any other result is
        // ignored.
        if (requestId != 132 || !content.equals(pendingRequestTag)) {
            return;
        }
        String prefix;
        String message;
        // The verb follows the same -400 test as the button text, so the remove and add wording
        // stay matched.
        if (unitInfo._id == -400) {
            prefix = "移出";
        } else {
            prefix = "添加";
        }
        // Only the exact code "OK" counts as success; any other code produces the try-again
        // message.
        if (responseCode.equals("OK")) {
            message = prefix + "错题本成功。";
        } else {
            message = RequestParams.buildPath("未能正确", prefix, "错题本，请稍后再试。");
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
