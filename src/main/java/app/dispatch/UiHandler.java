/*
 * Routes main-thread messages to one of three owners, chosen by kind, which decides how owner is
 * cast and which msg.what is handled. The pay and auth results arrive as maps in msg.obj. The
 * player case reads the video view afresh each time it runs. Any other msg.what is ignored, and so
 * is any kind other than 1, 3 or 4.
 */
package app.dispatch;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordetor.app.home.goBuy;
import com.nordetor.mjxqyy.aliapi.Alifind;
import com.nordetor.mjxqyy.aliapi.Alipayresult;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.player.video.FilmPlayOnActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Main-thread handler of one owner, chosen by kind:
 * 1 goBuy: message 1 carries the Alipay pay result map; opens Alipayresult with extra RESULT.
 * 3 FilmPlayOnActivity: message 1 (every second) shows the play time and the seek bar percent.
 * 4 Alifind: message 2 carries the Alipay auth result map; a granted auth sends funcid 93.
 */
public final class UiHandler extends Handler {
    public final Object owner;
    public final int kind;

    /**
     * The goBuy form fixes kind 1 on the main looper, so a pay result posted from a worker thread
     * still starts its activity on the UI thread.
     */
    public UiHandler(goBuy fragment) {
        super(Looper.getMainLooper());
        this.owner = fragment;
        this.kind = 1;
    }

    /**
     * kind must match the owner's type, since handleMessage casts owner by kind; a mismatch throws
     * ClassCastException on the first handled message.
     */
    public UiHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (this.kind) {
            case 1:
                if (msg.what == 1) {
                    goBuy fragment = (goBuy) this.owner;
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // A fragment no longer attached has no activity to build the Intent from, so
                    // the result is dropped.
                    if (fragment.getActivity() == null) return;
                    Intent intent = new Intent(fragment.getActivity(), Alipayresult.class);
                    // Only resultStatus is forwarded; a null map sends an empty string.
                    intent.putExtra("RESULT", result == null ? "" : result.get("resultStatus"));
                    fragment.startActivity(intent);
                }
                break;
            case 3:
                if (msg.what == 1) {
                    FilmPlayOnActivity activity = (FilmPlayOnActivity) this.owner;
                    int position = activity.videoView.getCurrentPosition();
                    int duration = activity.videoView.getDuration();
                    activity.playTimeText.setText(FilmPlayOnActivity.formatTime(position));
                    if (duration > 0) {
                        // Progress is a 0 to 100 percent, e.g. position 45000 ms of 180000 gives
                        // 4500000 / 180000 = 25. The duration > 0 check keeps a not-yet-known
                        // duration from dividing by zero.
                        activity.seekBar.setProgress((position * 100) / duration);
                    }
                }
                break;
            case 4:
                if (msg.what == 2) {
                    Alifind activity = (Alifind) this.owner;
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String status = result == null ? null : result.get("resultStatus");
                    // A missing map or result gives an empty field map, so result_code reads null
                    // and the failure toast shows.
                    Map<String, String> fields = parseResult(result == null ? null : result.get("result"));
                    // Granted: resultStatus 9000 and result_code 200; the auth code goes to the server.
                    if (TextUtils.equals(status, "9000") && TextUtils.equals(fields.get("result_code"), "200")) {
                        HttpPostTask task = new HttpPostTask(activity);
                        HashMap<String, String> param = new HashMap<>();
                        param.put("funcid", String.valueOf(93));
                        param.put("authcode", fields.get("auth_code"));
                        param.put("alipayuserid", fields.get("user_id"));
                        // The auth code and Alipay user id go out together with the common request
                        // fields, on the shared cached executor, off the main thread.
                        task.addCommonParams(param);
                        task.requestMode = 1;
                        task.url = "https://app.example/v3/ALIpay/findaliauth";
                        task.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
                    } else {
                        // Every other outcome, including a null map or a wrong result_code, lands
                        // here.
                        Toast.makeText(activity, "支付宝授权失败。", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /** Splits the auth result text "k1=v1&k2=v2" into its fields. */
    public static Map<String, String> parseResult(String text) {
        // Each "&" part is split at its first "=", and quotes are removed from the value. For
        // example, result_code="200"&auth_code="ab" gives result_code 200 and auth_code ab. A part
        // with no "=" or with "=" first is skipped, a repeated key keeps its last value, and a
        // value may itself hold "=".
        Map<String, String> fields = new HashMap<>();
        if (TextUtils.isEmpty(text)) return fields;
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq), part.substring(eq + 1).replace("\"", ""));
            }
        }
        return fields;
    }
}
