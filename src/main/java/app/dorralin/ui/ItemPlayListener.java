/*
 * Plays one word-list row's audio through the adapter's shared item player when its button is
 * clicked. The row becomes the adapter's playing index, and audio is loaded only if the list
 * player is absent or idle, preferring a non-empty cached file and otherwise a proxy URL built
 * from the row's values. The adapter is refreshed afterwards so rows can redraw against the new
 * index.
 */
package app.dorralin.ui;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import app.ads2.SettingsRecord;
import com.nordetor.mjxqyy.application.MainApp;

import java.io.File;
import java.io.IOException;

/**
 * 单词列表项播放监听器
 * 处理播放按钮的点击事件
 */
public final class ItemPlayListener implements View.OnClickListener {

    public final WordListAdapter adapter;

    public final int position;

    public ItemPlayListener(WordListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // 设置当前选中的项目索引
        this.adapter.playingIndex = this.position;

        // 如果主列表播放器没有在播放
        if (this.adapter.listPlayer == null || !this.adapter.listPlayer.isPlaying()) {
            // 如果项目播放器为空则创建新的
            if (this.adapter.itemPlayer == null) {
                // One item player is kept on the adapter and reused; an existing one is reset so
                // setDataSource can be called on it again.
                this.adapter.itemPlayer = new MediaPlayer();
            } else {
                // 重置播放器状态
                this.adapter.itemPlayer.reset();
            }

            try {
                // 如果当前项目索引无效，重置为0
                if (this.adapter.playingIndex == -1) {
                    // Guards a position of -1, which would otherwise make items.get throw.
                    this.adapter.playingIndex = 0;
                }
                // 刷新界面
                this.adapter.notifyDataSetChanged();

                // 获取要播放的音频信息
                SettingsRecord item = this.adapter.items.get(this.adapter.playingIndex);
                // 构建音频文件路径
                String filePath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + item.group;
                File audioFile = new File(filePath);

                // A cached file counts only if non-empty, so a zero-byte file falls through to the
                // proxy; the cache name is bookId, an underscore, then group.
                if (audioFile.exists() && audioFile.length() > 0L) {
                    // 如果本地文件存在，直接播放
                    this.adapter.itemPlayer.setDataSource(filePath);
                } else if (!TextUtils.isEmpty(item.value) && !TextUtils.isEmpty(item.group)) {
                    // 如果本地文件不存在，通过代理服务器获取
                    String proxyUrl = MainApp.getProxyServer().getProxyUrl(item.value + "&filename=" + item.group);
                    this.adapter.itemPlayer.setDataSource(proxyUrl);
                } else {
                    // 没有可播放的音频来源，只刷新界面
                    this.adapter.notifyDataSetChanged();
                    // With neither a cache file nor both source values, the player is left reset
                    // and unprepared.
                    return;
                }

                // 准备并开始播放
                this.adapter.itemPlayer.prepare();
                this.adapter.itemPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 刷新界面
        this.adapter.notifyDataSetChanged();
    }
}
