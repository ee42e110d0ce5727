package com.nordetor.mjxqyy.countdown;

import android.content.DialogInterface;

import com.nordetor.mjxqyy.diandu.ClickTextDialog;
import com.nordetor.mjxqyy.tingxie.DictationTypeDialog;

/**
 * Releases what a dialog holds when it closes. Kind 0: ReadDialog (player, recorder, record timer);
 * kind 1: SpellDialog (player, peek timer); kind 2: ClickTextDialog (timers, players, recording,
 * then the page leaves its play mode); kind 3: DictationTypeDialog (opens the chosen dictation
 * page). Other kinds (4 MultiTypeHolder, 6 WxQrLoginDialog) hold nothing of their own to release.
 */
public final class DismissDispatchListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissDispatchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                ReadDialog dlg = (ReadDialog) target;
                dlg.recordingActive = true;
                if (dlg.scoreRecorder != null) {
                    dlg.scoreRecorder.cancel();
                    dlg.scoreRecorder = null;
                }
                if (dlg.audioRecorder != null) {
                    dlg.audioRecorder.stop();
                    dlg.audioRecorder = null;
                }
                if (dlg.mediaPlayer != null) {
                    if (dlg.mediaPlayer.isPlaying()) {
                        dlg.mediaPlayer.stop();
                    }
                    dlg.mediaPlayer.release();
                    dlg.mediaPlayer = null;
                }
                break;
            }
            case 1: {
                SpellDialog dlg = (SpellDialog) target;
                dlg.peekCountdown.cancel();
                if (dlg.mediaPlayer != null) {
                    if (dlg.mediaPlayer.isPlaying()) {
                        dlg.mediaPlayer.stop();
                    }
                    dlg.mediaPlayer.release();
                    dlg.mediaPlayer = null;
                }
                break;
            }
            case 2: {
                ClickTextDialog host = (ClickTextDialog) target;
                if (host.timer != null) {
                    host.timer.cancel();
                    host.timer = null;
                }
                if (host.mediaInfo != null) {
                    host.mediaInfo.cancel();
                    host.mediaInfo = null;
                }
                if (host.pageInfo != null) {
                    if (host.playState == 1) {
                        host.pageInfo.stop();
                    }
                    host.pageInfo = null;
                }
                if (host.player != null) {
                    host.player.release();
                    host.player = null;
                }
                if (host.completionPlayer != null) {
                    host.completionPlayer.release();
                    host.completionPlayer = null;
                }
                // Late player/recorder callbacks check dialog and do nothing once it is null.
                host.dialog = null;
                host.listener.onClose();
                break;
            }
            case 3: {
                // The chosen type (0 when closed without a choice) opens its dictation page.
                DictationTypeDialog host = (DictationTypeDialog) target;
                host.listener.onTypeSelected(host.dictationType, host.levelMask);
                break;
            }
            default:
                break;
        }
    }
}
