/*
 * Reacts to a MediaPlayer becoming prepared, for many screens through one class. The kind given at
 * construction decides which screen type target is cast to and what is done. Most kinds reset an
 * audio icon to image level 0 or hide a loading indicator. Video kinds start playback, show
 * controls or update progress, and some install info or seek-complete listeners built with this
 * object. The only field this class changes is progressTimer, used by kind 9.
 */
package app.ads;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.AbdcMain;
import com.nordetor.mjxqyy.countdown.SpellDialog;
import com.nordetor.mjxqyy.danci.WordBook;
import com.nordetor.mjxqyy.exercise.exerType11;
import com.nordetor.mjxqyy.exercise.exerType2;
import com.nordetor.mjxqyy.exercise.exerType7;
import com.nordetor.app.home.Dictionary;
import com.nordetor.mjxqyy.dorralin.hbWordMain;
import com.nordetor.mjxqyy.dorralin.hbWordWrite;
import com.nordetor.mjxqyy.letter.LetterInduction;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;
import com.nordetor.mjxqyy.phonetic.PhoneticRead;
import com.nordetor.mjxqyy.pindu.PDMain;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.player.video.CustomVideoView;
import com.nordetor.player.video.FilmPlayOnActivity;
import com.nordetor.player.video.videoMain;
import com.nordetor.app.word.WordExercise2;
import com.nordetor.app.word.WordList;
import com.nordetor.app.word.WordWrite;

import app.dispatch.TaskRunner;
import app.phonetic.listeners.MainPreviewClickListener;
import app.phonetic.listeners.YulanPreviewClickListener;

import java.util.Timer;
import java.util.TimerTask;

