/*
 * Shows a focusable waiting popup centred over the activity window, then starts a POST task that
 * fetches exercise data keyed by the first item's word id.
 */
package app.phonetic.listeners;

import android.view.View;
import android.widget.PopupWindow;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticRead;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.HashMap;

import app.core.RequestParams;

/** 显示等待弹窗并请求单词练习数据 */
public final class ReadWordsClickListener implements View.OnClickListener {
    public final PhoneticRead read;
    public ReadWordsClickListener(PhoneticRead read) { this.read = read; }

    @Override public void onClick(View v) {
        read.popupWindow = new PopupWindow();
        // -2 is WRAP_CONTENT for both height and width, so the popup takes the size of its layout.
        read.popupWindow.setHeight(-2);
        read.popupWindow.setWidth(-2);
        read.popupWindow.setFocusable(true);
        View layout = View.inflate(read.getActivity(), R.layout.popwindow_waiting, null);
        read.popupWindow.setContentView(layout);
        // Gravity 17 is CENTER with zero offsets. requireActivity throws if the fragment is
        // detached, so the click must arrive while it is attached.
        read.popupWindow.showAtLocation(read.requireActivity().getWindow().getDecorView(), 17, 0, 0);

        HttpPostTask task = new HttpPostTask(read.activity);
        // items must not be empty, since wordId is read from get(0).
        HashMap<String, String> params = RequestParams.newParams(
            "funcid", String.valueOf(139),
            "wordid", String.valueOf(read.items.get(0).wordId));
        // put replaces any earlier value under the same key, so these three entries win over any
        // the base map already holds.
        params.put("type", "(4,8,17)");
        params.put("count", "0");
        params.put("random", "0");
        task.addCommonParams(params);
        task.requestMode = 1;
        task.url = "https://api.phonics.example/v3/exerdata/wordexercises";
        // Runs on HttpPostTask.cachedExecutor with no arguments. The waiting popup is not dismissed here.
        task.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
    }
}
