/*
 * Caches the views of one word-list row so a recycled row can be rebound without finding each view
 * again.
 */
package app.dorralin.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 单词项视图持有者类，用于缓存列表项中的视图引用
 */
public final class WordItemHolder {
    public LinearLayout rootLayout;      // 根布局
    public ImageView wrongIcon;          // 错误图标
    public TextView titleText;          // 标题文本
    public ImageView correctIcon;        // 正确图标
    public ImageView statusIcon;         // 状态图标
    public TextView wordText;           // 单词文本
    public ImageView playIcon;           // 播放图标
    public ImageView recordIcon;         // 录音图标
    public ImageView nextIcon;           // 下一个图标
    public LinearLayout itemLayout;      // 项目布局
    public ImageView backIcon;           // 返回图标

}
