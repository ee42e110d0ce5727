/*
 * Runs one of several tasks, chosen by kind, on objects passed in untyped and cast per case. Kinds
 * 2, 4, 5 and 7 play an audio File from arg through a media player owned by a screen object, and
 * call the fallback in extra if anything throws. Kinds 6 and 10 clear a ListRow and redraw the
 * LinearLayout passed as extra. Any other kind does nothing.
 */
package Ilil;

import adapters.TaskDispatcher;
import app.tasks.MultiTaskRunnable;
import app.core.RequestParams;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.nordetor.mjxqyy.countdown.AbdcMain;
import com.nordetor.mjxqyy.games.gameLink;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.dorralin.hbGameLink;
import com.nordetor.mjxqyy.dorralin.hbWordMain;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.app.word.WordMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;


import listeners.ListRow;

public final class TaskRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    public final Object owner;
    public final Object arg;
    public final Object extra;

    /**
     * Unlike the field order, kind comes last here, and each argument's runtime type must match
     * what the chosen case casts it to.
     */
    public TaskRunnable(Object owner, Object arg, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                LetterMain letterMain = (LetterMain) this.owner;
                // The stream closes when the block exits, after setDataSource and prepare have
                // already used its descriptor.
                try (FileInputStream fileInputStream = new FileInputStream((File) this.arg)) {
                    // Stopping first and then calling reset returns the player to its idle state,
                    // which setDataSource requires.
                    if (letterMain.wordPlayer.isPlaying()) {
                        letterMain.wordPlayer.stop();
                    }
                    letterMain.wordPlayer.reset();
                    letterMain.wordPlayer.setDataSource(fileInputStream.getFD());
                    // prepare is synchronous, so this blocks the calling thread until the file is
                    // ready to play.
                    letterMain.wordPlayer.prepare();
                    letterMain.wordPlayer.start();
                    return;
                } catch (Exception e) {
                    // Any failure, such as a missing file, a read error or a player in the wrong
                    // state, is printed and then handed to restartPlayback on extra.
                    e.printStackTrace();
                    ((TaskDispatcher) this.extra).restartPlayback();
                    return;
                }
            // Runs the same playback sequence on AbdcMain's mediaPlayer, with the same fallback.
            case 4:
                AbdcMain abdcMain = (AbdcMain) this.owner;
                try (FileInputStream fileInputStream2 = new FileInputStream((File) this.arg)) {
                    if (abdcMain.mediaPlayer.isPlaying()) {
                        abdcMain.mediaPlayer.stop();
                    }
                    abdcMain.mediaPlayer.reset();
                    abdcMain.mediaPlayer.setDataSource(fileInputStream2.getFD());
                    abdcMain.mediaPlayer.prepare();
                    abdcMain.mediaPlayer.start();
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ((TaskDispatcher) this.extra).restartPlayback();
                    return;
                }
            // Runs the same sequence on WordMain's mediaPlayer.
            case 5:
                WordMain wordMain = (WordMain) this.owner;
                try (FileInputStream fileInputStream3 = new FileInputStream((File) this.arg)) {
                    if (wordMain.mediaPlayer.isPlaying()) {
                        wordMain.mediaPlayer.stop();
                    }
                    wordMain.mediaPlayer.reset();
                    wordMain.mediaPlayer.setDataSource(fileInputStream3.getFD());
                    wordMain.mediaPlayer.prepare();
                    wordMain.mediaPlayer.start();
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    ((TaskDispatcher) this.extra).restartPlayback();
                    return;
                }
            case 6:
                ListRow cellState = (ListRow) this.arg;
                // Resets the row to index 0 and clears its selection before updateCell runs, so
                // the redraw sees the cleared state.
                cellState.index = 0;
                cellState.selected = false;
                ((hbGameLink) this.owner).updateCell((LinearLayout) this.extra);
                return;
            case 7:
                // Same playback sequence, but failures go to the HomeImageCallback's playWordAudio.
                hbWordMain hbwordmain = (hbWordMain) this.owner;
                try (FileInputStream fileInputStream4 = new FileInputStream((File) this.arg)) {
                    if (hbwordmain.player.isPlaying()) {
                        hbwordmain.player.stop();
                    }
                    hbwordmain.player.reset();
                    hbwordmain.player.setDataSource(fileInputStream4.getFD());
                    hbwordmain.player.prepare();
                    hbwordmain.player.start();
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    ((HomeImageCallback) this.extra).playWordAudio();
                    return;
                }
            // Performs the same reset as kind 6, but redraws through gameLink's updateCardView.
            case 10:
                ListRow listRow = (ListRow) this.arg;
                listRow.index = 0;
                listRow.selected = false;
                ((gameLink) this.owner).updateCardView((LinearLayout) this.extra);
                return;
        }
    }
}
