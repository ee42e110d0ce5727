/*
 * Runnable that carries one of three deferred jobs, chosen by which constructor built it. Kind 0
 * plays a saved recording on the letter screen reached through a MultiTypeHolder. Kind 1 moves a
 * BottomSheetBehavior to a new state. Kind 2 reports the current permission grants to an activity.
 * Each constructor sets kind, owner, payload and code together, and run casts owner and payload
 * back to exactly the types that constructor accepted.
 */
package adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import VeldaLix.MultiTypeHolder;

import java.io.IOException;
import java.util.Locale;

public final class DeferredAction implements Runnable {
    /**
     * For kind 0 this is the letter id the recording belongs to; for kind 1 it is the target sheet
     * state; for kind 2 it is the request code passed back to the callback.
     */
    public final int code;
    public final Object payload;
    public final Object owner;
    public final int kind;

    public DeferredAction(BottomSheetBehavior owner, View view, int code) {
        this.kind = 1;
        this.owner = owner;
        this.payload = view;
        this.code = code;
    }

    /**
     * The payload is the recording file path given to setDataSource. The code must still equal the
     * shown letter's id when run executes, or nothing plays.
     */
    public DeferredAction(MultiTypeHolder owner, int code, String payload) {
        this.kind = 0;
        this.owner = owner;
        this.code = code;
        this.payload = payload;
    }

    /**
     * The permissions array is handed to the callback unchanged, next to the results checked for
     * it.
     */
    public DeferredAction(int code, Activity activity, String[] permissions) {
        this.kind = 2;
        this.payload =  permissions;
        this.owner = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MultiTypeHolder host = (MultiTypeHolder) owner;
                // host.tertiary must be a RecordClickListener. Its letter screen supplies the
                // activity, player and views used below.
                RecordClickListener clickListener = (RecordClickListener) host.tertiary;
                if (clickListener.letter.activity.isFinishing()) return;
                clickListener = (RecordClickListener) host.tertiary;
                LetterMain ctx = clickListener.letter;
                if (ctx.destroyed) return;
                //【验证id是否匹配】
                if (ctx.currentLetter.id != code) return;
                // lastIndex 3 marks the record area as busy playing; the IOException branch puts
                // it back to 0.
                ctx.lastIndex = 3;
                ctx.recordText.setText("正在播放您的录音。");
                clickListener = (RecordClickListener) host.tertiary;
                // The player is stopped if busy and always reset, which returns it to the idle
                // state where MediaPlayer accepts setDataSource.
                if (clickListener.letter.recordPlayer.isPlaying()) {
                    clickListener.letter.recordPlayer.stop();
                }
                clickListener.letter.recordPlayer.reset();
                // An IOException is printed, playback is abandoned and the record screen returns
                // to idle, as in ReplayClickListener.
                try {
                    clickListener.letter.recordPlayer.setDataSource((String) payload);
                    // prepare is synchronous, so the start below only runs once the file has
                    // loaded.
                    clickListener.letter.recordPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    ctx.recordButton.setImageResource(R.drawable.ic_record);
                    BaseFragment.resetPlayIcon(ctx.playRecordButton);
                    ctx.unusedFlag = true;
                    ctx.lastIndex = 0;
                    ctx.recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", ctx.index));
                    return;
                }
                clickListener = (RecordClickListener) host.tertiary;
                // start is skipped if the player is already playing. wordId records
                // tvPlayrecordText as the view this playback belongs to.
                if (!clickListener.letter.recordPlayer.isPlaying()) {
                    ctx.wordId = R.id.tvPlayrecordText;
                    clickListener.letter.recordPlayer.start();
                }
            }
            break;
            case 1:
                // The view passed in is the behavior's own sheet; it settles in state code.
                ((BottomSheetBehavior) owner).setState(code);
                break;
            default: {
                String[] gArray=(String[]) payload;
                int[] gResults = new int[gArray.length];
                // The activity must implement OnRequestPermissionsResultCallback, because it is
                // cast to one to receive the results.
                Activity activity=(Activity) owner;
                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                int permissionCount = gArray.length;
                for (int i = 0; i < permissionCount; i++) {
                    // Each entry becomes PERMISSION_GRANTED or PERMISSION_DENIED from the current
                    // grant, and no dialog is shown. An empty array gives an empty result, and the
                    // callback still fires.
                    gResults[i] = packageManager.checkPermission(gArray[i], packageName);
                }
                ((OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(code, gArray, gResults);
            }
            break;
        }
    }
}
