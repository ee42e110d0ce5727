/*
 * MediaPlayer error callback shared by several screens. caseId picks how target is cast and which
 * of its playback state is rolled back. Every case returns false, which tells the framework the
 * error was not handled, so the player's completion listener is called if one is set. The video
 * cases delete the file at the stored path. The dictionary and phonetic cases do nothing once
 * their screen is destroyed.
 */
package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.app.home.AudioPlayClickListener;
import com.nordetor.app.home.Dictionary;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.phonetic.PhoneticSayfast;
import com.nordetor.mjxqyy.tingxie.DtTextOnline;
import com.nordetor.mjxqyy.tingxie.DtTextPaper;
import com.nordetor.mjxqyy.tingxie.DtWordOnline;
import com.nordetor.mjxqyy.tingxie.DtWordPaper;
import com.nordetor.player.video.CustomVideoView;
import com.nordetor.app.word.WordMain;

import java.io.File;

// Shared MediaPlayer error handler; caseId selects which screen's playback state is reset.
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final int caseId;
    public final Object target;

    public MediaErrorListener(int caseId, Object target) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // caseId must match the real type of target, or the cast throws ClassCastException.
        switch (caseId) {
            case 1:
                Dictionary dictionary = (Dictionary) this.target;
                // A destroyed Dictionary is left alone and its file is kept.
                if (dictionary.destroyed)
                    return false;
                File f = new File(dictionary.wordVideo.videoPath);
                if (f.isFile() && f.exists())
                    f.delete();
                // reset() returns the player to the Idle state so it can take a new data source.
                mediaPlayer.reset();
                return false;

            case 0:
                ImageView imageView = (ImageView) this.target;
                // The tag goes back to 0 along with the idle play icon.
                imageView.setTag(0);
                imageView.setImageResource(R.drawable.ic_playdd);
                return false;

            case 9:
                PhoneticFollow controller = (PhoneticFollow) this.target;
                if (controller.destroyed)
                    return false;
                mediaPlayer.reset();
                // The icon depends on which view was playing: hf_iv gets ic_playdd and any other
                // view gets the accent icon. playIcon is then cleared so no view stays marked as
                // playing.
                if (controller.playIcon != null) {
                    if (controller.playIcon.getId() == R.id.hf_iv)
                        controller.playIcon.setImageResource(R.drawable.ic_playdd);
                    else
                        controller.playIcon.setImageResource(R.drawable.ic_play_accent);
                    controller.playIcon = null;
                }
                return false;

            case 8:
                // Same file removal and reset as case 1, taking the path from WordMain's video
                // view.
                File file = new File(((WordMain) this.target).videoView.videoPath);
                if (file.isFile() && file.exists())
                    file.delete();
                mediaPlayer.reset();
                return false;

            case 2:
                Dictionary listDictionary = ((AudioPlayClickListener) this.target).dictionary;
                if (listDictionary.destroyed)
                    return false;
                // The animation is set to frame 0 before it stops, so it rests on its first frame.
                if (listDictionary.speakerAnimation != null) {
                    listDictionary.speakerAnimation.selectDrawable(0);
                    listDictionary.speakerAnimation.stop();
                }
                // Resets the player held by the dictionary rather than the one passed in.
                listDictionary.mediaPlayer.reset();
                return false;

            case 3: {
                DtTextOnline host = (DtTextOnline) this.target;
                app.ads2.PriceInfo currentItem = host.currentItem;
                // The failed player is set up again for the next row instead of being reused.
                host.currentPath = null;
                // The flag is cleared and the list refreshed only when a row was playing, so that
                // row redraws as stopped.
                if (currentItem != null) {
                    currentItem.playing = false;
                    host.currentItem = null;
                    host.adapter.notifyDataSetChanged();
                }
                return false;
            }
            case 4: {
                DtTextPaper host = (DtTextPaper) this.target;
                app.ads2.PriceInfo currentItem = host.currentItem;
                // Mirrors case 3 for the paper text list and refreshes textAdapter.
                host.currentPath = null;
                if (currentItem != null) {
                    currentItem.playing = false;
                    host.currentItem = null;
                    host.textAdapter.notifyDataSetChanged();
                }
                return false;
            }
            case 5: {
                DtWordOnline host = (DtWordOnline) this.target;
                app.ads2.BookDetail currentWord = host.currentWord;
                // Word lists keep no path, so only the playing word is cleared and wordAdapter is
                // refreshed.
                if (currentWord != null) {
                    currentWord.playing = false;
                    host.currentWord = null;
                    host.wordAdapter.notifyDataSetChanged();
                }
                return false;
            }
            case 6: {
                DtWordPaper host = (DtWordPaper) this.target;
                app.ads2.BookDetail currentWord = host.currentWord;
                // Same as case 5, for the paper word list.
                if (currentWord != null) {
                    currentWord.playing = false;
                    host.currentWord = null;
                    host.wordAdapter.notifyDataSetChanged();
                }
                return false;
            }
            case 7: {
                CustomVideoView videoView = (CustomVideoView) this.target;
                // Only the view's seeking and pending-prepare flags are cleared. The player itself
                // is not reset.
                videoView.seeking = false;
                videoView.pendingPrepare = false;
                return false;
            }
            default: {
                // Any caseId not listed above, including negative values and 10 or more, is
                // treated as PhoneticSayfast.
                PhoneticSayfast sayfast = (PhoneticSayfast) this.target;
                if (sayfast.destroyed)
                    return false;
                mediaPlayer.reset();
                View icon = sayfast.imageView;
                if (icon != null) {
                    // Same icon rule as case 9, applied to sayfast.imageView.
                    if (icon.getId() == R.id.hf_iv)
                        sayfast.imageView.setImageResource(R.drawable.ic_playdd);
                    else
                        sayfast.imageView.setImageResource(R.drawable.ic_play_accent);
                    sayfast.imageView = null;
                }
                return false;
            }
        }
    }
}
