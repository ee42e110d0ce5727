/*
 * Posts the video id, the current unit id and a function code of 106 to a user-data endpoint when
 * a view is clicked. The request runs as an asynchronous HttpPostTask on the shared cached
 * executor.
 */
package com.nordetor.player.video;

import android.view.View;

import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.HashMap;

import app.core.RequestParams;

public final class AddVideoRecordClickListener implements View.OnClickListener {
    public final int videoId;
    public final videoMain main;

    public AddVideoRecordClickListener(videoMain main, int videoId) {
        this.main = main;
        this.videoId = videoId;
    }

    @Override
    public void onClick(View v) {
        // Ids of zero or below send nothing.
        if (videoId <= 0) {
            return;
        }
        HttpPostTask task = new HttpPostTask(main.activity);
        HashMap<String, String> params = RequestParams.newParams(
            "funcid", String.valueOf(106),
            "videoid", String.valueOf(videoId)
        );
        // The unit id is added after the helper builds the map and is read from main.currentUnit
        // at click time, so it reflects whichever unit is current then.
        params.put("unitid", String.valueOf(main.currentUnit._id));
        task.addCommonParams(params);
        task.requestMode = 1;
        task.url = "https://app.service.example/v3/userdata/addvideo";
        task.executeOnExecutor(HttpPostTask.cachedExecutor);
    }
}
