/*
 * Sets up a follow-reading page and plays recorded audio. onViewCreated builds a per-book
 * recording directory, then lists the first section's kind 1 items from ApiCodes.items through a
 * UnitListAdapter. playRecord reuses one MediaPlayer per fragment and first resets the icon of the
 * item that was playing before. The new icon is handed to the player's prepared and completion
 * listeners. onDestroyView releases the player and the recorder and cancels the countdown timer.
 */
package com.nordetor.mjxqyy.phonetic;

import adapter.MediaCompletionListener;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.exercise.MediaErrorListener;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;

import app.ads2.BookData;
import app.ads2.UserProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.phonetic.listeners.FollowExerciseClickListener;
import app.phonetic.listeners.PlayIconPreparedListener;

import adapter.UnitListAdapter;

import appstate.ApiCodes;

// 跟读
public class PhoneticFollow extends BaseFragment {
    public int currentIndex;
    /**
     * Created lazily by playRecord and reused across plays; released and cleared in onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    public AudioRecorder audioHelper;
    public String recordPath;
    /**
     * The icon currently shown as playing, if any; playRecord restores its image and clears it
     * before starting a new clip.
     */
    public ImageView playIcon;
    public TaskCountDownTimer countdownTimer;
    public ArrayList followItems;

    /**
     * Static helper that acts on the fragment passed in. The hf_iv icon gets ic_playdd back and
     * every other icon gets ic_play_accent.
     */
    public static void playRecord(PhoneticFollow fragment, String recordPath, ImageView playIcon) {
        if (fragment.playIcon != null) {
            if (fragment.playIcon.getId() == R.id.hf_iv)
                fragment.playIcon.setImageResource(R.drawable.ic_playdd);
            else
                fragment.playIcon.setImageResource(R.drawable.ic_play_accent);
            fragment.playIcon = null;
        }
        if (fragment.mediaPlayer == null)
            fragment.mediaPlayer = new MediaPlayer();
        else
            fragment.mediaPlayer.reset();
        try {
            fragment.mediaPlayer.setDataSource(recordPath);
            fragment.mediaPlayer.prepareAsync();
            fragment.mediaPlayer.setOnPreparedListener(new PlayIconPreparedListener(fragment, playIcon, 0));
            fragment.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(fragment, playIcon, 7));
            fragment.mediaPlayer.setOnErrorListener(new MediaErrorListener(9, fragment));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        pageKey = "PhoneticFollow";
        return inflater.inflate(R.layout.fragment_phoneticfollow, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleanup order is player, then recorder, then timer; each is nulled so a repeated destroy
        // skips it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioHelper != null) {
            audioHelper.release();
            audioHelper = null;
        }
        // cancel stops any pending ticks and the finish callback, so no timer code runs against
        // the destroyed view.
        CountDownTimer timer = countdownTimer;
        if (timer != null) {
            timer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles("国际音标", "练一练");
        // Example: filesDirPath "/f", bookId 5 and recordCode "r" give "/f/book5/r/ybrecord/". The
        // trailing slash lets file names be appended directly.
        recordPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/" + ApiCodes.recordCode + "/ybrecord/";
        File fileDir = new File(recordPath);
        if (!fileDir.exists()) {
            // If the directory cannot be created, the method returns before any listeners or the
            // list are set up, leaving the page inert.
            if (!fileDir.mkdirs())
                return;
        }
        Button continueButton = rootView.findViewById(R.id.continue_bt);
        ListView listView = rootView.findViewById(R.id.lvPhoneticFollow);
        continueButton.setOnClickListener(new FollowExerciseClickListener(this));

        ArrayList sections = ApiCodes.items;
        if (sections != null && sections.size() > 0) {
            followItems = new ArrayList();
            if (((BookData) sections.get(0)).items != null && ((BookData) sections.get(0)).items.size() > 0)
                for (int i = 0; i < ((BookData) sections.get(0)).items.size(); i++) {
                    if (((UserProfile) ((BookData) sections.get(0)).items.get(i)).kind == 1)
                        followItems.add(((UserProfile) ((BookData) sections.get(0)).items.get(i)));
                }
            UnitListAdapter adapter = new UnitListAdapter(this, activity, followItems);
            listView.setAdapter(adapter);
            // -1 means no item is selected yet; it is set only when data loaded.
            currentIndex = -1;
        } else {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            // With no data, the page shows a toast and moves on to the reading page instead of
            // showing an empty list.
            activity.navController.navigate(R.id.id_phoneticread);
        }
    }
}
