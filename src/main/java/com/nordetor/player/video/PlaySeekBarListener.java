/*
 * Serves one seek bar for three screens, chosen by mode, with target cast to the matching class.
 * Mode 0 drives FilmPlayOnActivity: it seeks live while the user drags, and it holds off the
 * auto-hide of the controls while the bar is touched. Mode 1 (videoMain) and the default
 * (rhymeMain) only update the progress display during a drag. For these two, a flag must be armed
 * in onStartTrackingTouch before onStopTrackingTouch will act. On release they seek once, switch
 * the button to pause and move the list selection to the segment that holds the new position,
 * clearing the flag as they do.
 */
package com.nordetor.player.video;

import android.widget.SeekBar;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

import prineRio.VideoItem;

public final class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int mode;
    /**
     * Must be an instance of the class the mode expects, or the first callback throws
     * ClassCastException.
     */
    public final Object target;

    public PlaySeekBarListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                if (fromUser) {
                    FilmPlayOnActivity activity = (FilmPlayOnActivity) target;
                    int duration = activity.videoView.getDuration();
                    // Progress is read as a percentage: with a duration of 200000 ms and progress
                    // 25, the seek goes to 50000 ms. The product stays within int range only while
                    // the duration is below about 21.4 million ms.
                    int i = duration * progress / 100;
                    activity.videoView.seekTo(i);
                }
                break;
            case 1:
                videoMain videoMainActivity = (videoMain) target;
                CustomVideoView videoView1 = videoMainActivity.videoView;
                // The display is updated only when a player exists, playState is 0 and no prepare
                // is pending. Nothing seeks until the touch is released.
                if (videoView1.mediaPlayer != null && videoMainActivity.playState == 0 && !videoView1.pendingPrepare) {
                    videoMainActivity.updateProgress(videoView1.savedPosition, progress);
                }
                break;
            default:
                rhymeMain rhymeMainActivity = (rhymeMain) target;
                CustomVideoView videoView = rhymeMainActivity.videoView;
                if (videoView.mediaPlayer != null && rhymeMainActivity.playState == 0 && !videoView.pendingPrepare) {
                    rhymeMainActivity.updateProgress(videoView.savedPosition, progress);
                }
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                FilmPlayOnActivity activity = (FilmPlayOnActivity) target;
                // Cancels the pending hide so the controls stay visible while dragging; release
                // posts it again with a 5 s delay.
                activity.uiHandler.removeCallbacks(activity.hideControlsTask);
                break;
            case 1:
                videoMain videoMainActivity = (videoMain) target;
                CustomVideoView videoView1 = videoMainActivity.videoView;
                if (videoView1.mediaPlayer != null && videoMainActivity.playState == 0 && !videoView1.pendingPrepare) {
                    // pendingPlay records that the drag began while the player was ready, and only
                    // then does release act.
                    videoMainActivity.pendingPlay = true;
                }
                break;
            default:
                rhymeMain rhymeMainActivity = (rhymeMain) target;
                CustomVideoView videoView = rhymeMainActivity.videoView;
                if (videoView.mediaPlayer != null && rhymeMainActivity.playState == 0 && !videoView.pendingPrepare) {
                    // startupDone plays the same armed-on-touch role for rhymeMain as pendingPlay
                    // does for videoMain.
                    rhymeMainActivity.startupDone = true;
                }
                break;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                FilmPlayOnActivity activity = (FilmPlayOnActivity) target;
                activity.uiHandler.postDelayed(activity.hideControlsTask, 5000L);
                break;
            case 1: {
                videoMain videoMainActivity = (videoMain) target;
                // The player state is checked again because it may have changed during the drag,
                // and the flag is cleared only when the seek goes ahead.
                if (videoMainActivity.pendingPlay) {
                    CustomVideoView videoView1 = videoMainActivity.videoView;
                    if (videoView1.mediaPlayer != null && videoMainActivity.playState == 0 && !videoView1.pendingPrepare) {
                        videoMainActivity.pendingPlay = false;
                        // Here the progress value is used as milliseconds and compared with
                        // sentence end times.
                        int progress = seekBar.getProgress();
                        if (videoMainActivity.sentenceCount > 0) {
                            PlayItem curItem = null;
                            int i = 0;
                            int index;
                            // Linear scan for the first sentence whose end lies past the position.
                            // With ends of 2.5, 6.0 and 9.2 s and progress 7000, index 2 is
                            // chosen; past the last end, index is -1 and curItem stays null.
                            while (true) {
                                if (i >= videoMainActivity.sentenceCount) {
                                    index = -1;
                                    break;
                                }
                                PlayItem item = videoMainActivity.sentences.get(i);
                                double endTime = item.endTime;
                                int endTimeMs;
                                // An end time below 1 ms counts as open, and savedPosition stands
                                // in as its end.
                                if (endTime < 0.001) {
                                    endTimeMs = videoMainActivity.videoView.savedPosition;
                                } else {
                                    // double to int
                                    double temp = endTime * 1000;
                                    // The cast truncates, so 2.5004 s becomes 2500 ms.
                                    endTimeMs = (int) temp;
                                }
                                if (progress < endTimeMs) {
                                    curItem = item;
                                    index = (i);
                                    break;
                                }
                                i++;
                            }
                            videoMainActivity.playButton.setImageResource(R.drawable.ic_pause);
                            videoMainActivity.playButton.setTag(0);
                            videoMainActivity.videoView.seekTo(progress);
                            int oldIndex = videoMainActivity.currentIndex;
                            // The list changes only when the seek lands in a different sentence;
                            // landing in the same one, or past them all, only seeks.
                            if (curItem != null && index != oldIndex) {
                                videoMainActivity.resumingPlay = true;
                                if (oldIndex >= 0 && oldIndex < videoMainActivity.sentenceCount) {
                                    PlayItem oldItem = videoMainActivity.sentences.get(oldIndex);
                                    if (oldItem != null && oldItem.selected) {
                                        oldItem.selected = false;
                                    }
                                }
                                videoMainActivity.currentIndex = index;
                                curItem.selected = true;
                                // Scrolls the new sentence to the top, and syncs the adapter's
                                // selectedPosition before invalidating so the highlight redraws.
                                videoMainActivity.trackList.setSelectionFromTop(index, 0);
                                videoMainActivity.listAdapter.selectedPosition = videoMainActivity.currentIndex;
                                videoMainActivity.listAdapter.notifyDataSetInvalidated();
                                // The sentence text is shown only when offlineMode is set.
                                if (videoMainActivity.offlineMode) {
                                    videoMainActivity.showSentence(curItem);
                                }
                            }

                        } else {
                            // With no sentences the release just seeks and shows the pause state.
                            videoMainActivity.playButton.setImageResource(R.drawable.ic_pause);
                            videoMainActivity.playButton.setTag(0);
                            videoMainActivity.videoView.seekTo(progress);
                        }
                    }
                }
                break;
            }
            default: {
                rhymeMain rhymeMainActivity = (rhymeMain) target;
                if (rhymeMainActivity.startupDone) {
                    CustomVideoView videoView = rhymeMainActivity.videoView;
                    if (videoView.mediaPlayer != null && rhymeMainActivity.playState == 0 && !videoView.pendingPrepare) {
                        rhymeMainActivity.startupDone = false;
                        int progress = seekBar.getProgress();

                        // Same scan as mode 1, but over tracks, with each item's duration in
                        // seconds used as its end point.
                        if (rhymeMainActivity.trackCount > 0) {
                            int i = 0;
                            VideoItem curItem = null;
                            int index;
                            while (true) {
                                if (i >= rhymeMainActivity.trackCount) {
                                    index = -1;
                                    break;
                                }
                                VideoItem item = rhymeMainActivity.tracks.get(i);
                                double duration = item.duration;

                                int durationMs;
                                if (duration < 0.001) {
                                    durationMs = rhymeMainActivity.videoView.savedPosition;
                                } else {
                                    // double to int
                                    double temp = duration * 1000;
                                    durationMs = (int) temp;
                                }

                                if (progress < durationMs) {
                                    curItem = item;
                                    index = (i);
                                    break;
                                }
                                i++;
                            }
                            rhymeMainActivity.playButton.setImageResource(R.drawable.ic_pause);
                            rhymeMainActivity.playButton.setTag(0);
                            rhymeMainActivity.videoView.seekTo(progress);
                            // selectedIndex, isPlayingAudio and autoPlayOnSelect take the places
                            // of currentIndex, resumingPlay and offlineMode from the videoMain
                            // branch.
                            int oldIndex = rhymeMainActivity.selectedIndex;
                            if (curItem != null && index != oldIndex) {
                                rhymeMainActivity.isPlayingAudio = true;
                                if (oldIndex >= 0 && oldIndex < rhymeMainActivity.trackCount) {
                                    VideoItem oldItem = rhymeMainActivity.tracks.get(oldIndex);
                                    if (oldItem != null && oldItem.selected) {
                                        oldItem.selected = false;
                                    }
                                }
                                rhymeMainActivity.selectedIndex = index;
                                curItem.selected = true;
                                rhymeMainActivity.trackList.setSelectionFromTop(index, 0);
                                rhymeMainActivity.trackAdapter.selectedPosition = rhymeMainActivity.selectedIndex;
                                rhymeMainActivity.trackAdapter.notifyDataSetInvalidated();
                                if (rhymeMainActivity.autoPlayOnSelect) {
                                    rhymeMainActivity.showTrackInfo(curItem);
                                }
                            }
                        } else {
                            rhymeMainActivity.playButton.setImageResource(R.drawable.ic_pause);
                            rhymeMainActivity.playButton.setTag(0);
                            rhymeMainActivity.videoView.seekTo(progress);
                        }
                    }
                }
                break;
            }
        }
    }
}
