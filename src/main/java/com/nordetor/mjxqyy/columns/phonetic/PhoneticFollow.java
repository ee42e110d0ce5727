/*
 * Lists the qtype 1 exercises of the first word in DataSave.phonetic_words, so that the user can
 * play each model audio, record their own reading, and replay that recording with stars derived
 * from its score100. onViewCreated creates the per-book recording folder, points the continue
 * button at the exercise page and binds a FollowAdapter. Each row's record button asks the
 * activity for RECORD_AUDIO; on a grant, RecordPermissionCallback either stops the recording in
 * progress or starts a new one into a timestamped file, and RecordTimer stops it after a limit set
 * by the question's length. playAudio shares one MediaPlayer between model and user audio and
 * first restores the icon of whatever played before. The player, recorder and timer fields are
 * shared by all rows and released in onDestroyView.
 */
package com.nordetor.mjxqyy.columns.phonetic;

import shared.ui.app.columns.phonetic.FollowCompletionListener;
import shared.ui.app.columns.phonetic.FollowErrorListener;
import shared.ui.app.columns.phonetic.FollowPreparedListener;
import shared.ui.app.columns.phonetic.RecordingResultCallback;
import shared.ui.app.base.BaseFragment;
import shared.ui.app.base.RecordingController;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.ExerData;
import com.nordetor.mjxqyy.userdata.WordData;
import com.nordetor.mjxqyy.utilitis.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class PhoneticFollow extends BaseFragment {

    public ArrayList<ExerData> exercises;

    /**
     * The icon of the item that is playing, so that the next playAudio call can set it back to its
     * idle image; playAudio clears it afterwards.
     */
    public ImageView playingIcon;
    public MediaPlayer player;
    /**
     * Taken from RecordingController.Holder.instance when a recording starts, and set to null
     * after it is stopped or in onDestroyView.
     */
    public RecordingController recorder;
    public RecordTimer recordTimer;
    /**
     * -1 until a record permission is granted; after that, the position of the row last started or
     * stopped.
     */
    public int recordingIndex;
    /**
     * Ends with a slash, so a file name can be appended to it directly.
     */
    public String recordFolder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "PhoneticFollow";
        return inflater.inflate(R.layout.fragment_phoneticfollow, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the player, the recorder and the timer in that order, nulling each one so that
        // nothing refers to a released object.
        super.onDestroyView();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.showTitle("国际音标", "练一练");

        // For example, dataDir "/d", book ID 7 and hb_select_bookid 3 give "/d/book7/3/ybrecord/".
        recordFolder = MainApp.dataDir + "/book" + MainApp.currentBook.m_BookID + "/" + DataSave.hb_select_bookid + "/ybrecord/";
        File folder = new File(recordFolder);
        if (!folder.exists()) {
            // If the folder cannot be created, the method returns before the button and the list
            // are wired, and the page stays empty.
            if (!folder.mkdirs())
                return;
        }

        Button continueButton = (Button) root.findViewById(R.id.continue_bt);
        ListView optionList = (ListView) root.findViewById(R.id.lvPhoneticFollow);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navController.navigate(R.id.id_phoneticexercise);
            }
        });

        ArrayList<WordData> words = DataSave.phonetic_words;
        // With no word data the user sees a toast and is sent back to the read page.
        if (words == null || words.size() <= 0) {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            activity.navController.navigate(R.id.id_phoneticread);
        } else {
            exercises = new ArrayList<>();
            if (words.get(0).exercise != null && words.get(0).exercise.size() > 0)
                for (int i = 0; i < words.get(0).exercise.size(); i++)
                    if (words.get(0).exercise.get(i).qtype == 1)
                        exercises.add(words.get(0).exercise.get(i));
            FollowAdapter adapter = new FollowAdapter(activity, exercises);
            optionList.setAdapter(adapter);
            // -1 means no row has started recording yet.
            recordingIndex = -1;
        }
    }

    /**
     * Static, with the fragment passed in explicitly. The previous item's icon is restored first:
     * the hf_iv replay icon gets ic_playdd, and any other icon gets ic_play_accent.
     */
    public static void playAudio(PhoneticFollow that, String audiopath, ImageView icon) {
        // restore the icon of whatever was playing before
        if (that.playingIcon != null) {
            if (that.playingIcon.getId() == R.id.hf_iv)
                that.playingIcon.setImageResource(R.drawable.ic_playdd);
            else
                that.playingIcon.setImageResource(R.drawable.ic_play_accent);
            that.playingIcon = null;
        }
        // The player is created on first use; after that it is reset, so a new source can replace
        // the one playing now.
        if (that.player == null) {
            that.player = new MediaPlayer();
        } else {
            that.player.reset();
        }

        try {
            that.player.setDataSource(audiopath);
            // prepareAsync returns at once; the listeners handle readiness, completion and errors,
            // and the error listener gets only the fragment, not the icon.
            that.player.prepareAsync();
            that.player.setOnPreparedListener(new FollowPreparedListener(that, icon));
            that.player.setOnCompletionListener(new FollowCompletionListener(that, icon));
            that.player.setOnErrorListener(new FollowErrorListener(that));

        } catch (IOException e) {
            // If setDataSource fails, the error is only logged and nothing plays.
            e.printStackTrace();
        }
    }

    /**
     * Binds ExerData rows to item_phonetic_follow. Click listeners are rebuilt on every bind, so
     * each one captures the exercise and position of the row as it is bound now.
     */
    public class FollowAdapter extends BaseAdapter {
        public ArrayList<ExerData> exercises;
        public LayoutInflater inflater;

        public FollowAdapter(Context c, ArrayList<ExerData> list) {
            exercises = list;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return exercises.size();
        }

        @Override
        public Object getItem(int position) {
            return exercises.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class FollowViewHolder {
            public LinearLayout replayLayout;
            public TextView questionText;
            public TextView recordingText;
            public ImageView starIcon1, starIcon2, starIcon4, starIcon5, starIcon6, hfIcon;
            public LinearLayout scoreLayout;
            public ImageView playButton;
            public ImageView recordButton;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            FollowViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_phonetic_follow, parent, false);
                holder = new FollowViewHolder();
                holder.questionText = (TextView) view.findViewById(R.id.tv1);
                holder.recordingText = (TextView) view.findViewById(R.id.tvRecording);
                holder.starIcon1 = (ImageView) view.findViewById(R.id.iv_s1);
                holder.starIcon2 = (ImageView) view.findViewById(R.id.iv_s2);
                holder.starIcon4 = (ImageView) view.findViewById(R.id.iv_s4);
                holder.starIcon5 = (ImageView) view.findViewById(R.id.iv_s5);
                holder.starIcon6 = (ImageView) view.findViewById(R.id.iv_s6);
                holder.hfIcon = (ImageView) view.findViewById(R.id.hf_iv);
                holder.replayLayout = (LinearLayout) view.findViewById(R.id.ll2);

                holder.scoreLayout = (LinearLayout) view.findViewById(R.id.score_ll);
                holder.playButton = (ImageView) view.findViewById(R.id.plays_iv);
                holder.recordButton = (ImageView) view.findViewById(R.id.fayin_iv);
                view.setTag(holder);

            } else {
                holder = (FollowViewHolder) view.getTag();
            }
            // A final alias of the holder, so that the anonymous listeners below can reach its
            // views.
            final FollowViewHolder item = holder;

            final ExerData exercise = exercises.get(position);
            holder.questionText.setText(Html.fromHtml(exercise.question));
            // Stars appear only when the exercise has user audio and a score100 of zero or more:
            // 80 and above shows icons 4, 5 and 6; 60 to 79 shows 4, 5 and 1; below 60 shows 4, 1
            // and 2. A score of 72 therefore shows 4, 5 and 1.
            if (exercise.useraudio != null && exercise.score100 >= 0) {
                holder.starIcon1.setVisibility(View.GONE);
                holder.starIcon2.setVisibility(View.GONE);
                holder.starIcon4.setVisibility(View.GONE);
                holder.starIcon5.setVisibility(View.GONE);
                holder.starIcon6.setVisibility(View.GONE);
                if (exercise.score100 >= 80) {
                    holder.starIcon4.setVisibility(View.VISIBLE);
                    holder.starIcon5.setVisibility(View.VISIBLE);
                    holder.starIcon6.setVisibility(View.VISIBLE);
                } else if (exercise.score100 >= 60) {
                    holder.starIcon4.setVisibility(View.VISIBLE);
                    holder.starIcon5.setVisibility(View.VISIBLE);
                    holder.starIcon1.setVisibility(View.VISIBLE);
                } else {
                    holder.starIcon4.setVisibility(View.VISIBLE);
                    holder.starIcon1.setVisibility(View.VISIBLE);
                    holder.starIcon2.setVisibility(View.VISIBLE);
                }
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.hfIcon.setVisibility(View.VISIBLE);
                // Tapping the replay area plays the user's own recording and uses hfIcon as the
                // playing icon.
                holder.replayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(PhoneticFollow.this, exercise.useraudio, item.hfIcon);
                    }
                });
            } else {
                // With no score, the stars are INVISIBLE so they keep their space, while the score
                // row and the replay icon are GONE.
                holder.starIcon1.setVisibility(View.INVISIBLE);
                holder.starIcon2.setVisibility(View.INVISIBLE);
                holder.starIcon4.setVisibility(View.INVISIBLE);
                holder.starIcon5.setVisibility(View.INVISIBLE);
                holder.starIcon6.setVisibility(View.INVISIBLE);
                holder.scoreLayout.setVisibility(View.GONE);
                holder.hfIcon.setVisibility(View.GONE);
            }

            // is_recording switches the record button to its pause image and shows the recording
            // label.
            if (exercise.is_recording) {
                holder.recordButton.setImageResource(R.drawable.ic_pause_accent);
                holder.recordingText.setVisibility(View.VISIBLE);
            } else {
                holder.recordButton.setImageResource(R.drawable.ic_record_accent);
                holder.recordingText.setVisibility(View.GONE);
            }
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same rule as the exercise page: a non-empty local file under
                    // audioDir, otherwise a proxied stream of mediaurl.
                    String audiopath = MainApp.audioDir + MainApp.currentBook.m_BookID + "_" + exercise.media;
                    File f = new File(audiopath);
                    if (!f.exists() || f.length() <= 0)
                        audiopath = MainApp.getProxy().getProxyUrl(exercise.mediaurl + "&filename=" + exercise.media);
                    playAudio(PhoneticFollow.this, audiopath, item.playButton);
                }
            });
            holder.recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 9 must match the check in RecordPermissionCallback. The
                    // callback gets this row's position and replay icon.
                    activity.requestPermission(9,
                            new RecordPermissionCallback(position, item.hfIcon),
                            Manifest.permission.RECORD_AUDIO);
                }
            });

            return view;
        }

        /**
         * Runs once the activity has a permission result; on a grant it toggles recording for the
         * row it was created for.
         */
        public class RecordPermissionCallback implements BaseActivity.RecordPermissionListener {
            public final int position;
            public final ImageView icon;

            public RecordPermissionCallback(int pos, ImageView ic) {
                position = pos;
                icon = ic;
            }

            @Override
            public void onPermissionResult(int requestCode, @NonNull int[] grantResults) {
                if (requestCode == 9) {
                    // Recording needs at least one result, and the first result must be a grant;
                    // otherwise a toast says it cannot record.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        recordingIndex = position;
                        // Guards against a position that lies past the end of the fragment's
                        // exercise list.
                        if (recordingIndex < PhoneticFollow.this.exercises.size()) {
                            // Any playback is paused before recording starts or stops.
                            if (player != null && player.isPlaying()) {
                                player.pause();
                            }
                            ExerData data = PhoneticFollow.this.exercises.get(recordingIndex);
                            // Stop branch: the timer is cancelled first so its onFinish cannot
                            // stop the recorder a second time. An IllegalStateException from stop
                            // is logged, and the recorder is dropped either way.
                            if (data.is_recording) { //stop
                                if (recordTimer != null) {
                                    recordTimer.cancel();
                                    recordTimer = null;
                                }
                                if (recorder != null) {
                                    try {
                                        recorder.stop();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                    recorder = null;
                                }
                            } else { //record
                                data.is_recording = true;
                                // Redraws the rows so this row shows the pause image and the
                                // recording label before recording begins.
                                notifyDataSetChanged();

                                // The file name is the current time in epoch milliseconds, with no
                                // extension.
                                String localfile = (new Date()).getTime() + "";
                                String audiopath = recordFolder + localfile;
                                // recording time grows with the length of the question
                                int maxsecs = data.question.length() / 8 + 2;
                                if (recorder == null)
                                    recorder = RecordingController.Holder.instance;
                                // The result callback gets the adapter, the file path, the
                                // exercise, the file name and the replay icon.
                                recorder.prepare(audiopath, new RecordingResultCallback(FollowAdapter.this, audiopath, data, localfile, icon));

                                // Counts down maxsecs * 1000 ms, ticking every second: 5 seconds
                                // gives 5000 ms. It is started before the recorder.
                                recordTimer = new RecordTimer(maxsecs * 1000, 1000);
                                recordTimer.start();
                                recorder.start(null);
                            }
                        }
                    } else {
                        Toast.makeText(activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /**
     * Ends a recording when the time runs out; only onFinish does any work.
     */
    public class RecordTimer extends CountDownTimer {
        public RecordTimer(long total, long unit) {
            super(total, unit);
        }

        @Override
        public void onFinish() {
            // The recorder is stopped only while the activity is not finishing and the fragment's
            // isPaused is false; otherwise it is left as it is.
            if (!activity.isFinishing() && !isPaused) {
                if (recorder != null) { //stop
                    try {
                        recorder.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Nulling the recorder means the next record tap takes the shared instance
                    // again.
                    recorder = null;
                }
            }
        }

        /**
         * Unused: the tick interval only sets how often this would be called.
         */
        @Override
        public void onTick(long millis) {
        }
    }

}
