/*
 * Error callback shared by two fragments, where type picks the class that owner is cast to and how
 * source is handled. Returning false tells MediaPlayer the error was not handled, so it goes on to
 * call the player's completion listener.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticExercise;
import com.nordetor.mjxqyy.phonetic.PhoneticRead;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import app.ads2.AudioRecord;

/**
 * 播放错误回调。
 * type 0: PhoneticExercise，重置播放器并恢复播放图标（source 为 ImageView）
 * 其他: PhoneticRead，重置播放器并清除播放状态（source 为 AudioRecord）
 */
public final class PlayErrorListener implements MediaPlayer.OnErrorListener {
    public final int type;
    public final BaseFragment owner;
    public final Object source;

    public PlayErrorListener(BaseFragment owner, Object source, int type) {
        this.type = type; this.owner = owner; this.source = source;
    }

    @Override public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (type) {
            // Type 0 resets the exercise fragment's own mediaPlayer field rather than mp, and
            // casts source to ImageView.
            case 0: ((PhoneticExercise) owner).mediaPlayer.reset();
                ((ImageView) source).setImageResource(R.drawable.ic_play_accent); break;
            default: PhoneticRead read = (PhoneticRead) owner;
                // While paused, nothing changes. Otherwise dataHolder is cleared, and source must
                // be a AudioRecord.
                if (!read.paused) {
                    // dataHolder and the record's playing flag are cleared before
                    // notifyDataSetChanged, so the list redraws the row as stopped.
                    mp.reset(); read.dataHolder = null;
                    ((AudioRecord) source).playing = false; read.adapter.notifyDataSetChanged();
                }
        }
        return false;
    }
}
