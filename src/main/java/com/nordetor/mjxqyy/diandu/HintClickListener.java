/*
 * Click handler that scrolls the fragment's pager left, but only while the given image view is
 * visible, so taps on a hidden image do nothing.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.View;
import android.widget.ImageView;

public final class HintClickListener implements View.OnClickListener {
    public final trackFragment fragment;
    public final ImageView view;

    public HintClickListener(trackFragment fragment, ImageView imageView) {
        this.fragment = fragment; // 当前Fragment实例化引用
        this.view = imageView; // 可见时才响应点击的图片控件
    }

    // 图片控件可见时翻页
    @Override
    public void onClick(View v) {
        if (this.view.getVisibility() == View.VISIBLE) {
            fragment.pager.arrowScroll(View.FOCUS_LEFT);
        }
    }
}
