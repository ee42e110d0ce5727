package phonetics;

import android.widget.ImageView;

import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.utilitis.AudioScorer;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.TaskWorker;

import adapter.UnitListAdapter;
import app.ads2.UserProfile;
import app.core.RequestParams;
import app.main.ActionDispatcher;
import app.tasks.MultiTaskRunnable;

/**
 * Finishes a follow-read recording (on the recording thread): path + "_out.pcm" becomes
 * path + ".wav", which is kept as the row's recording, sent for scoring (ActionDispatcher stores
 * the score in the row) and played back once (MultiTaskRunnable 20).
 */
public final class FollowRecordWorker implements TaskWorker {
    public final UnitListAdapter adapter;
    public final UserProfile profile;
    public final ImageView imageView;
    public final String path;
    public final String fileName;

    public FollowRecordWorker(UnitListAdapter adapter, UserProfile profile, ImageView imageView, String path, String fileName) {
        this.adapter = adapter;
        this.profile = profile;
        this.imageView = imageView;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public void processRecording() {
        PhoneticFollow follow = (PhoneticFollow) adapter.host;
        if (follow.destroyed) {
            return;
        }
        String wavPath = path + ".wav";
        CommonUtils.pcmToWav(RequestParams.buildPath(new StringBuilder(), path, "_out.pcm"), wavPath);
        if (RequestParams.fileExists(wavPath)) {
            profile.audioUrl = wavPath;
            new AudioScorer(profile.title, fileName, wavPath, profile.id, new ActionDispatcher(9, this));
            follow.activity.runOnUiThread(new MultiTaskRunnable(this, wavPath, 20));
        } else {
            // no recording was made: the row just leaves its recording state
            profile.isRecording = false;
            follow.activity.runOnUiThread(adapter::notifyDataSetChanged);
        }
    }
}
