/*
 * Flips the read-along mode of a videoMain screen on each click. The clicked view's tag carries
 * the current Boolean state, which is inverted, applied to the owner's controls, and written back
 * to pronunButton's tag for the next click.
 */
package com.nordetor.player.video;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class VideoReadToggleListener implements View.OnClickListener {
    public final videoMain owner;

    public VideoReadToggleListener(videoMain owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // With no sentences loaded the click does nothing and the stored state stays as it was.
        if (owner.sentenceCount <= 0) {
            return;
        }
        // The button's tag holds the current toggle state
        owner.offlineMode = (Boolean) view.getTag();
        owner.offlineMode = !owner.offlineMode;
        if (!owner.offlineMode) {
            owner.currentAudio = "";
            owner.stopRecording();
            owner.loadPreferences();
            owner.pronunLayout.setVisibility(View.GONE);
            owner.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, owner.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
            owner.pronunButton.setText("跟读");
        } else {
            owner.currentAudio = "";
            owner.stopRecording();
            owner.pronunLayout.setVisibility(View.VISIBLE);
            owner.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, owner.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
            owner.pronunButton.setText("关闭");
            owner.readTextContinue = false;
            int index = owner.currentIndex;
            // The sentence is shown only for an index from 0 to sentenceCount - 1; with
            // sentenceCount 5, index 5 or -1 shows nothing.
            if (index >= 0 && index < owner.sentenceCount) {
                owner.showSentence(owner.sentences.get(index));
            }
        }
        owner.pronunButton.setTag(owner.offlineMode);
    }
}
