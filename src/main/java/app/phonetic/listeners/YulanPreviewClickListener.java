/*
 * Switches PhoneticYulan from its play image and hyLayout to the video area with a progress bar,
 * then registers a prepared listener on its video view.
 */
package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.phonetic.PhoneticYulan;

import app.ads.TaggedPreparedListener;

/** 预览 — 显示视频区域并设置准备完成监听 */
public final class YulanPreviewClickListener implements View.OnClickListener {
    public final PhoneticYulan yulan;
    public YulanPreviewClickListener(PhoneticYulan yulan) { this.yulan = yulan; }

    @Override public void onClick(View v) {
        yulan.playImage.setVisibility(View.GONE);
        yulan.progressBar.setVisibility(View.VISIBLE);
        yulan.hyLayout.setVisibility(View.GONE);
        yulan.videoContainer.setVisibility(View.VISIBLE);
        // Playback is not started here; only the listener is set.
        yulan.videoView.setOnPreparedListener(new TaggedPreparedListener(20, this));
    }
}