// Shared prepared listener; "kind" selects what "target" is and how it reacts.
public final class TaggedPreparedListener
implements MediaPlayer.OnPreparedListener {

    public final int kind;

    /**
     * Typed as Object because it holds a different class for each kind. Each case casts it, so a
     * mismatched kind and target throw ClassCastException on prepare.
     */
    public final Object target;

    /**
     * Set only by kind 9. It holds the Timer from the latest prepare so the next prepare can
     * cancel it.
     */
    private Timer progressTimer;

    public TaggedPreparedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        switch (kind) {
            case 0: {
                // Kind 0 loops the player and hands its info events to a MediaInfoListener of kind
                // 0 that keeps a reference to this listener.
                mp.setLooping(true);
                MediaPlayer.OnInfoListener listener
                        = new MediaInfoListener(0, this);
                mp.setOnInfoListener(listener);
                break;
            }
            case 1: {
                LetterInduction act = (LetterInduction) target;
                act.progressBar.setVisibility(View.GONE);
                break;
            }
            case 2: {
                AbdcMain act8 = (AbdcMain) target;
                // pendingCount serves as a view id here. The instanceof check is also false for a
                // null lookup, so a missing or non-image view is skipped.
                final int position27 = act8.pendingCount;
                View icon5 = act8.rootView
                        .findViewById(position27);
                if (icon5 instanceof ImageView) {
                    ((ImageView) icon5).setImageLevel(0);
                }
                break;
            }
            case 3: {
                SpellDialog dialog2 = (SpellDialog) target;
                // spellStep serves as the view id of the icon to reset.
                ImageView icon6 = dialog2.dialogView
                        .findViewById(dialog2.spellStep);
                icon6.setImageLevel(0);
                break;
            }
            case 4: {
                exerType11 fragment2 = (exerType11) target;
                fragment2.playIcon.setImageResource(R.drawable.ic_pausedd);
                break;
            }
            case 5: {
                exerType2 fragment3 = (exerType2) target;
                fragment3.audioIcon.setImageLevel(0);
                break;
            }
            case 6: {
                exerType7 c = (exerType7) target;
                c.audioButton.setImageLevel(0);
                break;
            }
            case 7: {
                Dictionary act12 = (Dictionary) target;
                // Setup runs only on the first prepare. playedOnce is set afterwards, so later
                // prepares keep whatever looping and info listener are already in place.
                if (!act12.playedOnce) {
                    mp.setLooping(false);
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    mp.setOnInfoListener(new MediaInfoListener(1, this));
                    act12.playedOnce = true;
                }
                break;
            }
            case 8: {
                CustomVideoView c2 = (CustomVideoView) target;
                // Kind 8 stores the prepared player and its duration on the view, clears
                // pendingPrepare and adds a seek-complete listener. It then passes the event on to
                // the view's own prepared listener, if one is set.
                if (c2.progressBar != null) {
                    c2.progressBar.setVisibility(View.GONE);
                }
                MediaPlayer player257 = mp;
                c2.mediaPlayer = player257;
                c2.savedPosition = mp.getDuration();
                c2.pendingPrepare = false;
                player257.setOnSeekCompleteListener(new com.nordetor.player.video.SeekCompleteListener(this));
                if (c2.preparedListener != null) {
                    c2.preparedListener.onPrepared(c2.mediaPlayer);
                }
                break;
            }
            case 9: {
                FilmPlayOnActivity act11 = (FilmPlayOnActivity) target;
                // The video size is copied onto the view before start. A nonzero savedPosition
                // resumes playback at that position instead of at 0.
                act11.videoView.setVideoWidth(mp.getVideoWidth());
                act11.videoView.setVideoHeight(mp.getVideoHeight());
                act11.videoView.start();
                if (act11.savedPosition != 0) {
                    act11.videoView.seekTo(act11.savedPosition);
                }
                Handler handler163 = act11.uiHandler;
                TaskRunner runner143 = act11.hideControlsTask;
                // Removing the pending hide task first restarts its 5000 ms delay. The controls
                // therefore hide five seconds after this prepare, not after an earlier one.
                handler163.removeCallbacks(runner143);
                act11.uiHandler.postDelayed(act11.hideControlsTask, 5000);
                act11.totalTimeText.setText(FilmPlayOnActivity.formatTime(act11.videoView.getDuration()));
                // Every prepare replaces the previous Timer with a new one that runs
                // PlayProgressTask at once and then every 1000 ms until the activity finishes or is destroyed.
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                final Timer timer = new Timer();
                progressTimer = timer;
                final TimerTask progressTask = new com.nordetor.player.video.PlayProgressTask(this);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (act11.isFinishing() || act11.isDestroyed()) {
                            timer.cancel();
                        } else {
                            progressTask.run();
                        }
                    }
                }, 0, 1000);
                break;
            }
            case 10: {
                videoMain act13 = (videoMain) target;
                // Kinds 10 and 16 pass the video view's savedPosition to updateProgress, with 0 as
                // the second argument.
                int position28 = act13.videoView.savedPosition;
                act13.updateProgress(position28, 0);
                break;
            }
            case 11: {
                WordExercise2 activity166 = (WordExercise2) target;
                ImageView audioView11 = activity166.audioView;
                audioView11.setImageLevel(0);
                break;
            }
            case 12: {
                WordList fragment170 = (WordList) target;
                ImageView targetImage8 = fragment170.imageView;
                // Kinds 12 and 21 skip the reset while the image view field is null.
                if (targetImage8 != null) {
                    targetImage8.setImageLevel(0);
                }
                break;
            }
            case 13: {
                WordWrite writeFragment = (WordWrite) target;
                // The icon is looked up by the stored view id inside the fragment's root view.
                int iconId = writeFragment.audioViewId;
                ImageView iconView = writeFragment.rootView.findViewById(iconId);
                iconView.setImageLevel(0);
                break;
            }
            case 14: {
                hbWordMain act10 = (hbWordMain) target;
                act10.audioButton.setImageLevel(0);
                break;
            }
            case 15: {
                hbWordWrite fragment99 = (hbWordWrite) target;
                fragment99.soundIcon.setImageLevel(0);
                break;
            }
            case 16: {
                rhymeMain act14 = (rhymeMain) target;
                int position29 = act14.videoView.savedPosition;
                act14.updateProgress(position29, 0);
                break;
            }
            case 17: {
                MainPreviewClickListener preview400p = (MainPreviewClickListener) target;
                // Kinds 17 and 20 reach the screen through the main or yulan field of a preview
                // click listener. Kind 17 hides the loading bar, starts and focuses the video, and
                // shows the media controller.
                preview400p.main.loadingBar.setVisibility(View.GONE);
                preview400p.main.videoView.start();
                preview400p.main.videoView.requestFocus();
                preview400p.main.mediaController.show();
                break;
            }
            case 18: {
                PhoneticMain act16 = (PhoneticMain) target;
                act16.loadingBar.setVisibility(View.GONE);
                // Starting and then pausing leaves the video paused, not playing, with the
                // controller shown. Kind 18 also scrolls its page back to the top.
                act16.videoView.start();
                act16.videoView.requestFocus();
                act16.videoView.pause();
                act16.mediaController.show();
                act16.scrollView.scrollTo(0, 0);
                break;
            }
            case 19: {
                PhoneticRead act17 = (PhoneticRead) target;
                act17.loadingBar.setVisibility(View.GONE);
                act17.videoView.start();
                act17.videoView.requestFocus();
                act17.videoView.pause();
                act17.mediaController.show();
                break;
            }
            case 20: {
                YulanPreviewClickListener listener
                        = (YulanPreviewClickListener) target;
                // Kind 20 hides the play image and starts playback, with no pause and no
                // controller shown.
                listener.yulan.playImage.setVisibility(View.GONE);
                listener.yulan.videoView.start();
                listener.yulan.videoView.requestFocus();
                break;
            }
            case 21: {
                WordBook activity176 = (WordBook) target;
                ImageView audioView13 = activity176.imageView;
                if (audioView13 != null) {
                    audioView13.setImageLevel(0);
                }
                break;
            }
            default: {
                // Every kind not matched above, such as 22 or -1, lands here, so target must then
                // be a PDMain.
                PDMain act18 = (PDMain) target;
                act18.loadingBar.setVisibility(View.GONE);
                break;
            }
        }
    }
}
