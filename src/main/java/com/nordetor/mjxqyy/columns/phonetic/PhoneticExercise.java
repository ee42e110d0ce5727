/*
 * Shows the qtype 4 exercises of the first entry in DataSave.phonetic_words one at a time, each as
 * a question with a list of tappable options, and plays the exercise's audio on request.
 * onViewCreated looks up the views, wires the continue and play buttons, filters the exercises and
 * calls showExercise(0). showExercise builds OptionObj rows from the exercise's item and note
 * lines and binds a new OptionAdapter. Tapping an option marks it selected and the exercise
 * submitted, calls activity.onAnswerRight or onAnswerWrong, and redraws the list so the results
 * appear. The continue button moves to the next exercise; after the last one it navigates to the
 * say-fast page if the first word also has qtype 3 exercises, and otherwise to the phonetic home
 * page.
 */
package com.nordetor.mjxqyy.columns.phonetic;

import shared.ui.app.columns.phonetic.ExerciseCompletionListener;
import shared.ui.app.columns.phonetic.ExerciseErrorListener;
import shared.ui.app.columns.phonetic.ExercisePreparedListener;
import shared.ui.app.base.BaseFragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.ExerData;
import com.nordetor.mjxqyy.userdata.OptionObj;
import com.nordetor.mjxqyy.userdata.WordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhoneticExercise extends BaseFragment {

    /**
     * Taken from DataSave.phonetic_words; only the exercise list of its first element is read,
     * both to fill exercises and to look for qtype 3 entries.
     */
    public ArrayList<WordData> words;
    public ArrayList<ExerData> exercises;

    public TextView questionView;
    public ListView optionList;
    public ImageView playButton;
    public Button continueButton;

    /**
     * Index into exercises of the exercise on screen; showExercise sets it and the continue button
     * advances it.
     */
    public int currentIndex = 0;
    public OptionAdapter adapter;

    /**
     * Read by OptionAdapter.getView for its submited flag and by the play button for its media
     * fields, so it must be set before either runs.
     */
    public ExerData currentExercise;

    /**
     * Created on the first play, reset and reused on later plays, and released and set to null in
     * onDestroyView.
     */
    public MediaPlayer player;
    /**
     * Set only while the last exercise is shown, and read by the continue button to choose where
     * to navigate.
     */
    public boolean sayFastAvailable;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "PhoneticExercise";
        return inflater.inflate(R.layout.fragment_phoneticexercise, container, false);
    }

    /**
     * Precondition: index lies within exercises and the exercise's answer field holds an integer,
     * or exercises.get or Integer.parseInt throws.
     */
    public void showExercise(int index) {
        currentIndex = index;
        currentExercise = exercises.get(currentIndex);
        ArrayList<OptionObj> list = new ArrayList<>();

        questionView.setText(currentExercise.question);
        // options and their notes come as parallel lines
        String[] itemlines = currentExercise.items.split("\r\n");
        String[] notelines;
        // Notes are split on CRLF when one is present, otherwise on "&nbsp;", so a one-line note
        // can still hold one entry per option.
        if (currentExercise.note.contains("\r\n"))
            notelines = currentExercise.note.split("\r\n");
        else
            notelines = currentExercise.note.split("&nbsp;");
        // Each item line becomes one option, and notes are matched to options by position; extra
        // note lines are ignored and missing ones leave ans unset, so items "a\r\nb\r\nc" with
        // note "x&nbsp;y" give three options, the third with no note.
        for (int i = 0; i < itemlines.length; i++) {
            OptionObj obj = new OptionObj();
            obj.qus = itemlines[i];
            if (i < notelines.length)
                obj.ans = notelines[i];
            // answer is the zero-based index of the correct option: "1" marks the second item
            // line. A non-numeric answer throws NumberFormatException here, before any option is
            // shown.
            if (i == Integer.parseInt(currentExercise.answer))
                obj.if_answer = true;
            obj.if_selected = false;
            list.add(obj);
        }

        // The play button appears only when the exercise names a media file.
        if (!TextUtils.isEmpty(currentExercise.media))
            playButton.setVisibility(View.VISIBLE);
        else
            playButton.setVisibility(View.GONE);

        if (currentIndex == exercises.size() - 1) {
            // qtype 3 exercises lead on to the say-fast page
            sayFastAvailable = false;
            if (words.get(0).exercise != null && words.get(0).exercise.size() > 0)
                for (int i = 0; i < words.get(0).exercise.size(); i++)
                    if (words.get(0).exercise.get(i).qtype == 3) {
                        sayFastAvailable = true;
                        break;
                    }
            // With no qtype 3 exercise the continue button is relabelled as a return to the home
            // page; otherwise its label is left unchanged.
            if (sayFastAvailable == false)
                continueButton.setText("回到主页");
        }

        // A new adapter and a new click listener are built for every exercise, so selection state
        // never carries over from the previous exercise.
        adapter = new OptionAdapter(activity, list);
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionObj obj = (OptionObj) parent.getItemAtPosition(position);

                obj.if_selected = true;
                // Setting submited switches getView from hiding every option row to showing the
                // results.
                currentExercise.submited = true;
                if (obj.if_answer) {
                    activity.onAnswerRight();
                }
                else
                    activity.onAnswerWrong();
                // Rebinds every visible row, so the icons and notes appear for all options, not
                // just the tapped one.
                adapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Binds the OptionObj list to item_select_option rows; how each row looks depends on the
     * enclosing fragment's currentExercise.submited.
     */
    public class OptionAdapter extends BaseAdapter {
        public ArrayList<OptionObj> options;
        public LayoutInflater inflater;

        public OptionAdapter(Context c, ArrayList<OptionObj> list) {
            options = list;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the looked-up views in the row's tag so that recycled rows skip findViewById.
         */
        public class OptionViewHolder {
            public LinearLayout optionLayout;
            public TextView optionText;
            public TextView answerText;
            public ImageView resultIcon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_option, parent, false);
                holder = new OptionViewHolder();
                holder.optionLayout = (LinearLayout) convertView.findViewById(R.id.iv_ll);
                holder.optionText = (TextView) convertView.findViewById(R.id.tvSelect);
                holder.answerText = (TextView) convertView.findViewById(R.id.tvSelect2);
                holder.resultIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }
            OptionObj obj = options.get(position);

            String optext = "";
            String ansext = "";
            // A null or empty qus or ans renders as empty text; other values are trimmed and then
            // parsed as HTML.
            if (!TextUtils.isEmpty(obj.qus))
                optext = obj.qus.trim();
            if (!TextUtils.isEmpty(obj.ans))
                ansext = obj.ans.trim();
            holder.optionText.setText(Html.fromHtml(optext));
            holder.answerText.setText(Html.fromHtml(ansext));

            // After submission, the selected option shows a correct or error icon, an unselected
            // correct option shows the correct icon, and every other option is hidden.
            if (currentExercise.submited == true) {
                holder.answerText.setVisibility(View.VISIBLE);
                if (obj.if_selected) {
                    if (obj.if_answer)
                        holder.resultIcon.setImageResource(R.drawable.word_correct);
                    else
                        holder.resultIcon.setImageResource(R.drawable.word_error);
                } else {
                    if (!obj.if_answer) {
                        holder.optionLayout.setVisibility(View.INVISIBLE);
                        // The early return skips the setVisibility(VISIBLE) below. INVISIBLE keeps
                        // the row's space, unlike the GONE used before submission.
                        return convertView;
                    }
                    holder.resultIcon.setImageResource(R.drawable.word_correct);
                }
                holder.optionLayout.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set on every path, so a recycled row never keeps the state of the
                // option it showed before.
                holder.answerText.setVisibility(View.GONE);
                holder.optionLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback if it is running, then releases the player and nulls it so that a later
        // play creates a fresh one.
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.showTitle("国际音标", "练一练");

        continueButton = root.findViewById(R.id.continue_bt);
        optionList = root.findViewById(R.id.lvSelectItems);
        questionView = root.findViewById(R.id.tvQuestion);
        playButton = root.findViewById(R.id.play_iv);


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the page changes keeps the old exercise's audio from playing over
                // the next one, and the icon goes back to the play image.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    playButton.setImageResource(R.drawable.ic_play_accent);
                }
                // With an empty exercises list, size() - 1 is -1, so when currentIndex is 0
                // neither branch matches and the button does nothing.
                if (currentIndex < exercises.size() - 1)
                    showExercise(++currentIndex);
                else if (currentIndex == exercises.size() - 1)
                    activity.navController.navigate(sayFastAvailable ? R.id.id_phoneticsayfast : R.id.id_phonetichome);

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prefer the downloaded file, else stream through the cache proxy
                String audiopath = MainApp.audioDir + MainApp.currentBook.m_BookID + "_" + currentExercise.media;
                File f = new File(audiopath);
                if (!f.exists() || f.length() <= 0)
                    audiopath = MainApp.getProxy().getProxyUrl(currentExercise.mediaurl + "&filename=" + currentExercise.media);
                final ImageView icon = playButton;
                // reset returns a used player to its idle state, so setDataSource can be called on
                // it again.
                if (player == null) {
                    player = new MediaPlayer();
                } else
                    player.reset();
                try {
                    player.setDataSource(audiopath);
                    // prepareAsync returns at once. Starting playback, completion and errors are
                    // left to the listener objects, which get this fragment and the play icon.
                    player.prepareAsync();
                    player.setOnPreparedListener(new ExercisePreparedListener(PhoneticExercise.this, icon));
                    player.setOnCompletionListener(new ExerciseCompletionListener(PhoneticExercise.this, icon));
                    player.setOnErrorListener(new ExerciseErrorListener(PhoneticExercise.this, icon));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        words = DataSave.phonetic_words;
        // With no word data the user sees a toast and is sent to the follow page.
        if (words == null || words.size() <= 0) {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            activity.navController.navigate(R.id.id_phoneticfollow);
        } else {
            exercises = new ArrayList<>();
            if (words.get(0).exercise != null && words.get(0).exercise.size() > 0)
                for (int i = 0; i < words.get(0).exercise.size(); i++)
                    if (words.get(0).exercise.get(i).qtype == 4)
                        exercises.add(words.get(0).exercise.get(i));
            // If there are no qtype 4 exercises, nothing is shown and currentExercise stays null.
            if (exercises.size() > 0)
                showExercise(0);
        }

    }

}
