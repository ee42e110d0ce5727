/*
 * Lists the paid records of a JSON array of rows as radio buttons in a dialog and keeps the
 * checked row in userInfo for the OK button's SaveUserInfoListener. show must be called to display
 * anything; with no records it only shows a toast.
 */
package app.wechat;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.json.JSONArray;

/**
 * Shows the paid records found for a WeChat (reply 96) or Alipay (reply 93) account, one row
 * [userId, bookId, bookName, payDate, openId] each, and lets the user pick the one to sign in
 * with; SaveUserInfoListener then stores it.
 */
public final class AuthResultTask {

    /** The picked record: the account, its book (saved as the current book) and its openid. */
    public static final class UserInfo {
        /**
         * userId is row index 0 and userLevel row index 1; a missing or non-numeric entry reads 0.
         */
        public int userId;
        public int userLevel;
        public String openId;
    }

    public final MainActivity activity;
    public final JSONArray records;
    public final boolean relogin;
    /**
     * Stays null until a row is checked, and after that always holds the last checked row.
     */
    public UserInfo userInfo;
    public Dialog dialog;

    public AuthResultTask(MainActivity activity, JSONArray records) {
        this.activity = activity;
        this.records = records;
        // Records found means the account can be signed in again.
        this.relogin = records != null && records.length() > 0;
    }

    public final void show() {
        if (!relogin) {
            Toast.makeText(activity, "未找到您的付费信息。", Toast.LENGTH_LONG).show();
            return;
        }
        dialog = new Dialog(activity, R.style.DialogTools);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        int pad = activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText("请选择您的付费记录");
        content.addView(title);
        RadioGroup group = new RadioGroup(activity);
        for (int i = 0; i < records.length(); i++) {
            JSONArray row = records.optJSONArray(i);
            // A row that is not an array gets no button.
            if (row == null)
                continue;
            RadioButton button = new RadioButton(activity);
            // The label is the book name (index 2) and pay date (index 3), blank where missing.
            button.setText(row.optString(2, "") + "  " + row.optString(3, ""));
            // The row rides on the button's tag, so the listener needs no index lookup.
            button.setTag(row);
            button.setOnCheckedChangeListener((view, checked) -> {
                // RadioGroup keeps only one button checked, and the listener also fires for the
                // button being unchecked; that false call is ignored.
                if (checked) {
                    JSONArray picked = (JSONArray) view.getTag();
                    userInfo = new UserInfo();
                    userInfo.userId = picked.optInt(0, 0);
                    userInfo.userLevel = picked.optInt(1, 0);
                    userInfo.openId = picked.optString(4, "");
                }
            });
            group.addView(button);
        }
        // The scroll view keeps a long list scrollable while the OK button stays below it.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(group);
        content.addView(scroll);
        Button ok = new Button(activity);
        ok.setText("确定");
        ok.setOnClickListener(new SaveUserInfoListener(this));
        content.addView(ok);
        // The window is sized to 90% of the screen width with wrapped height, e.g. 1080 gives 972
        // px.
        Window window = dialog.getWindow();
        dialog.setContentView(content);
        if (window != null)
            window.setLayout((int) (MainApp.screenWidth * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
