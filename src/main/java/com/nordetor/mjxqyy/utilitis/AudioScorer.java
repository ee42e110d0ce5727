/*
 * Sends a recording to a scoring service and reports the reply through one callback call. The
 * constructor builds an upload request with funcid 21, the song id and pcm format, and starts it
 * on HttpPostTask.cachedExecutor. It then keeps the task's nonce, and onResult accepts only a
 * reply that carries function id 21 and that same nonce. Failures give negative codes, a cancelled
 * request gives 101, and a success gives code 0 with the score string.
 */
package com.nordetor.mjxqyy.utilitis;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class AudioScorer implements ResultCallback {
    public final ExamplesCallback callback;
    public final String nonce;

    public AudioScorer(String text, String audioPath, String token, int songId, ExamplesCallback callback) {
        // Callers pass the recording's name second and its wav file third.
        this.callback = callback;

        HttpPostTask task = new HttpPostTask(this);
        HashMap params = ParamBuilder.of("funcid", String.valueOf(21), "unitid", String.valueOf(songId));
        params.put("format", "pcm");
        task.addCommonParams(params);
        task.requestMode = 3;
        task.url = "https://app.scoring.example/v3/Ufiles/audioscore";

        UploadParams uploadParams = new UploadParams(1);
        uploadParams.filePath = token;
        uploadParams.fileText = text;
        uploadParams.fileName = audioPath;
        task.uploadParams = uploadParams;

        task.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
        // This is read after the task has started. onResult compares the fourth element of the
        // reply against this value.
        this.nonce = task.nonce;
    }

    @Override
    public final void onResult(ApiResponse response) {
        String errorMsg;
        if (TextUtils.isEmpty(response.body)) {
            errorMsg = "-1：打分出现错误。";
            callback.onResult(-1, "", 0, errorMsg);
            return;
        }

        JSONArray json;
        try {
            json = new JSONArray(response.body);
        } catch (JSONException e) {
            errorMsg = "-2：打分出现错误。";
            callback.onResult(-2, "", 0, errorMsg);
            return;
        }

        // The reply is a JSON array of status, message, function id, nonce and a score array. For
        // example, [0,"ok",21,"n1",["85.5","good",3]] with nonce n1 ends in callback 0, "85.5", 3,
        // "good".
        int status = json.optInt(0, -1);
        String message = json.optString(1, "");
        if (status != 0) {
            errorMsg = "-3：打分出现错误。";
            callback.onResult(-3, "", 0, errorMsg);
            return;
        }

        // A reply for another function id or nonce falls through the check below without calling
        // the callback at all.
        int funcId = json.optInt(2, 0);
        String nonce = json.optString(3, "");

        if (response.message.equals(""))
            response.message = message;

        // only answers to this scoring request are handled
        if (funcId == 21 && nonce.equals(this.nonce)) {
            JSONArray scoreData = json.optJSONArray(4);
            if (scoreData == null) {
                errorMsg = "-4：打分出现错误。";
                callback.onResult(-4, "", 0, errorMsg);
            } else {
                String score = scoreData.optString(0, "-1.0");
                String feedback = scoreData.optString(1, "加油哦～");
                int segments = scoreData.optInt(2, 0);
                // A missing score string defaults to "-1.0", so an empty score array also ends
                // here with code -5.
                if (score.equals("-1.0")) {
                    errorMsg = "-5：打分失败，请重试。";
                    callback.onResult(-5, "", 0, errorMsg);
                } else {
                    callback.onResult(0, score, segments, feedback);
                }
            }
        }
    }

    @Override
    public final void onCancel() {
        String errorMsg = "101：网络连接中断。";
        callback.onResult(101, "", 0, errorMsg);
    }
}
