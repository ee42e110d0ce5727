/*
 * Starts a prepared MediaPlayer and switches the given image to a pause icon: the accent variant
 * for type 0, and the other pause drawable for any other type.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;

/** 准备完成后开始播放并切换为暂停图标 */
public final class ImageStatePreparedListener implements MediaPlayer.OnPreparedListener {
    public final int type;
    public final ImageView view;
    public ImageStatePreparedListener(ImageView view, int type) { this.type = type; this.view = view; }

    @Override public final void onPrepared(MediaPlayer mp) {
        switch (type) {
            case 0: mp.start(); view.setImageResource(R.drawable.ic_pause_accent); break;
            default: mp.start(); view.setImageResource(R.drawable.ic_pausedd);
        }
    }
}
