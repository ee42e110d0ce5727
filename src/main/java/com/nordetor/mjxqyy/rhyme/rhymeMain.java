/*
 * Plays one rhyme's video, or a looping picture sequence when the entry's media type is 1, beside
 * a list of timed lines that the user can jump to, record over and see scores for. onViewCreated
 * binds the views and creates a MediaPlayer for recordings. It then loads preferences, takes the
 * entry at ApiCodes.startIndex from ApiCodes.rhymeList, requests the line data as task type 81 and
 * starts the video from the local cache or a proxy URL. onRequestResult turns the returned rows
 * into VideoItem entries. playTrack then seeks to a line, moves the selection and either keeps the
 * video's sound or mutes it and plays that line's recording. selectedIndex, trackCount and tracks
 * are shared with trackAdapter and the listener objects, and onDestroyView releases the player,
 * timer and recorder and empties the recording folder.
 */
package com.nordetor.mjxqyy.rhyme;

import app.dispatch.TaskRunner;
import app.ads.TaggedPreparedListener;
import app.core.RequestParams;
import adapter.ItemClickRouter;
import appstate.ApiCodes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.player.video.CustomVideoView;
import com.nordetor.player.video.PlaySeekBarListener;
import com.nordetor.player.video.ItemListAdapter;
import com.nordetor.mjxqyy.view.AutoSwitchImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import prineRio.PlaybackCompletionListener;
import prineRio.PlayPauseClickListener;
import prineRio.RecordClickListener;
import prineRio.RecordPlayClickListener;
import prineRio.ReadModeClickListener;
import prineRio.RecordErrorListener;
import prineRio.PrevClickListener;
import prineRio.SettingsIconClickListener;
import prineRio.TabSwitchClickListener;
import prineRio.TabSwitchListener;
import prineRio.FilmLaunchClickListener;
import prineRio.PlayPauseClickListener2;
import prineRio.VideoItem;

import org.json.JSONArray;

/**
 * State lives in public fields, and each listener below is built with a reference to this
 * fragment; most fields stay null until onViewCreated has run.
 */
public class rhymeMain extends BaseFragment {
    /**
     * Frames that imageView cycles through, looping, when mediaType is 1 and no video picture is
     * shown.
     */
    public static final int[] singingImages = {
            R.drawable.pic_singing_1,
            R.drawable.pic_singing_2,
            R.drawable.pic_singing_3,
            R.drawable.pic_singing_4,
            R.drawable.pic_singing_5,
            R.drawable.pic_singing_6,
            R.drawable.pic_singing_7,
            R.drawable.pic_singing_8
    };

    public PlayPauseClickListener playClickListener;
    /**
     * Kept as a field so updateProgress can detach it and attach it again around a programmatic
     * progress change.
     */
    public PlaySeekBarListener seekListener;
    /**
     * Plays a line's recording; created in onViewCreated, reset before each new data source in
     * playTrack, and released and set to null in onDestroyView.
     */
    public MediaPlayer audioPlayer;
    public PageCountDownTimer countDownTimer;
    /**
     * Folder under MainApp.filesDirPath that holds the per-line .wav files; onDestroyView clears
     * it.
     */
    public String audioTempDir;

    public ListView trackList;
    public LinearLayout shieldLayout, pronunLayout;
    public Button pronunButton, addSongButton, fullScreenButton;
    public TextView pronunText, scoreText, playRecordText, recordLabel;
    public ImageView shield1, shield2, shield3, shield4, shield5;
    public ImageView recordIcon, playRecordIcon;
    public ImageButton playButton;
    public ProgressBar scoreProgress;
    public TextView progressText, endText, startText, lyricTab, introTab, introduceText;
    public SeekBar videoSeekBar;
    public CustomVideoView videoView;
    public AutoSwitchImageView imageView;
    public ItemListAdapter trackAdapter;
    public LayoutInflater layoutInflater;

