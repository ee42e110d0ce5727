package app.dorralin.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Caches a row's layout and icon views for list reuse.
 */
public final class ListRowHolder {
    public LinearLayout rowLayout;    // 行布局
    public ImageView iconView;        // 图标视图

}
