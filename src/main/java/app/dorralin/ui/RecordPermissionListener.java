/*
 * Starts recording for one word-list row by asking for RECORD_AUDIO with a callback over the
 * adapter, blocked while any other row is editable or enabled.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.home.HomeImageCallback;

/**
 * 录音权限监听器
 * 处理录音权限请求和录音操作
 */
public final class RecordPermissionListener implements View.OnClickListener {

    public final WordListAdapter adapter;

    public final int position;

    public RecordPermissionListener(WordListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // 检查是否有其他项目正在录音或等待录音
        for (int i = 0; i < this.adapter.items.size(); i++) {
            if (i != this.position &&
                    (this.adapter.items.get(i).editable || this.adapter.items.get(i).enabled)) {
                // A blocked tap changes nothing; otherwise playingIndex is set before the request,
                // so the adapter in the callback already points at the tapped row.
                return; // 如果有其他项目正在录音或等待录音，不执行操作
            }
        }

        // 设置当前选中的项目索引
        this.adapter.playingIndex = this.position;

        // 请求录音权限，请求码为9
        this.adapter.main.activity.requestPermission(
                9,
                new HomeImageCallback(17,   // 回调类型 17
                this.adapter
                ),
                "android.permission.RECORD_AUDIO" // 请求录音权限
        );
    }
}
