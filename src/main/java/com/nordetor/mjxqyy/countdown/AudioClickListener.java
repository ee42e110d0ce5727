package com.nordetor.mjxqyy.countdown;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import Ilil.TaskRunnable;
import adapters.TaskDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the audio in the tapped icon's tag. On AbdcMain, with the letter sound setting on and a
 * word of more than one character, the word is first spelled from the Letter.data clips (the
 * letters highlighted one by one, TaskRunnable 4), then the word audio follows (TaskDispatcher 12).
 * On SpellDialog it just plays.
 */
public final class AudioClickListener implements View.OnClickListener {
    public final AbdcMain activity;
    public final SpellDialog spellDialog;
    /** False while a spelled word plays; taps are ignored then. */
    public static boolean canPlay = true;

    public AudioClickListener(AbdcMain main) {
        this.activity = main;
        this.spellDialog = null;
    }

    public AudioClickListener(SpellDialog dialog) {
        this.activity = null;
        this.spellDialog = dialog;
    }

    public static void playFile(MediaPlayer player, String path) {
        if (player == null) {
            return;
        }
        try {
            player.reset();
            player.setDataSource(path.startsWith("http") ? HttpPostTask.localUrl(path) : path);
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        final String path = (String) v.getTag();
        if (spellDialog != null) {
            if (path == null || path.length() < 3 || spellDialog.mediaPlayer == null) {
                return;
            }
            if (spellDialog.mediaPlayer.isPlaying()) {
                spellDialog.mediaPlayer.stop();
            }
            spellDialog.spellStep = v.getId();
            ((ImageView) v).setImageLevel(0);
            playFile(spellDialog.mediaPlayer, path);
            return;
        }
        final AbdcMain main = this.activity;
        if (main.mediaPlayer == null || !canPlay) {
            return;
        }
        if (main.mediaPlayer.isPlaying()) {
            main.mediaPlayer.stop();
            View view = main.rootView.findViewById(main.pendingCount);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageLevel(1);
            }
        }
        main.pendingCount = v.getId();
        if (path == null || path.length() < 3 || (v.getId() != R.id.ivAudio1 && v.getId() != R.id.ivAudio0)) {
            return;
        }
        AbdcMain.animateWordImage(main);
        String word = main.englishText.getText().toString();
        if (!main.letterSound || main.letterData == null || word.length() <= 1) {
            playFile(main.mediaPlayer, path);
            return;
        }
        // ivAudio1 spells with the slow clips (type 0, 1100 ms a letter), ivAudio0 with type 1 (700 ms).
        int type = v.getId() == R.id.ivAudio1 ? 0 : 1;
        int millis = type == 0 ? 1100 : 700;
        canPlay = false;
        main.countdownTimer = new PageCountDownTimer(main, word.length() * millis + 100, millis, 0);
        // The spelling plays on main.mediaPlayer; its completion (MediaCompletionHandler 1) runs
        // dataAdapter, which plays the word audio (TaskDispatcher 12) and allows taps again.
        TaskDispatcher callback = new TaskDispatcher(this, path.startsWith("http") ? HttpPostTask.localUrl(path) : path, 12);
        main.dataAdapter = callback;
        char[] letters = word.replaceAll("[^a-zA-Z]", "").toUpperCase().toCharArray();
        byte[] buffer = new byte[320000];
        int length = 0;
        int[] offsets = CommonUtils.emptyIntsA;
        for (int i = 0; i < letters.length; i++) {
            int row = type * 2 + (i == letters.length - 1 ? 1 : 0);
            int start = offsets[row * 26 + letters[i] - 'A'];
            int end = offsets[row * 26 + letters[i] - 'A' + 1];
            if (end > main.letterData.length || length + end - start > buffer.length) {
                break;
            }
            System.arraycopy(main.letterData, start, buffer, length, end - start);
            length += end - start;
        }
        try {
            File sound = new File(MainApp.filesDirPath + "/TempLetter");
            sound.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(sound);
            try {
                fos.write(buffer, 0, length);
            } finally {
                fos.close();
            }
            main.countdownTimer.start();
            new Handler().post(new TaskRunnable(main, sound, callback, 4));
        } catch (IOException e) {
            e.printStackTrace();
            callback.restartPlayback();
        }
    }
}
