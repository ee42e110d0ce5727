/*
 * Each mode casts owner to a different fragment type. Modes 0 and default also store the view on
 * that fragment as its current play icon, while mode 1 only changes the drawable.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;
import com.nordetor.mjxqyy.phonetic.PhoneticSayfast;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

/**
 * 准备完成后开始播放，并把图标切换为暂停状态。
 *
 * mode 0: PhoneticFollow, 1: PhoneticMain, 其他: PhoneticSayfast
 */
public final class PlayIconPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final BaseFragment owner;
    public final ImageView view;

    public PlayIconPreparedListener(BaseFragment owner, ImageView view, int mode) {
        this.mode = mode; this.owner = owner; this.view = view;
    }

    @Override public final void onPrepared(MediaPlayer mp) {
        switch (mode) {
            case 0: mp.start();
                ImageView pv = view;
                // In mode 0 a null view is allowed: playback still starts, but no icon is stored
                // or changed.
                if (pv != null) {
                    PhoneticFollow follow = (PhoneticFollow) owner;
                    follow.playIcon = pv;
                    // The hf_iv icon gets the plain pause drawable, and any other view gets the
                    // accent one.
                    if (pv.getId() == R.id.hf_iv) {
                        pv.setImageResource(R.drawable.ic_pausedd);
                    } else {
                        pv.setImageResource(R.drawable.ic_pause_accent);
                    }
                }
                break;
            case 1: mp.start();
                PhoneticMain main = (PhoneticMain) owner;
                // Views are compared by identity: the three en images get the accent pause icon
                // and every other view gets the plain one. view must not be null here.
                if (view == main.enImage1 || view == main.enImage2 || view == main.enImage3) {
                    view.setImageResource(R.drawable.ic_pause_accent);
                } else {
                    view.setImageResource(R.drawable.ic_pausedd);
                }
                break;
            default:
                mp.start();
                PhoneticSayfast spd = (PhoneticSayfast) owner;
                // Unlike mode 0 there is no null check, so a null view throws here after playback
                // has started.
                spd.imageView = view;
                view.setImageResource(R.drawable.ic_pausedd);
                break;
        }
    }
}
