/*
 * Handles a click on a row's play button by choosing where the row's audio comes from and passing
 * it to PhoneticFollow.playRecord with the row's play icon. A cached local file is used when one
 * exists; otherwise playback goes through the proxy server's URL.
 */
package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;

import java.io.File;

import adapter.UnitListAdapter;
import phonetics.FollowViewHolder;
import app.ads2.UserProfile;

/** 播放音频：本地已缓存则用本地文件，否则经代理地址播放 */
public final class FollowPlayClickListener implements View.OnClickListener {
    public final UnitListAdapter host;
    public final UserProfile item;
    public final FollowViewHolder holder;

    public FollowPlayClickListener(UnitListAdapter host, UserProfile item, FollowViewHolder holder) {
        this.host = host; this.item = item; this.holder = holder;
    }

    @Override public void onClick(View v) {
        // The cache path is the cache directory string, then the current book id, "_" and the file
        // name, joined as is; for example, book 7 and a.mp3 give <dir>7_a.mp3.
        String localPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + item.fileName;
        File cached = new File(localPath);
        String playUrl;
        // A zero-length file counts as not cached, so an empty download falls through to the proxy
        // URL.
        if (cached.exists() && cached.length() > 0) {
            playUrl = localPath;
        } else {
            playUrl = MainApp.getProxyServer().getProxyUrl(
                    item.url + "&filename=" + item.fileName);
        }
        PhoneticFollow.playRecord((PhoneticFollow) host.host, playUrl, holder.playIcon);
    }
}
