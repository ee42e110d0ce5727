/*
 * Plays the audio attached to a tapped view on the WordMain screen through WordMain's shared
 * MediaPlayer, needsRefresh flag, loopCount (the id of the last tapped view) and dataHelper.
 * Ordinary audio views play the URL in their tag directly. The two pronunciation icons take
 * another path when letter sound is enabled and letter data is loaded. They splice per-letter PCM
 * clips into a temporary file and hand it to a TaskRunnable posted on a Handler. While that runs,
 * needsRefresh stays false, so later taps are ignored.
 */
package com.nordetor.app.word;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import adapters.TaskDispatcher;
import Ilil.TaskRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WordMainAudioClickListener implements View.OnClickListener {

    public final WordMain main;

    public WordMainAudioClickListener(WordMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        if (main.mediaPlayer == null)
            return;
        // needsRefresh is cleared while a spelled-out playback is being prepared, so taps are
        // dropped until it is set again.
        if (!main.needsRefresh)
            return;
        if (main.mediaPlayer.isPlaying()) {
            main.mediaPlayer.stop();
            // The view that started the previous sound is found through loopCount, and its icon
            // goes back to level 1 before the new view id is stored.
            View prevView = main.rootView.findViewById(main.loopCount);
            if (prevView instanceof ImageView) {
                ((ImageView) prevView).setImageLevel(1);
            }
        }
        main.loopCount = v.getId();
        Object tag = v.getTag();
        String audioUrl = (String) tag;
        if (audioUrl == null) {
            return;
        }
        // A tag shorter than three characters counts as having no audio.
        if (audioUrl.length() < 3) {
            return;
        }
        if (v.getId() != R.id.ivAudio1 && v.getId() != R.id.ivAudio0) {
            main.dataHelper = null;
            try {
                // A failed prepare is only logged, and playback does not start.
                main.mediaPlayer.reset();
                main.mediaPlayer.setDataSource(audioUrl);
                main.mediaPlayer.prepare();
                main.mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (MainApp.settings.letterSound && main.letterData != null && main.wordText.getText().toString().length() > 1) {
                // ivAudio1 uses the first set of letter clips (v_index 0) and ivAudio0 uses the
                // second (v_index 1).
                int v_index = 0;
                if (v.getId() == R.id.ivAudio1) {
                    v_index = 0;
                } else {
                    v_index = 1;
                }
                main.needsRefresh = false;
                String word = main.wordText.getText().toString();

                TaskDispatcher dataHelper = new TaskDispatcher(this, audioUrl, 16);
                main.dataHelper = dataHelper;

                // Only letters are kept, in upper case, so "ice-cream" becomes ICECREAM and each
                // char minus 65 falls in 0 to 25.
                word = word.replaceAll("[^a-zA-Z]", "").toUpperCase();
                int tbytes = 0;
                // The buffer holds 320,000 bytes, and the copied clips must fit within it or
                // arraycopy throws.
                byte[] sourceKeyData = new byte[160 * 2000];
                char[] wordChars = word.toCharArray();
                // 按字母拼接发音片段，最后一个字母使用结尾读音
                for (int i = 0; i < wordChars.length; i++) {
                    // Offsets sit in blocks of 26: block v_index*2 holds inner letters and block
                    // v_index*2+1 holds the last letter. A clip's length is the next entry minus
                    // its own, so for v_index 1 a final B reads entries 3*26+1 and 3*26+2.
                    int c_index = CommonUtils.emptyIntsA[(v_index * 2 + (i == wordChars.length - 1 ? 1 : 0)) * 26 + wordChars[i] - 65];
                    int c_len = CommonUtils.emptyIntsA[(v_index * 2 + (i == wordChars.length - 1 ? 1 : 0)) * 26 + wordChars[i] - 64] - c_index;
                    System.arraycopy(main.letterData, c_index, sourceKeyData, tbytes, c_len);
                    tbytes += c_len;
                }
                try {
                    File letterFile = new File(MainApp.filesDirPath + "/TempLetter");
                    letterFile.deleteOnExit();
                    FileOutputStream pcmStream = new FileOutputStream(letterFile);
                    try {
                        pcmStream.write(sourceKeyData, 0, tbytes);
                    } finally {
                        pcmStream.close();
                    }
                    // The stream is closed before the file is passed on; if creating or writing it
                    // fails, dataHelper.restartPlayback is called instead.
                    new Handler().post(new TaskRunnable(main, letterFile, dataHelper, 5));
                } catch (IOException e) {
                    e.printStackTrace();
                    dataHelper.restartPlayback();
                }
            } else {
                main.dataHelper = null;
                main.needsRefresh = true;
                if (main.mediaPlayer != null) {
                    try {
                        main.mediaPlayer.reset();
                        main.mediaPlayer.setDataSource(audioUrl);
                        main.mediaPlayer.prepare();
                        main.mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
