/*
 * One MediaPlayer completion listener shared by many screens and adapters; the kind given at
 * construction picks which type target is cast to and what happens when playback ends. Most
 * branches first return if the host's destroyed flag is set, so a late completion does not touch
 * views of a torn-down screen. The others restore play icons, clear playing flags and refresh
 * adapters, reshow media controllers, reset a dialog's record controls, close a video activity or
 * step through a playlist. The target must match its kind, or the cast throws ClassCastException
 * when playback ends.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.AbdcMain;
import com.nordetor.mjxqyy.countdown.SpellDialog;
import com.nordetor.mjxqyy.danci.WordBook;
import com.nordetor.mjxqyy.diandu.ClickTextDialog;
import com.nordetor.mjxqyy.exercise.exerType11;
import com.nordetor.mjxqyy.exercise.exerType2;
import com.nordetor.mjxqyy.exercise.exerType7;
import com.nordetor.mjxqyy.exercise.exerType8;
import com.nordetor.app.home.AudioPlayClickListener;
import com.nordetor.app.home.Dictionary;
import com.nordetor.mjxqyy.dorralin.hbWordMain;
import com.nordetor.mjxqyy.dorralin.hbWordWrite;
import com.nordetor.mjxqyy.letter.LetterInduction;
import com.nordetor.mjxqyy.phonetic.PhoneticRead;
import com.nordetor.mjxqyy.phonetic.PhoneticYulan;
import com.nordetor.mjxqyy.pindu.PDMain;
import com.nordetor.mjxqyy.tingxie.DtTextOnline;
import com.nordetor.mjxqyy.tingxie.DtTextPaper;
import com.nordetor.mjxqyy.tingxie.DtWordOnline;
import com.nordetor.mjxqyy.tingxie.DtWordPaper;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.player.video.FilmPlayOnActivity;
import com.nordetor.app.word.WordExercise2;
import com.nordetor.app.word.WordList;
import com.nordetor.app.word.WordWrite;
import app.ads2.BookDetail;
import app.ads2.PriceInfo;
import app.dorralin.ui.WordListAdapter;
import adapters.TaskDispatcher;

import java.io.File;
import java.util.Locale;

public final class MediaCompletionHandler implements MediaPlayer.OnCompletionListener {
    public final Object target;
    /**
     * Selects the branch in onCompletion: 0 to 23 map to specific host types, and any other value
     * is treated as PDMain.
     */
    public final int kind;

    public MediaCompletionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (kind) {
            case 0: {
                LetterInduction host = (LetterInduction) target;
                // The destroyed check comes before any view access, so completion after the screen
                // is torn down is ignored.
                if (host.destroyed) return;
                host.mediaController.show();
                break;
            }
            case 1: {
                AbdcMain host = (AbdcMain) target;
                if (host.destroyed) return;
                if (mp != null) {
                    View view = host.rootView;
                    if (view != null) {
                        // The view to update is looked up by the id held in pendingCount, and only
                        // an ImageView gets level 1.
                        View playIcon = view.findViewById(host.pendingCount);
                        if (playIcon instanceof ImageView) {
                            ((ImageView) playIcon).setImageLevel(1);
                        }
                    }
                }
                TaskDispatcher adapter = host.dataAdapter;
                if (adapter != null) {
                    // After the icon is updated, the adapter is asked to restart playback, so the
                    // finished clip starts again through it.
                    adapter.restartPlayback();
                }
                break;
            }
            case 2: {
                SpellDialog host = (SpellDialog) target;
                // The view is found by the id in spellStep inside the dialog, and a missing or
                // disabled view stops the branch.
                ImageView view = host.dialogView.findViewById(host.spellStep);
                if (view == null || !view.isEnabled()) return;
                String path = (String) view.getTag();
                // The tag holds a file path; null or strings shorter than 3 characters are
                // rejected before any file check.
                if (path == null || path.length() < 3) return;
                File file = new File(path);
                // Level 1 is set only when the recording exists as a non-empty regular file;
                // otherwise the icon is left unchanged.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    view.setImageLevel(1);
                }
                break;
            }
            case 3: {
                ClickTextDialog host = (ClickTextDialog) target;
                // A dismissed dialog without a window is skipped, so its views are not touched.
                if (host.dialog == null || host.dialog.getWindow() == null) return;
                // Only playState 3 triggers the reset; other states leave the player and buttons
                // as they are.
                if (host.playState == 3) {
                    host.completionPlayer.reset();
                    host.playState = 0;
                    host.recordButton.setImageResource(R.drawable.ic_record);
                    host.playButton.setImageResource(R.drawable.ic_icon_audio1);
                    host.recordPlayButton.setImageResource(R.drawable.ic_playrecord);
                    host.stopButton.setImageResource(R.drawable.ic_stop_u);
                    // The hint is rebuilt from host.countdown, so it shows the dialog's current
                    // recording length.
                    String hint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", host.countdown);
                    host.recordHint.setText(hint);
                }
                break;
            }
            case 4: {
                exerType11 host = (exerType11) target;
                if (host.destroyed) return;
                ImageView imageView = host.playIcon;
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_playdd);
                }
                break;
            }
            case 5: {
                exerType2 host = (exerType2) target;
                if (host.destroyed) return;
                ImageView view = host.audioIcon;
                if (view != null) {
                    BaseFragment.releaseImage(view);
                }
                break;
            }
            case 6: {
                exerType7 host = (exerType7) target;
                if (host.destroyed) return;
                ImageView view = host.audioButton;
                if (view != null) {
                    BaseFragment.releaseImage(view);
                }
                break;
            }
            case 7: {
                exerType8 host = (exerType8) target;
                // This branch also stops if the activity is finishing, not only when the fragment
                // is destroyed.
                if (host.activity.isFinishing() || host.destroyed) return;
                if (host.mediaPlayer != null) {
                    host.mediaPlayer.reset();
                    // wordIndex is reset to 0 together with the player, and the record icon
                    // returns to idle.
                    host.wordIndex = 0;
                    host.recordIcon.setImageResource(R.drawable.ic_record);
                    // playState holds the id of the view that started playback: ivAudio0 releases
                    // the audio icon, and any of the three play-record ids releases the playback
                    // icon.
                    if (host.playState == R.id.ivAudio0) {
                        BaseFragment.releaseImage(host.audioIcon);
                    } else if (host.playState == R.id.ivPlayrecord || host.playState == R.id.rlPlayRecord || host.playState == R.id.tvPlayrecordText) {
                        BaseFragment.releaseImage(host.playRecordIcon);
                    }
                    host.isAnswered = true;
                    // Once finished, three or more used recordings show the out-of-chances text.
                    // For example, recordUsedCount 2 still shows the hint with countdownSeconds.
                    if (host.isFinished) {
                        if (host.recordUsedCount >= 3) {
                            host.recordHintText.setText("您的录音机会已用完。");
                        } else {
                            String hint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", host.countdownSeconds);
                            host.recordHintText.setText(hint);
                        }
                        host.recordIcon.setImageResource(R.drawable.ic_record);
                        BaseFragment.releaseImage(host.playRecordIcon);
                    }
                }
                break;
            }

            case 8: {
                Dictionary host = (Dictionary) target;
                if (host.destroyed) return;
                // The word image and play button come back and the video view is hidden, returning
                // the screen to its still state.
                host.wordImage.setVisibility(View.VISIBLE);
                host.wordVideo.setVisibility(View.GONE);
                host.playVideoView.setVisibility(View.VISIBLE);
                break;
            }
            case 9: {
                // Here target is an AudioPlayClickListener, and the screen is reached through its
                // dictionary field.
                Dictionary host = ((AudioPlayClickListener) target).dictionary;
                if (host.destroyed) return;
                if (host.speakerAnimation != null) {
                    // Selecting frame 0 before stopping leaves the speaker animation resting on
                    // its first frame.
                    host.speakerAnimation.selectDrawable(0);
                    host.speakerAnimation.stop();
                }
                break;
            }
            case 10: {
                DtTextOnline host = (DtTextOnline) target;
                if (host.destroyed) return;
                PriceInfo item = host.currentItem;
                // Clearing the playing flag and notifying the adapter redraws the row so it no
                // longer shows as playing; the same pattern repeats in the next three branches.
                if (item != null) {
                    item.playing = false;
                    host.adapter.notifyDataSetChanged();
                }
                break;
            }
            case 11: {
                DtTextPaper host = (DtTextPaper) target;
                if (host.destroyed) return;
                PriceInfo item = host.currentItem;
                if (item != null) {
                    item.playing = false;
                    host.textAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 12: {
                DtWordOnline host = (DtWordOnline) target;
                if (host.destroyed) return;
                BookDetail word = host.currentWord;
                if (word != null) {
                    word.playing = false;
                    host.wordAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 13: {
                DtWordPaper host = (DtWordPaper) target;
                if (host.destroyed) return;
                BookDetail word = host.currentWord;
                if (word != null) {
                    word.playing = false;
                    host.wordAdapter.notifyDataSetChanged();
                }
                break;
            }

            case 14: {
                // There is no destroyed check here; the controls are reset to zero and then the
                // activity finishes itself.
                FilmPlayOnActivity host = (FilmPlayOnActivity) target;
                host.playButton.setImageResource(R.drawable.video_btn_down);
                host.playTimeText.setText("00:00");
                host.seekBar.setProgress(0);
                host.finish();
                break;
            }
            case 15: {
                WordExercise2 host = (WordExercise2) target;
                if (host.destroyed) return;
                ImageView view = host.audioView;
                if (view != null) {
                    BaseFragment.releaseImage(view);
                }
                break;
            }
            case 16: {
                WordList host = (WordList) target;
                if (host.destroyed) return;
                ImageView view = host.imageView;
                if (view != null) {
                    BaseFragment.releaseImage(view);
                }
                break;
            }
            case 17: {
                WordWrite host = (WordWrite) target;
                if (host.destroyed) return;
                View rootView = host.rootView;
                if (rootView != null) {
                    ImageView view = rootView.findViewById(host.audioViewId);
                    if (view != null) {
                        BaseFragment.releaseImage(view);
                    }
                }
                break;
            }
            case 18: {
                WordListAdapter host = (WordListAdapter) target;
                // Steps through the list: with 3 items, completing index 0 or 1 plays the next.
                // After index 2 ends, playingIndex returns to 0 and the list only redraws. With no
                // items, size - 1 is -1, so it goes straight to the reset branch.
                if (host.playingIndex < host.items.size() - 1) {
                    host.playingIndex++;
                    host.playCurrent();
                } else {
                    host.playingIndex = 0;
                    host.notifyDataSetChanged();
                }
                break;
            }

            case 19: {
                hbWordMain host = (hbWordMain) target;
                if (host.destroyed) return;
                // The audio icon moves to level 1 only when a player was passed and a word is
                // selected.
                if (mp != null && host.currentWord != null) {
                    host.audioButton.setImageLevel(1);
                }
                if (host.downloadCallback != null) {
                    // The download callback is then asked to play the word audio again, so another
                    // clip can follow this one.
                    host.downloadCallback.playWordAudio();
                }
                break;
            }
            case 20: {
                hbWordWrite host = (hbWordWrite) target;
                if (host.destroyed) return;
                host.soundIcon.setImageLevel(1);//【播放结束】
                break;
            }

            case 21: {
                PhoneticRead host = (PhoneticRead) target;
                if (host.destroyed) return;
                host.mediaController.show();
                break;
            }
            case 22: {
                PhoneticYulan host = (PhoneticYulan) target;
                if (host.destroyed) return;
                host.mediaController.show();
                // Besides reshowing the controller, the video container is hidden and the preview
                // image and hyLayout come back.
                host.videoContainer.setVisibility(View.GONE);
                host.playImage.setVisibility(View.VISIBLE);
                host.hyLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 23: {
                // This host has no destroyed check, so only the null check on its imageView guards
                // the view access.
                WordBook host = (WordBook) target;
                ImageView view = host.imageView;
                if (view != null) {
                    BaseFragment.releaseImage(view);
                }
                break;
            }
            default: {
                //PDMain
                PDMain host = (PDMain) target;
                if (host.destroyed) return;
                host.mediaController.show();
                break;
            }
        }
    }
}
