/*
 * Shows the word-game menu with two entry buttons, and makes sure the shared game settings on
 * MainApp.adManager are loaded before either button responds. When configLoaded is already true,
 * onViewCreated attaches both click listeners at once. Otherwise it posts a request tagged with
 * funcid 121 and leaves the buttons inert. onRequestResult then copies six integers from the first
 * row of the reply into adManager, sets configLoaded and attaches the same listeners, so later
 * visits skip the request.
 */
package com.nordetor.mjxqyy.games;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import listeners.HomeModeOneListener;
import listeners.HomeModeZeroListener;

import java.util.HashMap;

import org.json.JSONArray;

public class gameHome extends BaseFragment {
    public LinearLayout linkButton;
    public LinearLayout crosswordButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        pageKey = "GameHome";
        return inflater.inflate(R.layout.fragment_gamehome, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(MainApp.adManager.bookTitle, "单词游戏");

        linkButton = (LinearLayout) rootView.findViewById(R.id.llLinkLink);
        crosswordButton = (LinearLayout) rootView.findViewById(R.id.llCrossWord);
        ImageView linkImg = (ImageView) rootView.findViewById(R.id.ivLinkLink);
        ImageView crossImg = (ImageView) rootView.findViewById(R.id.ivCrossword);

        // if the data not loaded, load it
        if (!MainApp.adManager.configLoaded) {
            // Buttons are left without listeners here. onRequestResult attaches them when reqId 121
            // comes back, which matches the funcid sent below.
            HttpPostTask task = new HttpPostTask(activity);
            // An empty params array goes to the executor; everything the server needs travels in
            // args.
            String[] params = new String[0];
            HashMap args = new HashMap<>();
            args.put("funcid", String.valueOf(121));
            task.addCommonParams(args);
            task.requestMode = 1;
            task.url = "https://app.wordgame.example/v3/game/gamepara";
            task.executeOnExecutor(HttpPostTask.cachedExecutor, params);
        } else {
            // set the on click listener for the buttons
            linkButton.setOnClickListener(new HomeModeZeroListener(this));
            crosswordButton.setOnClickListener(new HomeModeOneListener(this));
        }

        // set the images
        linkImg.setImageResource(R.drawable.pic_link);
        crossImg.setImageResource(R.drawable.pic_cross);
    }

    /**
     * Only reqId 121 is handled, and only a non-empty reply changes anything; a null or empty
     * array leaves configLoaded false and the buttons without listeners, so the next onViewCreated
     * sends the request again.
     */
    @Override
    public final void onRequestResult(int reqId, String ret, JSONArray data, String tag) {
        // game parameters request
        if (reqId == 121) {
            // parse the data
            // data[ [v1,v2,v3,v4 ...] ,...]
            if (data != null && data.length() > 0) {
                // Each setting falls back to its default when its slot is missing or not an int;
                // for a first row [30, 90], param1 becomes 30, param2 becomes 90, and param3 to
                // param6 take 120, 95, 70 and 98.
                JSONArray items = data.optJSONArray(0);
                // the six game settings, with defaults
                MainApp.adManager.param1 = items.optInt(0, 60);
                MainApp.adManager.param2 = items.optInt(1, 95);
                MainApp.adManager.param3 = items.optInt(2, 120);
                MainApp.adManager.param4 = items.optInt(3, 95);
                MainApp.adManager.param5 = items.optInt(4, 70);
                MainApp.adManager.param6 = items.optInt(5, 98);
                // configLoaded is set only after all six values are stored and before the
                // listeners are attached.
                MainApp.adManager.configLoaded = true;

                // set the on click listener for the buttons
                linkButton.setOnClickListener(new HomeModeZeroListener(this));
                crosswordButton.setOnClickListener(new HomeModeOneListener(this));
            }
        }
    }
}
