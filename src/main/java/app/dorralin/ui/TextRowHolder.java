package app.dorralin.ui;

import android.widget.TextView;

/**
 * Caches three text views of a list row for reuse.
 */
public final class TextRowHolder {
    public TextView firstText;        // 第一个文本视图
    public TextView secondText;       // 第二个文本视图
    public TextView thirdText;        // 第三个文本视图
}
