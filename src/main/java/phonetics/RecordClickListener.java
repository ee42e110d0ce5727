/*
 * Handles the record tap of one follow-read row in two stages. onClick only asks the activity for
 * the microphone, with this object as the callback. onPermissionResult does the work once request
 * code 9 comes back granted. It either stops the recorder that is already running for the row, or
 * it marks the row as recording, prepares the shared AudioRecorder with a FollowRecordWorker for a
 * new file, and starts a countdown and the recorder. The state shared across rows lives on the
 * PhoneticFollow host: currentIndex, mediaPlayer, audioHelper and countdownTimer.
 */
package phonetics;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.PermissionCallback;

import adapter.UnitListAdapter;
import app.ads2.UserProfile;

/**
 * Record button of a follow-read row: asks for the microphone (request code 9), then the same tap
 * starts a recording of the row or stops the running one. A recording stops by itself after
 * (question length / 8 + 2) seconds (TaskCountDownTimer kind 22).
 */
public final class RecordClickListener implements View.OnClickListener, PermissionCallback {
    public final UnitListAdapter adapter;
    public final int position;
    public final FollowViewHolder holder;

    public RecordClickListener(UnitListAdapter adapter, int position, FollowViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PhoneticFollow follow = (PhoneticFollow) adapter.host;
        follow.activity.requestPermission(9, this, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onPermissionResult(int[] grantResults, int requestCode) {
        if (requestCode != 9) {
            return;
        }
        PhoneticFollow follow = (PhoneticFollow) adapter.host;
        // An empty result array, as Android gives for a cancelled request, is treated like a
        // denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(follow.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
            return;
        }
        // position was fixed when the listener was built, so the list may have shrunk since; a
        // stale row then does nothing.
        if (position >= follow.followItems.size()) {
            return;
        }
        follow.currentIndex = position;
        // playback pauses whenever a recording starts or stops
        if (follow.mediaPlayer != null && follow.mediaPlayer.isPlaying()) {
            follow.mediaPlayer.pause();
        }
        UserProfile item = (UserProfile) follow.followItems.get(position);
        // The second tap stops the take and drops audioHelper, so the next take fetches
        // AudioRecorder.instance again; isRecording is not cleared on this path.
        if (item.isRecording) {
            if (follow.audioHelper != null) {
                try {
                    follow.audioHelper.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                follow.audioHelper = null;
            }
            return;
        }
        item.isRecording = true;
        adapter.notifyDataSetChanged();
        // each take gets a new file, named by the time in milliseconds
        String fileName = String.valueOf(System.currentTimeMillis());
        String audioPath = follow.recordPath + fileName;
        // The limit grows by one second per eight title characters, using integer division: a
        // 20-character title gives 20 / 8 + 2 = 4 seconds, and a 7-character title gives 2
        // seconds.
        int maxSeconds = item.title.length() / 8 + 2;
        if (follow.audioHelper == null) {
            follow.audioHelper = AudioRecorder.instance;
        }
        // prepare must come before start; it gives the recorder the base path, to which the worker
        // later adds "_out.pcm" and ".wav".
        follow.audioHelper.prepare(audioPath, new FollowRecordWorker(adapter, item, holder.hfIcon, audioPath, fileName));
        // An earlier countdown is cancelled, so only this take's timer can fire.
        if (follow.countdownTimer != null) {
            follow.countdownTimer.cancel();
        }
        // The seconds are turned into milliseconds as a long, matching the countdown's duration
        // argument.
        follow.countdownTimer = new TaskCountDownTimer(follow, maxSeconds * 1000L, 22);
        follow.countdownTimer.start();
        follow.audioHelper.start();
    }
}
