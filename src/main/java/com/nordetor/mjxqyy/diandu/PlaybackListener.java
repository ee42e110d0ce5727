/*
 * Callbacks from ClickTextDialog; onAllRead fires once every entry is flagged read.
 */
package com.nordetor.mjxqyy.diandu;

// 点读对话框页面播放监听接口
public interface PlaybackListener {
    // 所有句子都已读时调用
    void onAllRead();

    void onClose();
}
