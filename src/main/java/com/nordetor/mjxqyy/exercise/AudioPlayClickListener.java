/*
 * Plays an exercise audio clip on click, using the exerType8 owner's shared MediaPlayer and its
 * wordIndex and playState fields. The clicked view's tag gives the file path. Playback begins only
 * when wordIndex is 0, the file exists and a player is present.
 */
package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.io.IOException;

import app.core.RequestParams;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final exerType8 owner;

    public AudioPlayClickListener(exerType8 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.wordIndex == 0) {
            String audioName = (String) v.getTag();
            
            if (audioName != null && RequestParams.fileExists(audioName) && 
                owner.mediaPlayer != null) {
                
                // wordIndex becomes 3 before loading, so later clicks are ignored until it returns
                // to 0; a failed load puts it back to 0 here.
                owner.wordIndex = 3;
                if (owner.mediaPlayer.isPlaying()) {
                    owner.mediaPlayer.stop();
                }
                // reset puts the player back in its idle state, which setDataSource requires even
                // after stop.
                owner.mediaPlayer.reset();
                
                try {
                    owner.mediaPlayer.setDataSource(audioName);
                    owner.mediaPlayer.prepare();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    owner.wordIndex = 0;
                    return;
                }
                
                if (!owner.mediaPlayer.isPlaying()) {
                    // Keeps the clicked view's id in playState, then sets one icon to level 0 and
                    // animates the other, depending on the clicked id; other ids still play, with
                    // no icon change.
                    owner.playState = v.getId();
                    
                    int viewId = v.getId();
                    if (viewId == R.id.ivAudio0) {
                        owner.audioIcon.setImageLevel(0);
                        BaseFragment.playAnimation(owner.playRecordIcon);
                    } else if (viewId == R.id.ivPlayrecord || viewId == R.id.rlPlayRecord || viewId == R.id.tvPlayrecordText) {
                        owner.playRecordIcon.setImageLevel(0);
                        BaseFragment.playAnimation(owner.audioIcon);
                    }
                    
                    owner.mediaPlayer.start();
                }
            }
        }
    }
}
