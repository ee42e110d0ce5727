/*
 * Handles a click on a row's replay button by playing the row's audioUrl through
 * PhoneticFollow.playRecord on the owning fragment.
 */
package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.phonetic.PhoneticFollow;

import adapter.UnitListAdapter;
import phonetics.FollowViewHolder;
import app.ads2.UserProfile;

/** 播放条目的音频地址 */
public final class FollowRepeatClickListener implements View.OnClickListener {
    /**
     * host.host must be the PhoneticFollow fragment, or the cast in onClick throws
     * ClassCastException.
     */
    public final UnitListAdapter host;
    public final UserProfile item;
    public final FollowViewHolder holder;

    public FollowRepeatClickListener(UnitListAdapter host, UserProfile item, FollowViewHolder holder) {
        this.host = host; this.item = item; this.holder = holder;
    }

    @Override public void onClick(View v) {
        // Plays the row's recording (audioUrl) with no local-cache check; the replay icon shows it.
        PhoneticFollow.playRecord((PhoneticFollow) host.host, item.audioUrl, holder.hfIcon);
    }
}