    /**
     * selectedIndex is -1 when no line is selected, and resumePosition is in milliseconds and
     * starts at -1. playTrack only acts while playState is 0, which stopPlayback restores.
     * showTextMode is copied into each new VideoItem.index.
     */
    public int selectedIndex, showTextMode, playState, onCompleteMode, resumePosition;
    /**
     * originalSound comes from preferences; when true, playTrack keeps the video's sound even if a
     * recording exists.
     */
    public boolean originalSound, continueReadText;
    /**
     * When autoPlayOnSelect is true, playTrack stops playback, refreshes the line panel and never
     * plays a recording. waitingResult is cleared when request 11 returns.
     */
    public boolean isPlayingAudio, startupDone, autoPlayOnSelect, trackPlaying, skipPlayback, waitingResult;
    /**
     * recordDuration is in milliseconds and is at least 1000 (see showTrackInfo); trackCount
     * mirrors tracks.size() once onRequestResult has run.
     */
    public int recordDuration, mediaType, trackCount;
    /** Set when the view is destroyed, so late player callbacks leave the views alone. */
    public boolean destroyed;

    /**
     * Created and posted only once, in playVideo; onDestroyView removes it from uiHandler.
     */
    public TaskRunner progressRunnable;
    public AudioRecorder audioRecorder;
    public String pendingAudioPath;
    public Handler uiHandler;
    public ArrayList<VideoItem> tracks;
    /**
     * Read from ApiCodes when the fragment is constructed, so the null check in onViewCreated
     * tests the value captured then.
     */
    public final ArrayList<HashMap> rhymeList = ApiCodes.rhymeList;

    /**
     * Starts line trackIndex. It does nothing while the video's player is missing, while playState
     * is non-zero or while a prepare is pending. The video seeks to the line's start, given in
     * seconds: a progress of 3.25 becomes seekTo(3250).
     */
    public static void playTrack(rhymeMain main, int trackIndex) {
        CustomVideoView videoView = main.videoView;
        if (videoView.mediaPlayer == null || main.playState != 0 || videoView.pendingPrepare) {
            return;
        }
        
        // An empty list or a negative index changes nothing.
        if (main.trackCount <= 0 || trackIndex < 0) return;
        
        // An index at or past trackCount only redraws the list and leaves the selection and
        // playback as they were.
        if (trackIndex >= main.trackCount) {
            main.trackAdapter.notifyDataSetInvalidated();
            return;
        }

        VideoItem item = main.tracks.get(trackIndex);
        if (item == null) return;

        main.trackPlaying = true;
        main.skipPlayback = false;

        // Clears the pending recording path and stops any countdown, recorder or recording
        // playback through stopPlayback, then refreshes the line panel before seeking.
        if (main.autoPlayOnSelect) {
            main.pendingAudioPath = "";
            main.stopPlayback();
            main.showTrackInfo(item);
        }

        // Tag 0 goes with the pause icon and tag 1 with the play icon (see onPause); -1 is set in
        // onViewCreated before anything plays.
        main.playButton.setImageResource(R.drawable.ic_pause);
        main.playButton.setTag(0);
        main.isPlayingAudio = true;
        main.videoView.seekTo((int)(item.progress * 1000.0));

        // The old line is unmarked only when selectedIndex is in range, so the initial -1 skips
        // this step.
        if (main.selectedIndex >= 0 && main.selectedIndex < main.trackCount) {
            VideoItem prevItem = main.tracks.get(main.selectedIndex);
            if (prevItem != null && prevItem.selected) {
                prevItem.selected = false;
            }
        }

        main.selectedIndex = trackIndex;
        item.selected = true;

        // Scrolls the new line to the top and keeps the adapter's highlighted position equal to
        // selectedIndex before the rows are redrawn.
        main.trackList.setSelectionFromTop(trackIndex, 0);
        main.trackAdapter.selectedPosition = main.selectedIndex;
        main.trackAdapter.notifyDataSetInvalidated();

        // A non-empty recording replaces the video's own sound
        File audioFile = null;
        // A recording is used only when neither autoPlayOnSelect nor originalSound is set;
        // item.author holds the .wav path built in onRequestResult, and the file must exist, be a
        // regular file and not be empty.
        if (!main.autoPlayOnSelect && !main.originalSound) {
            File file = new File(item.author);
            if (file.exists() && file.isFile() && file.length() > 0) {
                audioFile = file;
            }
        }

        if (audioFile == null) {
            // Full volume here also undoes a mute left by an earlier line that had a recording.
            main.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
        } else {
            main.videoView.mediaPlayer.setVolume(0.0f, 0.0f);
            String filePath = audioFile.getAbsolutePath();
            // MediaPlayer must be back in its idle state before setDataSource accepts a new file;
            // prepare blocks until the file is ready.
            main.audioPlayer.reset();
            try {
                main.audioPlayer.setDataSource(filePath);
                main.audioPlayer.prepare();
            } catch (IOException e) {
                // If the recording can't be opened, the video's sound is turned back on and
                // nothing else plays; the new selection made above stays.
                e.printStackTrace();
                main.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
                return;
            }
            main.audioPlayer.start();
        }
    }

