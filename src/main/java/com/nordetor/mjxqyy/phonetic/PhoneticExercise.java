/*
 * Runs a question-by-question exercise screen built from the first section of the shared
 * ApiCodes.items list. onViewCreated keeps only that section's kind 4 items as questions and shows
 * the first one. showItem then sets the question text and builds one FlagRecord per answer line,
 * with the correct line pre-marked. It binds those records to a new UnitListAdapter. On the last
 * question it looks for a kind 3 item in the same section, and if there is none it relabels the
 * continue button to return home.
 */
package com.nordetor.mjxqyy.phonetic;

import adapter.ItemClickRouter;
import adapter.UnitListAdapter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import app.ads2.BookData;
import app.ads2.FlagRecord;
import app.ads2.UserProfile;

import java.util.ArrayList;

import listeners.AppInfo;
import listeners.WxUserInfo;

import appstate.ApiCodes;

// 练一练
public class PhoneticExercise extends BaseFragment {
    /**
     * Holds the shared ApiCodes.items list; only element 0 is ever read, and it is cast to
     * BookData.
     */
    public ArrayList sections;
    /**
     * Only the kind 4 items of the first section, in their original order; the indices passed to
     * showItem point into this list.
     */
    public ArrayList questions;
    public int currentIndex = 0;
    public UserProfile currentItem;
    public Button continueButton;
    /**
     * Set only when the last question is shown: true if the first section contains any kind 3
     * item.
     */
    public boolean showHomeButton;
    public ListView listView;
    public UnitListAdapter adapter;
    public TextView questionView;
    public ImageView playView;
    public MediaPlayer mediaPlayer;

    /**
     * Requires 0 <= index < questions.size(). It updates currentIndex and currentItem first, so
     * code handling later clicks sees the question now on screen.
     */
    public final void showItem(int index) {
        currentIndex = index;
        currentItem = (UserProfile) questions.get(index);
        ArrayList<FlagRecord> datas = new ArrayList();
        questionView.setText(currentItem.title);

        // An answer string without CRLF yields a single option holding the whole text.
        String[] lines = currentItem.lines.split("\r\n");
        String[] translations;
        // Translations are split on CRLF when they contain it, otherwise on the literal "&nbsp;"
        // text.
        if (currentItem.translations.contains("\r\n"))
            translations = currentItem.translations.split("\r\n");
        else
            translations = currentItem.translations.split("&nbsp;");

        // Translations are matched to lines by position. With lines "a\r\nb\r\nc" and translations
        // "x&nbsp;y", line c gets no translation, and any extra translations are ignored.
        for (int i = 0; i < lines.length; i++) {
            FlagRecord data = new FlagRecord();
            data.selected = false;
            data.played = false;
            data.text = lines[i];
            if (i < translations.length)
                data.translation = translations[i];

            // correctIndex is parsed on every pass. A value of "1" marks the second line, and an
            // out-of-range value marks none. A non-numeric value throws NumberFormatException.
            if (i == Integer.parseInt(currentItem.correctIndex))
                data.selected = true;
            data.played = false;
            datas.add(data);
        }
        // A null or empty file name hides the play icon, so no audio can be requested for this
        // question.
        if (!TextUtils.isEmpty(currentItem.fileName))
            playView.setVisibility(View.VISIBLE);
        else
            playView.setVisibility(View.GONE);
        // The home-button check runs only for the final question; earlier questions leave the
        // button label unchanged.
        if (currentIndex == questions.size() - 1) {
            showHomeButton = false;
            if (((BookData) sections.get(0)).items != null && ((BookData) sections.get(0)).items.size() > 0)
                for (int i = 0; i < ((BookData) sections.get(0)).items.size(); i++) {
                    if (((UserProfile) ((BookData) sections.get(0)).items.get(i)).kind == 3) {
                        showHomeButton = true;
                        break;
                    }
                }
            // When a kind 3 item exists, the label stays as it was, so the button presumably leads
            // on to that part.
            if (!showHomeButton)
                continueButton.setText("回到主页");
        }
        // Each call builds a fresh adapter and click listener, so the list only ever holds the
        // current question's options.
        adapter = new UnitListAdapter(this, activity, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickRouter(27, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        pageKey = "PhoneticExercise";
        return inflater.inflate(R.layout.fragment_phoneticexercise, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The view lookups below run after super.onViewCreated and use the inherited rootView.
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles("国际音标", "练一练");
        continueButton = rootView.findViewById(R.id.continue_bt);
        listView = rootView.findViewById(R.id.lvSelectItems);
        questionView = rootView.findViewById(R.id.tvQuestion);
        playView = rootView.findViewById(R.id.play_iv);
        continueButton.setOnClickListener(new AppInfo(this));
        playView.setOnClickListener(new WxUserInfo(this));

        // A null or empty shared list means the data never loaded; the page then shows a toast and
        // navigates to the follow-reading page.
        sections = ApiCodes.items;
        if (sections != null && sections.size() > 0) {
            questions = new ArrayList();
            if (((BookData) sections.get(0)).items != null && ((BookData) sections.get(0)).items.size() > 0)
                for (int i = 0; i < ((BookData) sections.get(0)).items.size(); i++) {
                    if (((UserProfile) ((BookData) sections.get(0)).items.get(i)).kind == 4)
                        questions.add(((UserProfile) ((BookData) sections.get(0)).items.get(i)));
                }
            // With no kind 4 items, showItem is never called, the list stays empty and currentItem
            // stays null.
            if (questions.size() > 0)
                showItem(0);
        } else {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            activity.navController.navigate(R.id.id_phoneticfollow);
        }
    }
}
