/*
 * Countdown timer that drives a ClickTextDialog in one of two modes chosen by the constructor. The
 * 150 ms mode times page playback or a recording: each tick refreshes the dialog's countdown text,
 * and at the end it either pauses, or moves to the next page and starts a fresh timer, or
 * dismisses the dialog. The two-second mode ignores ticks and on finish swaps in a random
 * animation. Each callback that touches the UI first checks that the activity is not finishing and
 * that the dialog window exists.
 */
package com.nordetor.mjxqyy.diandu;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import java.util.Locale;
import java.util.Random;

public final class PlaybackCountDownTimer extends CountDownTimer {
    // 0: two-second timer that shows a random animation when done; 1: playback/recording timer
    public final int mode;
    public final ClickTextDialog host;

    /**
     * Playback/recording mode, ticking every 150 ms over millisInFuture.
     */
    public PlaybackCountDownTimer(ClickTextDialog host, long millisInFuture) {
        super(millisInFuture, 150L);
        this.mode = 1;
        this.host = host;
    }

    private void ignoreTick(long millisUntilFinished) {}

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0:
                break;
            default:
                if (host.activity.isFinishing()) {
                    break;
                }
                if (host.dialog != null && host.dialog.getWindow() != null) {
                    // In record mode the hint only changes while playState is 1, the state
                    // RecordClickListener2 sets when recording starts.
                    if (host.recordMode) {
                        if (host.playState == 1) {
                            // Integer division floors the remaining time, so 4999 ms shows 4.
                            long secondsLeft = millisUntilFinished / 1000L;
                            String newContent = String.format(Locale.CHINESE,
                                    "\u5f55\u97f3\u4e2d\uff0c\u70b9\u51fb\u505c\u6b62\u6216%d\u79d2\u540e\u7ed3\u675f",
                                    Long.valueOf(secondsLeft));
                            host.recordHint.setText(newContent);
                            host.recordPlayButton.setImageResource(R.drawable.ic_playrecord_u);
                        }
                    } else {
                        // Outside record mode the score view shows whole seconds left, so 2350 ms
                        // shows 2.
                        String pageTxt = String.valueOf((int) (millisUntilFinished / 1000L));
                        host.scoreView.setText(pageTxt);
                    }
                }
                break;
        }
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0: {
                if (!host.activity.isFinishing()) {
                    Dialog dialog = host.dialog;
                    if (dialog != null && dialog.getWindow() != null && host.player != null
                            && host.recordMode) {
                        host.animateLayout.setVisibility(View.INVISIBLE);
                        // nextInt(14) gives 0 to 13, so only the first 14 entries of
                        // feedAnimationIds are picked.
                        int index = new Random().nextInt(14);
                        int resId = CommonUtils.feedAnimationIds[index];
                        host.animationView.setMovieResource(resId);
                    }
                }
                return;
            }
            default: {
                if (host.activity.isFinishing()) return;
                if (host.dialog == null || host.dialog.getWindow() == null) return;

                MediaPlayer player = host.player;
                if (player != null) {
                    if (host.recordMode) {
                        // Only playState 4 is handled here; any other state leaves the player
                        // untouched.
                        if (host.playState == 4) {
                            player.pause();
                            host.playState = 0;
                            host.stopButton.setImageResource(R.drawable.ic_stop_u);
                            host.playButton.setImageResource(R.drawable.ic_icon_audio1);
                        }
                    } else {
                        player.pause();
                        // When scored is false the dialog closes after one page instead of going
                        // on.
                        if (host.scored) {
                            // Pages wrap: reaching or passing endIndex goes back to startIndex, so
                            // start 2 and end 5 plays 2, 3, 4, 5, 2.
                            if (host.pageIndex >= host.endIndex) {
                                host.pageIndex = host.startIndex;
                            } else {
                                host.pageIndex = host.pageIndex + 1;
                            }
                            if (host.loadAudio()) {
                                // Speed is kept in tenths, so 10 means 1.0x; the playback params
                                // are only rewritten on API 23 and up, and only when they differ
                                // by more than 0.01.
                                if (Build.VERSION.SDK_INT >= 23 && Math.abs(host.player.getPlaybackParams().getSpeed() - host.speed / 10.0f) > 0.01) {
                                    host.player.setPlaybackParams(host.player.getPlaybackParams().setSpeed(host.speed / 10.0f));
                                }
                                host.player.seekTo((int) (host.startTime * 1000.0));
                                host.player.start();
                                // Timer length is the remaining audio scaled by speed: duration
                                // 12.5, startTime 2.5 and speed 20 give 10 × 10000 / 20 = 5000 ms,
                                // so faster playback shortens the countdown.
                                host.timer = new PlaybackCountDownTimer(host, (int) ((host.duration - host.startTime) * 10000.0 / host.speed));
                                host.timer.start();
                                String pageTxt = String.valueOf((int) (host.duration - host.startTime));
                                host.scoreView.setText(pageTxt);
                            }
                        } else {
                            host.dialog.dismiss();
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Two-second mode, ticking once per second; onTick does nothing in this mode.
     */
    public PlaybackCountDownTimer(ClickTextDialog host) {
        super(2000L, 1000L);
        this.mode = 0;
        this.host = host;
    }
}