    /**
     * Fills the line panel: the text, the record label reset to its idle state, recordDuration,
     * the score with five shields, and the play-recording state. item.duration is the line's end
     * time in seconds. With progress 2.0 and end 5.5 the duration is 3500 + 100 = 3600 ms. An end
     * below 0.001 means the line runs to videoView.savedPosition, and anything under 1000 ms, for
     * example progress 4.0 and end 4.3 giving 400, is raised to 1000.
     */
    public final void showTrackInfo(VideoItem item) {
        pronunText.setText(item.subtitle);
        recordLabel.setText("点击录音");
        recordIcon.setImageLevel(1);
        
        int duration;
        double trackEnd = item.duration;
        if (trackEnd < 0.001) {
            duration = (int)(videoView.savedPosition - item.progress * 1000.0 + 100.0);
        } else {
            duration = (int)((trackEnd - item.progress) * 1000.0 + 100.0);
        }
        recordDuration = duration < 1000 ? 1000 : duration;

        scoreProgress.setVisibility(View.INVISIBLE);
        // count 0 marks a line that isn't scored, so all shields use the _u drawable and the text
        // says the line isn't scored.
        if (item.count == 0) {
            resetShields();
            scoreText.setText("本句不打分。");
        } else {
            // For type 0 to 5, shields 1 through type use the _d drawable and the rest use _u;
            // with type 3, shields 1 to 3 are _d and 4 to 5 are _u. The text joins the score and
            // name.
            if (item.type >= 0) {
                String scoreString = "得分：" + item.score;
                scoreString = scoreString + " " + item.name;
                scoreText.setText(scoreString);
                shieldLayout.setVisibility(View.VISIBLE);
                shield1.setImageResource(item.type >= 1 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                shield2.setImageResource(item.type >= 2 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                shield3.setImageResource(item.type >= 3 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                shield4.setImageResource(item.type >= 4 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
                shield5.setImageResource(item.type >= 5 ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
            } else {
                // A negative type, which is what onRequestResult sets on every new item, shows
                // empty shields and a blank score.
                resetShields();
                scoreText.setText("");
            }
        }

        // The play-recording label and icon level 1 or 0 follow whether the line's .wav file
        // exists and is not empty.
        File audioFile = new File(item.author);
        if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
            playRecordText.setText("播放录音");
            playRecordIcon.setImageLevel(1);
        } else {
            playRecordText.setText("无录音");
            playRecordIcon.setImageLevel(0);
        }
    }

    /**
     * In picture mode the video size is set to 1 by 1 and the image sequence loops. Otherwise the
     * image is hidden and any pending switch task is removed from its queue. Both modes then set
     * the prepared listener, load the path and start. The progress display starts with
     * videoView.savedPosition as the total and 0 as the position.
     */
    public final void playVideo(String videoUrl) {
        if (mediaType == 1) {
            imageView.setVisibility(View.VISIBLE);
            videoView.videoWidth = 1;
            videoView.videoHeight = 1;
            imageView.setImages(singingImages);
            imageView.autoSwitch = true;
            imageView.loop = true;
            imageView.start();
        } else {
            imageView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            TaskRunner pending = imageView.switchTask;
            if (pending != null) {
                imageView.removeCallbacks(pending);
                imageView.switchTask = null;
            }
        }

        videoView.setMyPreparedListener(new TaggedPreparedListener(16, this));
        videoView.setVideoPath(videoUrl);
        videoView.requestFocus();
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);
        updateProgress(videoView.savedPosition, 0);
        // The null check keeps repeated calls from posting a second progress loop.
        if (progressRunnable == null) {
            progressRunnable = new TaskRunner(23, this);
            uiHandler.postDelayed(progressRunnable, 0);
        }
    }

    /**
     * Reads the "YSMJFiles" store in private mode (0). Defaults are text mode 0, completion mode
     * 0, original sound off and continued reading on. onViewCreated calls this before requesting
     * line data, so showTextMode is set before onRequestResult copies it into items.
     */
    public final void loadPreferences() {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
        showTextMode = prefs.getInt("VideoShowTextMode", 0);
        onCompleteMode = prefs.getInt("OnCompleteMode", 0);
        originalSound = prefs.getBoolean("VideoOriginalSound", false);
        continueReadText = prefs.getBoolean("VideoReadTextContinue", true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request 11, whose "result" extra is a position in milliseconds and defaults to 0
        // when the intent or its extras are missing.
        if (requestCode == 11) {
            waitingResult = false;
            int resultPos;
            if (data != null) {
                BaseBundle extras = data.getExtras();
                resultPos = extras != null ? extras.getInt("result", 0) : 0;
            } else {
                resultPos = 0;
            }

            // Only positions above 100 and more than 100 ms before videoView.savedPosition are
            // taken; resumePosition is set too, and onResume seeks to any positive resumePosition.
            if (resultPos > 100) {
                if (resultPos < videoView.savedPosition - 100) {
                    resumePosition = resultPos;
                    
                    VideoItem matchingItem = null;
                    int matchingIndex = -1;
                    
                    if (trackCount > 0) {
                        // Finds the first line whose end is after the position, so with ends at
                        // 4000 and 9000 ms a result of 6500 matches index 1. A line with no end
                        // time counts as ending at savedPosition.
                        for (int i = 0; i < trackCount; i++) {
                            VideoItem item = tracks.get(i);
                            double duration = item.duration;
                            int endPos = duration < 0.001 ? videoView.savedPosition : (int)(duration * 1000.0);
                            if (resultPos < endPos) {
                                matchingItem = item;
                                matchingIndex = i;
                                break;
                            }
                        }
                    }

                    playButton.setImageResource(R.drawable.ic_pause);
                    playButton.setTag(0);
                    // The seek happens even when no line matches; the selection moves only when
                    // the matched line differs from the current one.
                    videoView.seekTo(resultPos);

                    if (matchingItem != null && matchingIndex != selectedIndex) {
                        isPlayingAudio = true;
                        int currentIndex = selectedIndex;
                        if (currentIndex >= 0 && currentIndex < trackCount) {
                            VideoItem currentItem = tracks.get(currentIndex);
                            if (currentItem != null && currentItem.selected) {
                                currentItem.selected = false;
                            }
                        }
                        selectedIndex = matchingIndex;
                        matchingItem.selected = true;
                        trackList.setSelectionFromTop(matchingIndex, 0);
                        trackAdapter.selectedPosition = selectedIndex;
                        trackAdapter.notifyDataSetInvalidated();
                        if (autoPlayOnSelect) {
                            showTrackInfo(matchingItem);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        pageKey = "RhymeMain";
        return inflater.inflate(R.layout.fragment_videomain, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        if (uiHandler != null && progressRunnable != null) {
            uiHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
        
        if (audioPlayer != null) {
            // Stopping before release ends any recording playback cleanly; the field is set to
            // null so later null checks skip it.
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        
        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder = null;
        }
        
        CommonUtils.clearDirectory(audioTempDir);
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumePosition = videoView.getCurrentPosition();
        playButton.setImageResource(R.drawable.ic_bottom_play);
        playButton.setTag(1);
        videoView.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (resumePosition > 0) {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(resumePosition);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(ApiCodes.titleId, ApiCodes.titleText);

        trackList = rootView.findViewById(R.id.lvTracklist);
        shieldLayout = rootView.findViewById(R.id.llShield);
        pronunLayout = rootView.findViewById(R.id.llPronun);
        pronunButton = rootView.findViewById(R.id.btPronun);
        pronunText = rootView.findViewById(R.id.tvPronunText);

        recordIcon = rootView.findViewById(R.id.ivRecord);
        recordLabel = rootView.findViewById(R.id.tvRecord);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        playRecordText = rootView.findViewById(R.id.tvPlayrecord);
        scoreText = rootView.findViewById(R.id.tvScore);

        shield1 = rootView.findViewById(R.id.ivShield1);
        shield2 = rootView.findViewById(R.id.ivShield2);
        shield3 = rootView.findViewById(R.id.ivShield3);
        shield4 = rootView.findViewById(R.id.ivShield4);
        shield5 = rootView.findViewById(R.id.ivShield5);
        scoreProgress = rootView.findViewById(R.id.pbGetscore);

        playButton = rootView.findViewById(R.id.ibtPalyAudio);
        progressText = rootView.findViewById(R.id.tvProgress);
        endText = rootView.findViewById(R.id.tvEnd);
        videoSeekBar = rootView.findViewById(R.id.sbVideo);
        startText = rootView.findViewById(R.id.tvStart);

        ImageButton prevButton = rootView.findViewById(R.id.ibtPrevious);
        ImageButton nextButton = rootView.findViewById(R.id.ibtNext);
        
        LinearLayout recordLayout = rootView.findViewById(R.id.llRecord);
        LinearLayout playRecordLayout = rootView.findViewById(R.id.llPlayrecord);

        videoView = rootView.findViewById(R.id.vvVideo);
        imageView = rootView.findViewById(R.id.aiImage);
        lyricTab = rootView.findViewById(R.id.tab_tvlyric);
        introTab = rootView.findViewById(R.id.tab_tvintro);
        introduceText = rootView.findViewById(R.id.tv_introduce);
        addSongButton = rootView.findViewById(R.id.btAddsong);
        fullScreenButton = rootView.findViewById(R.id.btFullScreen);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // The picture area height is 45% of MainApp.screenWidth; the video view reuses these
        // same layout params.
        layoutParams.height = (int)(MainApp.screenWidth * 0.45);
        imageView.setLayoutParams(layoutParams);
        // Bounds the image to the same size so pictures don't grow past the area.
        imageView.setMaxWidth(layoutParams.width);
        imageView.setMaxHeight(layoutParams.height);

        audioTempDir = RequestParams.buildPath(new StringBuilder(), MainApp.filesDirPath, "/book137/audiotemp/");
        File folder = new File(audioTempDir);
        // If the folder neither exists nor can be made, setup stops here and no player, list or
        // listeners are set up.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }

        // Starting state: no line selected, no saved position and every playback flag off.
        selectedIndex = -1;
        resumePosition = -1;
        trackPlaying = skipPlayback = startupDone = isPlayingAudio = false;
        
        audioPlayer = new MediaPlayer();
        pronunButton.setTag(false);
        
        tracks = new ArrayList();
        trackCount = 0;
        
        // -1 marks the play button before any playback has begun.
        playButton.setTag(-1);
        
        // The same listener classes serve both players and are told apart by the second argument:
        // 0 for audioPlayer and 1 for videoView.
        audioPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 0));
        audioPlayer.setOnErrorListener(new RecordErrorListener(this, 0));
        
        pronunLayout.setVisibility(View.GONE);
        scoreProgress.setVisibility(View.INVISIBLE);

        Button settingsButton = rootView.findViewById(R.id.btSettings);
        settingsButton.setOnClickListener(new SettingsIconClickListener(this, settingsButton));

        loadPreferences();
        
        pronunButton.setOnClickListener(new ReadModeClickListener(this));
        recordLayout.setOnClickListener(new RecordClickListener(this));
        playRecordLayout.setOnClickListener(new RecordPlayClickListener(this));
        
        trackList.setOnItemClickListener(new ItemClickRouter(25, this));
        
        playClickListener = new PlayPauseClickListener(this);
        playButton.setOnClickListener(playClickListener);
        
        // The seek bar listener is also stored in seekListener for updateProgress.
        seekListener = new PlaySeekBarListener(2, this);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);
        videoSeekBar.setOnTouchListener(new GameTouchListener(10, this));
        
        prevButton.setOnClickListener(new PrevClickListener(this));
        nextButton.setOnClickListener(new PlayPauseClickListener2(this));

        ProgressBar progressBar = rootView.findViewById(R.id.pbLoading);
        videoView.setProgressBarVisibility(progressBar, 0);
        // The video view shares the picture area's layout params and records their size as its
        // video size.
        videoView.setLayoutParams(layoutParams);
        videoView.videoWidth = layoutParams.width;
        videoView.videoHeight = layoutParams.height;
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this, 1));
        videoView.setOnErrorListener(new RecordErrorListener(this, 1));
        
        // The handler runs on the main thread so progressRunnable can update views.
        uiHandler = new Handler(Looper.getMainLooper());
        
        // The adapter wraps the same tracks list that onRequestResult fills, so a data-change
        // notice is enough to show new lines.
        trackAdapter = new ItemListAdapter(this, tracks, 1);
        trackList.setAdapter(trackAdapter);

        // With no list the page goes to the rhyme home; an index outside the list goes to the
        // rhyme list instead.
        if (rhymeList == null) {
            activity.navController.navigate(R.id.id_rhymehome);
            return;
        }
        
        int idx = ApiCodes.startIndex;
        if (idx < 0 || idx >= rhymeList.size()) {
            activity.navController.navigate(R.id.id_rhymelist);
            return;
        }

        HashMap rhymeItem = rhymeList.get(ApiCodes.startIndex);
        // String.valueOf accepts a number or a string; a missing key gives "null", which fails to
        // parse and leaves the value at 0.
        String videoIdStr = String.valueOf(rhymeItem.get("VideoID"));
        int videoId = 0;
        try {
            videoId = Integer.parseInt(videoIdStr);
        } catch (NumberFormatException ignored) {}

        String mediaTypeStr = String.valueOf(rhymeItem.get("MediaType"));
        int mediaTypeVal = 0;
        try {
            mediaTypeVal = Integer.parseInt(mediaTypeStr);
        } catch (NumberFormatException ignored) {}

        mediaType = mediaTypeVal;
        String videoName = (String) rhymeItem.get("VideoName");
        
        HttpPostTask apiTask = new HttpPostTask(activity);
        String videoIdParam = String.valueOf(videoId);
        // Task type 81 is the same type handled in onRequestResult, which builds the track list.
        apiTask.reportVideoTrack(String.valueOf(81), videoIdParam);
        
        SharedPreferences.Editor prefs = RequestParams.getPreferences(activity, "YSMJFiles", 0);
        // The key is suffixed with activity.extraFlag (the home grid position), so each such value keeps its own
        // "studied" entry.
        prefs.putString("ItemStudied" + activity.extraFlag, "您学习了童谣 " + videoName);
        prefs.apply();
        
        String fileName = (String) rhymeItem.get("FileName");
        // Names of two characters or fewer are skipped and no video is loaded. A cached file named
        // videoCacheDir plus bookId, "_" and the file name is played when it exists and isn't
        // empty. Otherwise the URL with a filename parameter is streamed through the proxy, and
        // nothing plays if either value is empty.
        if (fileName != null && fileName.length() > 2) {
            String videoPath = RequestParams.buildPath(new StringBuilder().append(MainApp.videoCacheDir), MainApp.adManager.bookId, "_", fileName);
            File videoFile = new File(videoPath);
            
            if (videoFile.exists() && videoFile.isFile() && videoFile.length() > 0) {
                playVideo(videoPath);
            } else {
                String fileUrl = (String) rhymeItem.get("FileURL");
                String filenameParam = (String) rhymeItem.get("FileName");
                if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(filenameParam)) {
                    String fileUrlWithParams = fileUrl + "&filename=" + filenameParam;
                    String proxyUrl = MainApp.getProxyServer().getProxyUrl(fileUrlWithParams);
                    playVideo(proxyUrl);
                }
            }
        }

        // The introduction tab is hidden when ads are disabled unless the book is activated (adManager.loaded).
        if ((MainApp.adsDisabled && !MainApp.adManager.loaded)) {
            introduceText.setVisibility(View.GONE);
            introTab.setVisibility(View.GONE);
        } else {
            // Lets links inside the HTML script be tapped.
            introduceText.setMovementMethod(LinkMovementMethod.getInstance());
            String script = (String) rhymeItem.get("Script");
            // Without a script only the introduction tab is hidden, and neither tab gets a click
            // listener.
            if (TextUtils.isEmpty(script)) {
                introTab.setVisibility(View.GONE);
            } else {
                introduceText.setText(Html.fromHtml(script));
                introTab.setVisibility(View.VISIBLE);
                introTab.setOnClickListener(new TabSwitchClickListener(this));
                lyricTab.setOnClickListener(new TabSwitchListener(this));
            }
        }

        addSongButton.setVisibility(View.GONE);
        waitingResult = false;
        // The full-screen button is given the video name for the screen it opens.
        fullScreenButton.setOnClickListener(new FilmLaunchClickListener(this, videoName));
    }

    /**
     * Returns playState to 0 so playTrack may run again, cancels the countdown and releases the
     * recorder. An IllegalStateException from that release is only printed. audioPlayer is only
     * stopped, not released, so playTrack can reset and reuse it. The record label then returns to
     * its idle state.
     */
    public final void stopPlayback() {
        playState = 0;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (audioRecorder != null) {
            try {
                audioRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecorder = null;
        }
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        recordLabel.setText("点击录音");
        recordIcon.setImageLevel(1);
    }

    /**
     * Sets the seek bar range and position and shows both times as m:ss.mmm. For 83456 ms the
     * whole seconds are 83, giving 1 minute, 23 seconds and 456 ms, shown as "1:23.456".
     */
    public final void updateProgress(int totalDuration, int currentPosition) {
        startText.setText("0:00.000");
        videoSeekBar.setMax(totalDuration);

        String totalTimeStr = String.format(Locale.CHINESE, "%d:%02d.%03d",
                (totalDuration / 1000) / 60,
                (totalDuration / 1000) - (((totalDuration / 1000) / 60) * 60),
                totalDuration % 1000);
        endText.setText(totalTimeStr);

        // The listener is removed while setting progress so this programmatic change isn't
        // reported to seekListener.
        videoSeekBar.setOnSeekBarChangeListener(null);
        videoSeekBar.setProgress(currentPosition);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);

        String currentTimeStr = String.format(Locale.CHINESE, "%d:%02d.%03d",
                (currentPosition / 1000) / 60,
                (currentPosition / 1000) - (((currentPosition / 1000) / 60) * 60),
                currentPosition % 1000);
        progressText.setText(currentTimeStr);
    }

    /**
     * Shows all five shields with the _u drawable and makes their row visible.
     */
    public final void resetShields() {
        shield1.setImageResource(R.drawable.ic_shield_full_u);
        shield2.setImageResource(R.drawable.ic_shield_full_u);
        shield3.setImageResource(R.drawable.ic_shield_full_u);
        shield4.setImageResource(R.drawable.ic_shield_full_u);
        shield5.setImageResource(R.drawable.ic_shield_full_u);
        shieldLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onRequestResult(int taskType, String action, JSONArray data, String param) {
        if (taskType == 81) {
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONArray item = data.optJSONArray(i);
                    int position = item.optInt(0, 0);
                    double progress = item.optDouble(1, 0.0);
                    double duration = item.optDouble(2, 0.0);
                    String subtitle = item.optString(3, "");
                    String url = item.optString(4, "");
                    String cover = item.optString(5, "");
                    int count = item.optInt(6, 0);

                    VideoItem videoItem = new VideoItem();
                    videoItem.selected = false;
                    // type -1 and empty score and name make showTrackInfo show no score until
                    // these fields are changed.
                    videoItem.type = -1;
                    videoItem.score = "";
                    videoItem.name = "";
                    videoItem.author = "";
                    videoItem.position = position;
                    videoItem.subtitle = subtitle;
                    videoItem.url = url;
                    videoItem.cover = cover;
                    videoItem.progress = progress;
                    videoItem.duration = duration;
                    videoItem.count = count;
                    videoItem.index = showTextMode;
                    // Each line's recording path is the temp folder plus the user id, "_" and the
                    // line position with a .wav suffix.
                    videoItem.author = RequestParams.buildPath(new StringBuilder().append(audioTempDir).append(MainApp.settings.userId).append("_"), videoItem.position, ".wav");
                    tracks.add(videoItem);
                }
            }

            // trackCount is updated only after every row is added, so playTrack's range checks see
            // the full list.
            trackCount = tracks.size();
            if (trackCount > 0) {
                // With lines present, the list is refreshed and the read-mode button is shown.
                trackAdapter.notifyDataSetChanged();
                pronunButton.setVisibility(View.VISIBLE);
            } else {
                // With no lines, the video grows to 67% of MainApp.screenWidth and the
                // read-mode button is hidden.
                FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                videoParams.height = (int)(MainApp.screenWidth * 0.67);
                videoView.setLayoutParams(videoParams);
                videoView.videoWidth = videoParams.width;
                videoView.videoHeight = videoParams.height;
                pronunButton.setVisibility(View.GONE);
            }
        }
    }
}
