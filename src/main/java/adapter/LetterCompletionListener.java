/*
 * Reacts to a MediaPlayer finishing, with kind choosing the reaction. Kind 0 shows playVideo2View,
 * and kind 1 sets the word image to level 1 and restarts the recorder's playback. Any other kind
 * shows playVideoButton. No branch acts once the LetterMain is destroyed.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import adapters.TaskDispatcher;

import com.nordetor.mjxqyy.letter.LetterMain;

public final class LetterCompletionListener implements MediaPlayer.OnCompletionListener {
    public final LetterMain main;
    public final int kind;

    public LetterCompletionListener(LetterMain words, int type) {
        kind = type;
        main = words;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {

        switch (kind) {
            case 0: {
                if (!main.destroyed) {
                    main.playVideo2View.setVisibility(View.VISIBLE);
                }
            }
            break;

            case 1: {
                if (!main.destroyed) {
                    // The image level changes only when a player is passed, rootView exists, and
                    // the view found by wordId is an ImageView; restartPlayback still runs without
                    // these.
                    if (player != null) {
                        View view = main.rootView;
                        if (view != null) {
                            view = view.findViewById(main.wordId);
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageLevel(1);
                            }
                        }
                    }
                    TaskDispatcher recorder = main.recorder;
                    if (recorder != null) {
                        recorder.restartPlayback();
                    }
                }
            }
            break;
            // Kind 2 and any unknown kind share the default branch.
            case 2:
            default: {
                if (!main.destroyed) {
                    main.playVideoButton.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }
}
