/*
 * Switches PhoneticMain from its preview image to the video area with a loading bar, then
 * registers a prepared listener on the video view.
 */
package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.phonetic.PhoneticMain;

import app.ads.TaggedPreparedListener;

/** 显示视频区域并设置准备完成监听 */
public final class MainPreviewClickListener implements View.OnClickListener {
    public final PhoneticMain main;
    public MainPreviewClickListener(PhoneticMain main) { this.main = main; }

    @Override public void onClick(View v) {
        main.playImage.setVisibility(View.GONE);
        main.videoRootLayout.setVisibility(View.GONE);
        main.videoContainer.setVisibility(View.VISIBLE);
        main.loadingBar.setVisibility(View.VISIBLE);
        // Nothing in this handler starts the video; it only sets visibilities and registers the
        // listener.
        main.videoView.setOnPreparedListener(new TaggedPreparedListener(17, this));
    }
}
