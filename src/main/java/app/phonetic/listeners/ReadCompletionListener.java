/*
 * Completion callback for a PhoneticRead row. Unless the fragment is paused, it sets the row's
 * icon back to play, clears the record's playing flag and refreshes the list.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticRead;

import app.ads2.AudioRecord;

/** 播放完成后恢复播放图标并刷新列表 */
public final class ReadCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PhoneticRead read;
    public final ImageView icon;
    public final AudioRecord item;

    public ReadCompletionListener(PhoneticRead read, ImageView icon, AudioRecord item) {
        this.read = read; this.icon = icon; this.item = item;
    }

    @Override public final void onCompletion(MediaPlayer mp) {
        // While paused, the record keeps playing set to true and the icon is left unchanged.
        if (read.paused) return;
        icon.setImageResource(R.drawable.ic_playdd);
        item.playing = false;
        read.adapter.notifyDataSetChanged();
    }
}
