/*
 * Handles taps on the two word audio icons of a LetterMain screen, reading an audio file path from
 * the view's tag. Depending on settings it either plays that file through wordPlayer, or spells
 * the word. To spell it, it joins one clip per letter from letterData into a temporary file,
 * starts a LetterCountdownTimer that highlights each letter, and posts the file to a TaskRunnable
 * with a TaskDispatcher.
 */
package adapter;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import adapters.TaskDispatcher;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import Ilil.TaskRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class LetterAudioClickListener implements View.OnClickListener {
    public final LetterMain main;

    public LetterAudioClickListener(LetterMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        if (main.wordPlayer != null && main.isLoaded) {

            if (main.wordPlayer.isPlaying()) {
                main.wordPlayer.stop();
                // wordId still names the previously clicked icon here, so that icon is reset
                // before wordId is replaced.
                View view = main.rootView.findViewById(main.wordId);
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) (view);
                    iv.setImageLevel(1);
                }
            }
            main.wordId = v.getId();
            String filePath = (String) (v.getTag());
            // Short tags and other view ids return here, after wordId has already been updated.
            if (filePath == null || filePath.length() < 3 ||
                    (v.getId() != R.id.ivAudio1 && v.getId() != R.id.ivAudio0))
                return;
            LetterMain.rotateWordImage(main);

            // Plain playback is used when letter sound is off, letterData is null or the word has
            // at most one character.
            if (!main.letterSound || main.letterData == null || main.wordText.getText().toString().length() <= 1) {
                main.recorder = null;
                main.isLoaded = true;
                if (main.wordPlayer != null) {
                    try {
                        main.wordPlayer.reset();
                        main.wordPlayer.setDataSource(filePath);
                        main.wordPlayer.prepare();
                        main.wordPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            int type = v.getId() == R.id.ivAudio1 ? 0 : 1;
            // Later clicks stop at the first check until isLoaded is set true again.
            main.isLoaded = false;
            String text = main.wordText.getText().toString();
            TaskDispatcher callback = new TaskDispatcher(this, filePath, 6);
            // Example: "cat" on ivAudio1 runs 3 × 1100 + 100 = 3400 ms with a tick every 1100 ms.
            // The length is taken before non-letters are removed.
            final int millis = (type == 0 ? 1100 : 700);
            main.timer = new LetterCountdownTimer(main, text.length() * millis + 100, millis);
            main.recorder = callback;
            text = text.replaceAll("[^a-zA-Z]", "").toUpperCase();
            byte[] buffer = new byte[320000];
            char[] data = text.toCharArray();
            main.timer.start();
            int pos = 0;
            // Concatenate the clip of every letter, taken from the letter data by the offset table
            for (int i = 0; i < data.length; i++) {
                char ch = data[i];
                // The offset table has four rows of 26: row type*2 for inner letters and row
                // type*2+1 for the last letter. For type 1 with last letter 'C', idx is 78 + 67 =
                // 145, so the clip runs from offsets[80] to offsets[81].
                int ipos = type * 2 + (i == data.length - 1 ? 1 : 0);
                int[] offsets = CommonUtils.emptyIntsA;
                int idx = ipos * 26 + (ch);
                int start = offsets[idx - 65];
                int end = offsets[idx - 64];
                int size = end - start;
                byte[] src = main.letterData;
                // The joined clips must fit in 320000 bytes, or arraycopy throws.
                System.arraycopy(src, start, buffer, pos, size);
                pos += size;
            }
            try {
                File sound = new File(MainApp.filesDirPath + "/TempLetter");
                sound.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(sound);
                try {
                    fos.write(buffer, 0, pos);
                } finally {
                    fos.close();
                }
                new Handler().post(new TaskRunnable(main, sound, callback, 2));
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
            callback.restartPlayback();
        }
    }
}
