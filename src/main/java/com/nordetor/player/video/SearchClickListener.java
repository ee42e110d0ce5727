/*
 * Starts a lesson search from the input field. A query that is blank after trimming is ignored.
 * Otherwise the unit's video list is emptied and a POST request is sent on HttpPostTask's shared
 * executor. The soft keyboard is then hidden, the clear button and divider are shown, and the app
 * is asked whether to show an ad.
 */
package com.nordetor.player.video;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.core.RequestParams;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchClickListener implements View.OnClickListener {
    public final findVideo video;

    public SearchClickListener(findVideo video) {
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        video.queryText = video.inputView.getText().toString().trim();
        if (video.queryText.length() > 0) {
            // Emptied before sending, so no results from the previous search remain while the
            // request is running.
            video.unitInfo.m_videolist = new ArrayList<>();
            HttpPostTask task = new HttpPostTask(video.activity);
            String reqUrl = "https://app.lessons.example/v3/Lesson/findsong";
            HashMap params = RequestParams.newParams("funcid",
                    String.valueOf(107), "querystring", video.queryText);
            // The book id comes from the app's ad manager, and the other fields are fixed request
            // values.
            RequestParams.putParams(MainApp.adManager.bookId,
                    params, "bookid", "videoonly", "0");
            params.put("mediatype", "-1");
            task.addCommonParams(params);
            task.requestMode = 1;
            task.url = reqUrl;
            // The request runs on a background executor, so the keyboard and view updates below
            // happen without waiting for it.
            task.executeOnExecutor(HttpPostTask.cachedExecutor);
            // The keyboard is hidden only on API 23 and above, and only while some view has focus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                InputMethodManager imm = (InputMethodManager) video.activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null && video.activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(video.activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            video.clearButton.setVisibility(View.VISIBLE);
            video.divider.setVisibility(View.VISIBLE);
            MainApp.instance.maybeShowAd(video.activity, 3);
        }
    }
}
