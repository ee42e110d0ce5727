/*
 * Selects a word-list row and plays its recording when one exists, but only while no other row is
 * editable or enabled; any such row blocks the tap entirely.
 */
package app.dorralin.ui;

import android.text.TextUtils;
import android.view.View;

/**
 * 项选择监听器类，用于处理单词列表中的项目选择操作
 *
 * 1. 实现点击事件处理
 * 2. 管理项目的选择状态
 * 3. 播放选中项目的录音
 */
public final class ItemSelectListener implements View.OnClickListener {

    public final WordListAdapter adapter;  // 适配器实例
    public final int position;  // 项目位置

    public ItemSelectListener(WordListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * 处理点击事件
     * 管理项目的选择状态并播放录音
     */
    @Override
    public void onClick(View v) {
        // 遍历所有项目，检查是否可以选择
        for (int i = 0; i < this.adapter.items.size(); i++) {
            // The tapped row itself is skipped, so its own flags never block it.
            if (i != this.position &&
                    (this.adapter.items.get(i).editable || this.adapter.items.get(i).enabled)) {
                return; // 如果有其他项目已录制或待处理，不允许选择新项目
            }
        }

        // 设置当前选中位置并播放录音（如果有）
        this.adapter.playingIndex = this.position;
        // Playback runs only when the row's defaultValue is non-empty; otherwise the row is just
        // selected.
        if (!TextUtils.isEmpty(this.adapter.items.get(this.position).defaultValue)) {
            WordListAdapter.playItem(this.adapter);
        }
    }
}
