/*
 * Plays one video of the current unit, or a looping set of pictures when the entry's MediaType is
 * 1, above a list of timed sentences, and lets the user jump between sentences, see their text and
 * score shields, and play their own recording of a sentence. onViewCreated binds the views,
 * creates the MediaPlayer used for recordings and wires the listeners. It then either requests the
 * unit's video list (tag 80) or calls loadUnit directly. loadUnit picks the entry at
 * StudyingIndex, requests its sentences (tag 81) and starts playback from a cached file or a
 * proxied URL, and onRequestResult turns the sentence rows into PlayItem objects shown by the list
 * adapter. The current sentence is tracked in three places that playSentence and onActivityResult
 * keep in step: currentIndex, PlayItem.selected and listAdapter.selectedPosition.
 */
package com.nordetor.player.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.view.AutoSwitchImageView;
import adapter.ItemClickRouter;
import app.core.RequestParams;
import app.ads.TaggedPreparedListener;
import app.dispatch.TaskRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class videoMain extends BaseFragment {
    public ListView trackList;
    public ItemListAdapter listAdapter;
    public LinearLayout shieldLayout;
		public LinearLayout pronunLayout;
	
	public Button pronunButton;
	public TextView pronunText;
	public ImageView playRecordIcon;
	public TextView playRecordLabel;
	public ImageView recordIcon;
	public TextView recordLabel;
    public TextView scoreLabel;
    public ImageView shield1;
    public ImageView shield2;
	
	public ImageView shield3;
	public ImageView shield4;
	public ImageView shield5;
	public ProgressBar scoreProgress;
    public ImageButton playButton;
    public TextView progressLabel;
    public TextView endLabel;
    public SeekBar seekBar;
    public TextView startLabel;
    public CustomVideoView videoView;
	public AutoSwitchImageView imageSwitcher;
    public TextView lyricTab;
    public TextView introTab;
    public TextView introText;
    public Button addSongButton;
	public Button fullScreenButton;
	/**
	 * Frames that the picture switcher cycles through while an audio-only entry (MediaType 1)
	 * plays.
	 */
	public static final int[] singingImages = {
			R.drawable.pic_singing_1, R.drawable.pic_singing_2,
			R.drawable.pic_singing_3, R.drawable.pic_singing_4,
			R.drawable.pic_singing_5, R.drawable.pic_singing_6,
			R.drawable.pic_singing_7, R.drawable.pic_singing_8
	};
	/**
	 * Copied into each new PlayItem's displayMode, so it must be loaded before the sentence rows
	 * arrive; loadPreferences fills it from "VideoShowTextMode".
	 */
	public int textMode;
    public int onCompleteMode;
    /**
     * When true, own recordings are never substituted for the video's sound in playSentence.
     */
    public boolean originalSound;
    public boolean readTextContinue;
	public String audioTempDir;
	/**
	 * Backs the list adapter directly, so items added here appear after notifyDataSetChanged;
	 * sentenceCount mirrors its size after each tag 81 response.
	 */
	public ArrayList<PlayItem> sentences;
	public int sentenceCount;
	public int sentenceDuration;
	/**
	 * Position in milliseconds saved by onPause, or the position returned to onActivityResult; it
	 * starts at -1, so onResume does not seek before the first pause.
	 */
	public int savedPosition;
	/**
	 * Index of the selected sentence, or -1 when none is selected; any code that reads sentences
	 * at this index first checks it against sentenceCount.
	 */
	public int currentIndex;
	public boolean sentenceSelected;
	public boolean replayMode;
	public boolean resumingPlay;
	public boolean pendingPlay;
	/**
	 * Separate player for the user's recordings, distinct from the player inside videoView; it is
	 * created in onViewCreated and released in onDestroyView.
	 */
	public MediaPlayer mediaPlayer;
	public AudioRecorder audioRecorder;
	public String currentAudio;
	public PageCountDownTimer progressTimer;
    /**
     * 0 means no recording activity; playSentence refuses new selections while it is non-zero, and
     * stopRecording resets it.
     */
    public int playState;
    /**
     * Captured once when the fragment object is built, so later changes of
     * MainApp.adManager.currentUnit are not seen by this instance.
     */
    public final BookInfo.UnitInfo currentUnit = MainApp.adManager.currentUnit;
    public boolean resultChecked;
	public boolean offlineMode;
	public Handler handler;
	public TaskRunner progressTask;
    public PlayPauseClickListener playPauseListener;
    public PlaySeekBarListener seekBarListener;
    public int mediaType;
    public LayoutInflater inflater;



    /**
     * Static entry point for selecting sentence i: it seeks the video to the sentence start, moves
     * the selection flag and list highlight to it, and either plays the user's recording with the
     * video muted or restores the video's own sound.
     */
    public static void playSentence(videoMain activityVideoMain, int i) {
        // Sentence selection is ignored while the video player is missing, while a recording is
        // active (playState != 0), or while a prepare is pending.
        if (!(activityVideoMain.videoView.mediaPlayer == null || activityVideoMain.playState != 0 || activityVideoMain.videoView.pendingPrepare)) {
            // An empty list or a negative index leaves everything unchanged.
            if (activityVideoMain.sentenceCount > 0 && i >= 0) {
                // An index past the end only refreshes the list so any stale highlight is redrawn.
                if (i >= activityVideoMain.sentenceCount) {
                    activityVideoMain.listAdapter.notifyDataSetInvalidated();
                    return;
                }
                PlayItem playInfo = activityVideoMain.sentences.get(i);
                if (playInfo != null) {
                    activityVideoMain.sentenceSelected = true;
                    activityVideoMain.replayMode = false;
                    // In offline mode the sentence panel is refreshed here, after any running
                    // recording or playback is stopped and currentAudio is cleared.
                    if (activityVideoMain.offlineMode) {
                        activityVideoMain.currentAudio = "";
                        activityVideoMain.stopRecording();
                        activityVideoMain.showSentence(playInfo);
                    }
                    activityVideoMain.playButton.setImageResource(R.drawable.ic_pause);
                    // Tag 0 marks the button as showing pause; onPause sets tag 1 and
                    // onViewCreated sets -1 before anything is loaded.
                    activityVideoMain.playButton.setTag(0);
                    activityVideoMain.resumingPlay = true;
                    // startTime is in seconds and seekTo takes milliseconds, e.g. 2.5 becomes
                    // 2500.
                    activityVideoMain.videoView.seekTo((int) (playInfo.startTime * 1000.0d));
                    // The old selection flag is cleared only when currentIndex is a valid index,
                    // so the -1 start state is skipped.
                    if (activityVideoMain.currentIndex >= 0 && activityVideoMain.currentIndex < activityVideoMain.sentenceCount) {
                        PlayItem play = activityVideoMain.sentences.get(activityVideoMain.currentIndex);
                        if (!(play == null || !play.selected)) {
                            play.selected = false;
                        }
                    }
                    activityVideoMain.currentIndex = i;
                    playInfo.selected = true;
                    // Scrolls the chosen row to the top of the list.
                    activityVideoMain.trackList.setSelectionFromTop(i, 0);
                    activityVideoMain.listAdapter.selectedPosition = activityVideoMain.currentIndex;
                    activityVideoMain.listAdapter.notifyDataSetInvalidated();
                    // the own recording replaces the video's sound when it exists
                    File file = null;
                    // A recording is used only online and only when the original-sound preference
                    // is off; the file must exist, be a regular file and be non-empty.
                    if (!activityVideoMain.offlineMode && !activityVideoMain.originalSound) {
                        File recordFile = new File(playInfo.filePath);
                        if (recordFile.exists() && recordFile.isFile() && recordFile.length() > 0) {
                            file = recordFile;
                        }
                    }
                    // The video keeps running muted while the recording plays; prepare is
                    // synchronous, and the early return leaves the video muted.
                    if (file != null) {
                        activityVideoMain.videoView.mediaPlayer.setVolume(0.0f, 0.0f);
                        String absolutePath = file.getAbsolutePath();
                        activityVideoMain.mediaPlayer.reset();
                        try {
                            activityVideoMain.mediaPlayer.setDataSource(absolutePath);
                            activityVideoMain.mediaPlayer.prepare();
                            activityVideoMain.mediaPlayer.start();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached without a usable recording or after setDataSource/prepare failed:
                    // the recording player is reset and the video's volume is restored to full.
                    activityVideoMain.mediaPlayer.reset();
                    activityVideoMain.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
                }
            }
        }
    }

    /**
     * i is the total length and i2 the current position, both in milliseconds, written as
     * m:ss.mmm; for example 125432 gives seconds 125, minutes 2 and the text 2:05.432.
     */
    public final void updateProgress(int i, int i2) {
        this.startLabel.setText("0:00.000");
        this.seekBar.setMax(i);
        int seconds = i / 1000;
        int minutes = seconds / 60;
        this.endLabel.setText(String.format(Locale.CHINESE, "%d:%02d.%03d",
                Integer.valueOf(minutes), Integer.valueOf(seconds - (minutes * 60)), Integer.valueOf(i % 1000)));
        // The listener is detached around setProgress so this programmatic update does not reach
        // seekBarListener, then reattached.
        this.seekBar.setOnSeekBarChangeListener(null);
        this.seekBar.setProgress(i2);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        int seconds2 = i2 / 1000;
        int minutes2 = seconds2 / 60;
        this.progressLabel.setText(
                String.format(Locale.CHINESE, "%d:%02d.%03d", Integer.valueOf(minutes2),
                        Integer.valueOf(seconds2 - (minutes2 * 60)), Integer.valueOf(i2 % 1000)));
    }

    /**
     * Starts videoPath in videoView and shows the pause icon. For MediaType 1 the picture switcher
     * loops over singingImages and the video size is set to 1x1; for any other type the switcher
     * is hidden and its pending switch task is removed.
     */
    public final void playVideo(String videoPath) {
        if (mediaType == 1) {
            imageSwitcher.setVisibility(View.VISIBLE);
            this.videoView.videoWidth = 1;
            this.videoView.videoHeight = 1;
			imageSwitcher.setImages(singingImages);
			imageSwitcher.autoSwitch = true;
			imageSwitcher.loop = true;
			imageSwitcher.start();
        } else {
			imageSwitcher.setVisibility(View.INVISIBLE);
            this.videoView.setVisibility(View.VISIBLE);
			TaskRunner switchTask = imageSwitcher.switchTask;
			if (switchTask != null) {
				imageSwitcher.removeCallbacks(switchTask);
				imageSwitcher.switchTask = null;
			}
        }
        // A fresh prepared listener is set for every path played.
        this.videoView.setMyPreparedListener(new TaggedPreparedListener(10, this));
        this.videoView.setVideoPath(videoPath);
        this.videoView.requestFocus();
        this.videoView.start();
        this.playButton.setImageResource(R.drawable.ic_pause);
        this.playButton.setTag(0);
        // videoView.savedPosition is passed as the bar maximum with progress 0.
        updateProgress(this.videoView.savedPosition, 0);
        // The progress task is created and posted only once, immediately; onDestroyView removes it
        // from the handler.
        if (this.progressTask == null) {
            this.progressTask = new TaskRunner(18,
                    this);
            this.handler.postDelayed(this.progressTask, 0);
        }
    }

    /**
     * Fills the pronunciation panel for one sentence: text, record prompt, the playback length
     * used for recording (sentenceDuration), score text and shields, and whether a recording
     * exists.
     */
    public final void showSentence(PlayItem playInfo) {
        this.pronunText.setText(playInfo.text);
        this.recordLabel.setText("点击录音");
        this.recordIcon.setImageLevel(1);
        // An end time near zero marks a sentence that runs to the end of the media, taken here as
        // videoView.savedPosition.
        if (playInfo.endTime < 0.001d) {
            this.sentenceDuration = (int) ((((double) this.videoView.savedPosition) - (playInfo.startTime * 1000.0d)) + 100.0d);
        } else {
            // Length plus 100 ms, e.g. start 3.2 s and end 5.0 s gives 1800 + 100 = 1900 ms.
            this.sentenceDuration = (int) (((playInfo.endTime - playInfo.startTime) * 1000.0d) + 100.0d);
        }
        // Never shorter than one second: start 1.0 s and end 1.5 s gives 600 ms, raised to 1000.
        if (this.sentenceDuration < 1000) {
            this.sentenceDuration = 1000;
        }
        this.scoreProgress.setVisibility(View.INVISIBLE);
        // count holds the row's score type; 0 means the sentence is not scored.
        if (playInfo.count == 0) {
            resetShields();
            this.scoreLabel.setText("本句不打分。");
        } else if (playInfo.shieldLevel >= 0) {
			this.scoreLabel.setText(RequestParams.buildPath("得分：", playInfo.scoreValue)
            + " " + playInfo.scoreComment);
			this.shieldLayout.setVisibility(View.VISIBLE);
			if (playInfo.shieldLevel >= 1) {
				shield1.setImageResource(R.drawable.ic_shield_full_d);
			} else {
				shield1.setImageResource(R.drawable.ic_shield_full_u);
			}
			if (playInfo.shieldLevel >= 2) {
				shield2.setImageResource(R.drawable.ic_shield_full_d);
			} else {
				shield2.setImageResource(R.drawable.ic_shield_full_u);
			}
			if (playInfo.shieldLevel >= 3) {
				shield3.setImageResource(R.drawable.ic_shield_full_d);
			} else {
				shield3.setImageResource(R.drawable.ic_shield_full_u);
			}
			if (playInfo.shieldLevel >= 4) {
				shield4.setImageResource(R.drawable.ic_shield_full_d);
			} else {
				shield4.setImageResource(R.drawable.ic_shield_full_u);
			}
			if (playInfo.shieldLevel >= 5) {
				shield5.setImageResource(R.drawable.ic_shield_full_d);
			} else {
				shield5.setImageResource(R.drawable.ic_shield_full_u);
			}
        } else {
            // Level -1, which onRequestResult gives every new item, shows no score text and all
            // empty shields.
            resetShields();
            this.scoreLabel.setText("");
        }
        File file = new File(playInfo.filePath);
        // The play-recording control gets image level 1 only for an existing, non-empty file at
        // the sentence's recording path; otherwise it shows level 0 and "no recording".
        if (file.exists() && file.isFile() && file.length() > 0) {
            this.playRecordLabel.setText("播放录音");
            this.playRecordIcon.setImageLevel(1);
            return;
        }
        this.playRecordLabel.setText("无录音");
        this.playRecordIcon.setImageLevel(0);
    }

    /**
     * playState is set to 0 first, which is what playSentence checks before allowing a new
     * selection.
     */
    public final void stopRecording() {
        this.playState = 0;
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        // A stop that throws IllegalStateException is only logged; the recorder reference is
        // dropped either way.
        if (this.audioRecorder != null) {
            try {
                this.audioRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.audioRecorder = null;
        }
        // Only stops playback of a recording; the player is not reset here.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        this.recordLabel.setText("点击录音");
        this.recordIcon.setImageLevel(1);
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        // Handles a position in milliseconds returned under the "result" extra: it seeks the video
        // there and, when sentences exist, selects the sentence containing that position.
        this.resultChecked = false;
        int i3 = 0;
        if (!(intent == null || intent.getExtras() == null)) {
            i3 = intent.getExtras().getInt("result", 0);
        }
        // Accepted only if more than 100 ms from the start and more than 100 ms before the end;
        // with an end of 60000, 30000 is accepted and 59950 is ignored.
        if (i3 > 100 && i3 < this.videoView.savedPosition - 100) {
            this.savedPosition = i3;
            // Without sentences there is nothing to select, so the method only seeks.
            if (this.sentenceCount <= 0) {
                this.playButton.setImageResource(R.drawable.ic_pause);
                this.playButton.setTag(0);
                this.videoView.seekTo(i3);
                return;
            }
            // find the sentence that contains the returned position
            int i5 = 0;
            PlayItem playInfo;
            while (true) {
                // Running past the last sentence leaves no match, so only the seek below happens.
                if (i5 >= this.sentenceCount) {
                    playInfo = null;
                    i5 = -1;
                    break;
                }
                playInfo = this.sentences.get(i5);
                int i4;
                if (playInfo.endTime < 0.001d) {
                    i4 = this.videoView.savedPosition;
                } else {
                    i4 = (int) (playInfo.endTime * 1000.0d);
                }
                if (i3 < i4) {
                    break;
                }
                i5++;
            }
            this.playButton.setImageResource(R.drawable.ic_pause);
            this.playButton.setTag(0);
            this.videoView.seekTo(i3);
            // No further change when no sentence matched or the match is already selected.
            if (playInfo == null || i5 == this.currentIndex) {
                return;
            }
            this.resumingPlay = true;
            // Same selection hand-over as in playSentence: clear the old flag if its index is
            // valid, then set the new index, flag, scroll position and adapter highlight.
            if (!(this.currentIndex < 0 || this.currentIndex >= this.sentenceCount)) {
                PlayItem previous = this.sentences.get(this.currentIndex);
                if (!(previous == null || !previous.selected)) {
                    previous.selected = false;
                }
            }
            this.currentIndex = i5;
            playInfo.selected = true;
            this.trackList.setSelectionFromTop(i5, 0);
            this.listAdapter.selectedPosition = this.currentIndex;
            this.listAdapter.notifyDataSetInvalidated();
            if (this.offlineMode) {
                showSentence(playInfo);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflater is kept for later use, and pageKey names this page for the base fragment.
        this.inflater = layoutInflater;
        this.pageKey = "VideoMain";
        return layoutInflater.inflate( R.layout.fragment_videomain, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (!(this.handler == null || this.progressTask == null)) {
            this.handler.removeCallbacks(this.progressTask);
            this.progressTask = null;
        }
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        if (this.audioRecorder != null) {
            this.audioRecorder.release();
            this.audioRecorder = null;
        }
        CommonUtils.clearDirectory(this.audioTempDir);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Remembers where the video was so onResume can seek back to it.
        this.savedPosition = this.videoView.getCurrentPosition();
        this.playButton.setImageResource(R.drawable.ic_bottom_play);
        this.playButton.setTag(1);
        this.videoView.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only a positive saved position triggers a seek, so the -1 start value and position 0
        // leave the video where it is.
        if (this.savedPosition > 0) {
            this.playButton.setImageResource(R.drawable.ic_pause);
            this.playButton.setTag(0);
            this.videoView.seekTo(this.savedPosition);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.trackList = (ListView) this.rootView.findViewById(R.id.lvTracklist);
        this.shieldLayout = (LinearLayout) this.rootView.findViewById(R.id.llShield);
        this.pronunLayout = (LinearLayout) this.rootView.findViewById(R.id.llPronun);
        this.pronunButton = (Button) this.rootView.findViewById(R.id.btPronun);
        this.pronunText = (TextView) this.rootView.findViewById(R.id.tvPronunText);
        this.recordIcon = (ImageView) this.rootView.findViewById(R.id.ivRecord);
        this.recordLabel = (TextView) this.rootView.findViewById(R.id.tvRecord);
        this.playRecordIcon = (ImageView) this.rootView.findViewById(R.id.ivPlayrecord);
        this.playRecordLabel = (TextView) this.rootView.findViewById(R.id.tvPlayrecord);
        this.scoreLabel = (TextView) this.rootView.findViewById(R.id.tvScore);
        this.shield1 = (ImageView) this.rootView.findViewById(R.id.ivShield1);
        this.shield2 = (ImageView) this.rootView.findViewById(R.id.ivShield2);
		
		this.shield3 = (ImageView) this.rootView.findViewById(R.id.ivShield3);
		this.shield4 = (ImageView) this.rootView.findViewById(R.id.ivShield4);
		this.shield5 = (ImageView) this.rootView.findViewById(R.id.ivShield5);
		this.scoreProgress = (ProgressBar) this.rootView.findViewById(R.id.pbGetscore);
		
        this.playButton = (ImageButton) this.rootView.findViewById(R.id.ibtPalyAudio);
        this.progressLabel = (TextView) this.rootView.findViewById(R.id.tvProgress);
        this.endLabel = (TextView) this.rootView.findViewById(R.id.tvEnd);
        this.seekBar = (SeekBar) this.rootView.findViewById(R.id.sbVideo);
        this.startLabel = (TextView) this.rootView.findViewById(R.id.tvStart);
        ImageButton previous = (ImageButton) this.rootView.findViewById(R.id.ibtPrevious);
        ImageButton imageButton = (ImageButton) this.rootView.findViewById(R.id.ibtNext);
        LinearLayout recordToggleLayout = (LinearLayout) this.rootView.findViewById(R.id.llRecord);
        LinearLayout playRecordToggleLayout = (LinearLayout) this.rootView.findViewById(R.id.llPlayrecord);
        this.videoView = (CustomVideoView) this.rootView.findViewById(R.id.vvVideo);
        imageSwitcher = (AutoSwitchImageView) this.rootView.findViewById(R.id.aiImage);
       
		ProgressBar progressBar = (ProgressBar) this.rootView.findViewById(R.id.pbLoading);
        this.lyricTab = (TextView) this.rootView.findViewById(R.id.tab_tvlyric);
        this.introTab = (TextView) this.rootView.findViewById(R.id.tab_tvintro);
        this.introText = (TextView) this.rootView.findViewById(R.id.tv_introduce);
        this.addSongButton = (Button) this.rootView.findViewById(R.id.btAddsong);
        this.fullScreenButton = (Button) this.rootView.findViewById(R.id.btFullScreen);
		
		
        // The same LayoutParams instance is later given to videoView, so both views start with
        // this size.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageSwitcher.getLayoutParams();
        // The picture area is 45% of MainApp.screenWidth in height. It grows to 67% when a
        // video has no sentences.
        layoutParams.height = (int) (((double) MainApp.screenWidth) * 0.45d);

        imageSwitcher.setLayoutParams(layoutParams);
		imageSwitcher.setMaxWidth(layoutParams.width);
		imageSwitcher.setMaxHeight(layoutParams.height);
        // Recordings go to a per-book temp directory built from MainApp.filesDirPath, "/book", the
        // book id and "/audiotemp/".
        this.audioTempDir = RequestParams.buildPath(
                new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/audiotemp/");
        File file = new File(this.audioTempDir);
        // If the directory neither exists nor can be created, the method returns here and the rest
        // of the setup, including the MediaPlayer, sentence list and listeners, is skipped.
        if (!file.exists() && !file.mkdirs()) {
            return;
        }
        // Start state: nothing selected, no saved position and no pending or resumed playback.
        this.currentIndex = -1;
        this.savedPosition = -1;
        this.resumingPlay = false;
        this.pendingPlay = false;
        this.sentenceSelected = false;
        this.replayMode = false;
        this.mediaPlayer = new MediaPlayer();
        this.pronunButton.setTag(Boolean.valueOf(false));
        this.sentences = new ArrayList<>();
        this.sentenceCount = 0;
        this.playButton.setTag(-1);
        // Listeners built with 0 serve the recording player, and those built with 1 below serve
        // videoView.
        this.mediaPlayer.setOnCompletionListener(new CompletionListener(
                this, 0));
        this.mediaPlayer.setOnErrorListener(new VideoErrorListener(
                this, 0));
        this.pronunLayout.setVisibility(View.GONE);
        this.scoreProgress.setVisibility(View.INVISIBLE);
        Button button = (Button) this.rootView.findViewById(R.id.btSettings);
        button.setOnClickListener(new SettingsIconClickListener(this, button));
        // Preferences are read before any sentence rows arrive, because onRequestResult copies
        // textMode into each item.
        loadPreferences();
        this.pronunButton.setOnClickListener(new VideoReadToggleListener(this));
        recordToggleLayout.setOnClickListener(new RecordToggleClickListener(this));
        playRecordToggleLayout.setOnClickListener(new AudioPlayClickListener(this));
        this.trackList.setOnItemClickListener(new ItemClickRouter(17, this));
        this.playPauseListener = new PlayPauseClickListener(this);
        this.playButton.setOnClickListener(this.playPauseListener);
        this.seekBarListener = new PlaySeekBarListener(
                1, this);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekBar.setOnTouchListener(new GameTouchListener(6,this));
        previous.setOnClickListener(new PreviousClickListener(this));
        imageButton.setOnClickListener(new SeekForwardClickListener(
                this));
        this.videoView.setProgressBarVisibility(progressBar, View.VISIBLE);
        this.videoView.setLayoutParams(layoutParams);
        this.videoView.videoWidth = layoutParams.width;
        this.videoView.videoHeight = layoutParams.height;
		this.videoView.setOnCompletionListener(new CompletionListener(
                this, 1));
        this.videoView.setOnErrorListener(new VideoErrorListener(
                this, 1));
        // Progress updates are posted to the main thread through this handler.
        this.handler = new Handler(Looper.getMainLooper());
        this.listAdapter = new ItemListAdapter(this, this.sentences, 0);
        this.trackList.setAdapter(this.listAdapter);
        BookInfo.UnitInfo unitInfo = this.currentUnit;
        // A negative StudyingIndex means no video is chosen yet, and a unit with one video has no
        // list yet. The list is fetched (tag 80), and onRequestResult picks the first entry and
        // calls loadUnit.
        if (unitInfo.StudyingIndex < 0 || unitInfo.m_videolist == null) {
        	// The request carries the tag 80, the book id and the unit id as strings.
        	new HttpPostTask(activity).fetchVideoList(String.valueOf(80),
        			String.valueOf(MainApp.adManager.bookId),
        			String.valueOf(unitInfo._id));
        } else {
            loadUnit();
        }
    }
	
	/**
	 * Starts the video at currentUnit.StudyingIndex: it sets the titles, requests the sentence
	 * list, records the item as studied, starts playback, sets up the intro tab, and sets the
	 * favourite and full-screen buttons. A missing list or an out-of-range index sends the user to
	 * the video unit screen instead.
	 */
	public final void loadUnit() {
        BookInfo.UnitInfo unitInfo = this.currentUnit;
        if (unitInfo.m_videolist == null) {
            activity.navController.navigate(R.id.id_videounit);
            return;
        }
        int i = unitInfo.StudyingIndex;
        if (i >= 0 && i < unitInfo.m_videolist.size()) {
            int i2;
            HashMap hashMap = (HashMap) unitInfo.m_videolist.get(unitInfo.StudyingIndex);
            // A VideoID that does not parse as an integer becomes 0.
            String valueOf = String.valueOf(hashMap.get("VideoID"));
            try {
                i2 = Integer.parseInt(valueOf);
            } catch (NumberFormatException unused) {
                i2 = 0;
            }
            String valueOf2 = String.valueOf(hashMap.get("MediaType"));
            // A missing or unparsable MediaType stays 0, which plays as video rather than
            // pictures.
            int i3=0;
            try {
                i3 = Integer.parseInt(valueOf2);
            } catch (NumberFormatException unused3) {
            }

            mediaType=i3;
            String obj = (String) hashMap.get("VideoName");
            activity.setTitles(unitInfo.unitname, obj);
           // Requests the sentence list for this video (tag 81), which onRequestResult loads.
           new HttpPostTask(activity).reportVideoTrack(String.valueOf(
            81),String.valueOf(i2));
            // Stores a "you studied" message for this item in the "YSMJFiles" preferences under
            // "ItemStudied" plus the activity's extraFlag.
            SharedPreferences.Editor edit = RequestParams.getPreferences(activity, "YSMJFiles",
                    0);
            edit.putString(new StringBuilder().append("ItemStudied")
                    .append(activity.extraFlag).toString(),
                    "您学习了歌曲 "+obj);
            edit.apply();
            valueOf = (String) hashMap.get("FileName");
            // A FileName of two characters or fewer, or none, starts no playback at all.
            if (valueOf != null) {
                if (valueOf.length() > 2) {
                    // The cache file name is built from the cache dir, the book id, "_" and
                    // FileName. A file that exists and is not empty is played locally. Otherwise
                    // the URL is streamed through the proxy.
                    valueOf2 = RequestParams.buildPath(new StringBuilder().append(MainApp.videoCacheDir),
                            MainApp.adManager.bookId, "_", valueOf);
                    File file = new File(valueOf2);
                    if (!file.exists() || !file.isFile() || file.length() <= 0) {
                        String str = (String) hashMap.get("FileURL");
                        valueOf = (String) hashMap.get("FileName");
                        // Streaming needs both a URL and a file name; the name is appended to the
                        // URL as a filename parameter before it is passed to the proxy.
                        if (!(TextUtils.isEmpty(str) || TextUtils.isEmpty(valueOf))) {
                            playVideo(MainApp.getProxyServer().getProxyUrl(new StringBuilder().append(str).append("&filename=").append(valueOf).toString()));
                        }
                    } else {
                        playVideo(valueOf2);
                    }
                }
            }
            // The intro tab is shown only when the entry has a non-empty Script and it is not the
            // case that ads are disabled while adManager is not loaded.
            if (MainApp.adsDisabled && !MainApp.adManager.loaded) {
                this.introText.setVisibility(View.GONE);
                this.introTab.setVisibility(View.GONE);
            } else {
                // The script is rendered as HTML, and LinkMovementMethod makes its links
                // clickable.
                this.introText.setMovementMethod(LinkMovementMethod.getInstance());
                String str2 = (String) hashMap.get("Script");
                if (TextUtils.isEmpty(str2)) {
                    this.introTab.setVisibility(View.GONE);
                } else {
                    this.introText.setText(Html.fromHtml(str2));
                    this.introTab.setVisibility(View.VISIBLE);
                    this.introTab.setOnClickListener(new ShowTitleTabClickListener(this));
                    this.lyricTab.setOnClickListener(new ShowOtherTabClickListener(this));
                }
            }
            // Unit id -200 gets the remove label and icon instead of the add ones; the tag 106
            // result message uses the same test to choose its wording.
            if (unitInfo._id == -200) {
                this.addSongButton.setText("取消");
                // Compound drawables need bounds before display, so both icons are sized to the
                // App_size_dp24 dimension.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_remove_word);
                drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                this.addSongButton.setCompoundDrawables(null, drawable, null, null);
            } else {
                this.addSongButton.setText("收藏");
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_add_word);
                drawable2.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                this.addSongButton.setCompoundDrawables(null, drawable2, null, null);
            }
            // The listener receives the parsed video id, or 0 if it did not parse.
            this.addSongButton.setOnClickListener(new AddVideoRecordClickListener(this,i2));
            this.resultChecked = false;
            this.fullScreenButton.setOnClickListener(new StartPlayClickListener(this, obj));

        } else {
            activity.navController.navigate(R.id.id_videounit);
        }
	}

    /**
     * Shows the shield row with all five shields in the empty "_u" image.
     */
    public final void resetShields(){
        this.shield1.setImageResource(R.drawable.ic_shield_full_u);
        this.shield2.setImageResource(R.drawable.ic_shield_full_u);
		this.shield3.setImageResource(R.drawable.ic_shield_full_u);
		this.shield4.setImageResource(R.drawable.ic_shield_full_u);
		this.shield5.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the video options from the "YSMJFiles" preferences; by default text mode and
     * on-complete mode are 0, original sound is off and read-continue is on.
     */
    public final void loadPreferences() {
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
        this.textMode = preferences.getInt("VideoShowTextMode", 0);
        this.onCompleteMode = preferences.getInt("OnCompleteMode", 0);
        this.originalSound = preferences.getBoolean("VideoOriginalSound", false);
        this.readTextContinue = preferences.getBoolean("VideoReadTextContinue", true);
    }
	
	@Override
		public final void onRequestResult(int tag, String errstr, JSONArray ret, String status) {
			// Tag 81 carries the sentence rows for the video requested in loadUnit; each row is an
			// array of index, start seconds, end seconds, text, phonetic text, translation and
			// score type, and missing columns fall back to 0 or "".
			if (tag == 81) {
		
                if (ret != null) {
                    int index;
                    double stime;
                    double etime;
                    String text;
                    String phonetic;
                    String tran;
                    int scoretype;
                    for (int i=0; i<ret.length(); i++) {
                        JSONArray vlist = ret.optJSONArray(i);
                        index = vlist.optInt(0, 0);
                        stime = vlist.optDouble(1, 0.0);
                        etime = vlist.optDouble(2, 0.0);
                        text = vlist.optString(3, "");
                        phonetic = vlist.optString(4, "");
                        tran = vlist.optString(5, "");
                        scoretype = vlist.optInt(6, 0);

                        // New items start unselected and unscored (shield level -1); the phonetic
                        // column is stored in url and the score type in count.
                        PlayItem item = new PlayItem();
                        item.selected = false;
                        item.shieldLevel = -1;
                        item.scoreValue = "";
                        item.scoreComment = "";
                        item.filePath = "";
                        item.index = index;
                        item.fileName = String.valueOf(index);
                        item.text = text;
                        item.url = phonetic;
                        item.translation = tran;
                        item.startTime = stime;
                        item.endTime = etime;
                        item.count = scoretype;
                        item.displayMode = this.textMode;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(this.audioTempDir);
                        stringBuilder.append(MainApp.settings.userId);
                        stringBuilder.append("_");
                        // The recording path comes from the temp dir, the user id and the sentence
                        // index (fileName), where the recorder writes it.
                        item.filePath = RequestParams.buildPath(stringBuilder, item.index,
                                ".wav");

                        // Rows are appended to the existing list; the count below is recomputed
                        // from the list size.
                        this.sentences.add(item);
                    }
                }
                this.sentenceCount = this.sentences.size();
                // With sentences, the list is refreshed and the read-along button is shown.
                if (this.sentenceCount > 0) {
                    this.listAdapter.notifyDataSetChanged();
                    this.pronunButton.setVisibility(View.VISIBLE);
                } else {
                    // Without sentences the video area grows from 45% to 67% of the screen width,
                    // e.g. 486 to 723 pixels on a 1080-pixel screen, and the read-along button is
                    // hidden.
                    FrameLayout.LayoutParams layoutParams0 = (FrameLayout.LayoutParams)
                    this.videoView.getLayoutParams();
                    layoutParams0.height = (int)
                    (((double) MainApp.screenWidth) *
                            0.67d);
                    this.videoView.setLayoutParams(layoutParams0);
                    this.videoView.videoWidth = layoutParams0.width;
                    this.videoView.videoHeight = layoutParams0.height;
                    this.pronunButton.setVisibility(View.GONE);
                }

			}else{
			BookInfo.UnitInfo unitInfo = this.currentUnit;
			// Tag 80 answers the video-list request from onViewCreated; only the first row is
			// used, as video id, name, file name, URL, media type, script, part and sub-name.
			if (tag == 80) {
			if (ret != null) {
				if (ret.length() > 0) {
                    JSONArray vlist = ret.optJSONArray(0);
                    int videoID = vlist.optInt(0, 0);
                    String videoname = vlist.optString(1, "");
                    String videofile = vlist.optString(2, "");
                    String videourl = vlist.optString(3, "");
                    int mediatype = vlist.optInt(4, 0);

                    String script = vlist.optString(5, "");
                    int part=vlist.optInt(6,0);
                    String subNmae=vlist.optString(7,"");

                    vlist.optInt(8, 0);


                    // User type precedence: ads disabled gives 102, otherwise a loaded adManager
                    // gives 101, otherwise a positive free count gives 1, and otherwise it stays
                    // 0.
                    int usertype = UsertypeNone;
                    if (MainApp.adsDisabled) {
                        usertype = UsertypeVip;
                    } else if (MainApp.adManager.loaded) {
                        usertype = UsertypeVip2;
                    } else if (unitInfo.freecount > 0) {
                        usertype = UsertypeLimit;
                    }



                    // The keys match those loadUnit reads: VideoID, VideoName, FileName, FileURL,
                    // MediaType and Script.
                    HashMap<String, Object> node = new HashMap<>();
                    node.put("VideoID", videoID);
                    node.put("VideoName", videoname);



                    node.put("SubName", subNmae);
                    node.put("FileName", videofile);
                    node.put("FileURL", videourl);
                    node.put("MediaType", mediatype);
                    node.put("UserType", usertype);
                    node.put("Script", script);
                    node.put("Part", part);
                    if (unitInfo.m_videolist == null)
                        unitInfo.m_videolist = new ArrayList<>();
                    unitInfo.m_videolist.add(node);





                    // Index 0 selects the first entry of the list, which is this new node only
                    // when the list was empty before.
                    unitInfo.StudyingIndex = 0;

                    loadUnit();

				} else{
				// An empty list sends the user back to the video unit screen.
				activity.navController.navigate(R.id.id_videounit);

				}




                  return;
			}





		}else if(tag==106){
					// Tag 106 reports the favourite add or remove; the wording depends on whether
					// this is the -200 unit, and only an "OK" status counts as success and marks
					// the word list as changed.
					String msg = unitInfo._id == -200 ? "取消收藏" : "收藏";
            if (status.equals("OK")) {
						MainApp.adManager.wordListChanged = true;
					msg += "成功。";
            } else {
                msg = RequestParams.buildPath("未能正确", msg, "，请稍后再试。");
            }
            Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
        }  
		}	
	
		}

    /**
     * User type codes stored in each video-list node under "UserType".
     */
    private static final int UsertypeLimit=1;
    private static final int UsertypeNone=0;
    private static final int UsertypeVip=102;
    private static final int UsertypeVip2=101;


}
