/*
 * Lists the words of the current picture book in a ListView. On view creation it wires the back,
 * study and play buttons, then either reuses a word list kept from an earlier response or sends
 * request 135 with type "wd". onRequestResult turns each JSON row into a BookRecord and, when at
 * least one word arrives, installs a WordDialog adapter with an ItemClickRouter (code 22). Empty
 * or missing data only produce a toast.
 */
package com.nordetor.mjxqyy.dorralin;

import adapter.ItemClickRouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.app.home.WordDialog;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import app.dorralin.ui.WordListOpenListener;
import app.dorralin.ui.BookMainNavListener;
import app.dorralin.ui.PlayClickListener;
import app.ads2.BookRecord;
import appstate.ApiCodes;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fragment showing the list of words of the current picture book.
 */
public class hbWordList extends BaseFragment {
    public ListView wordListView;  // List view to display words
    /**
     * Holds BookRecord objects; it is null until the first non-null response, and onViewCreated
     * checks it to decide between reusing the data and fetching it.
     */
    public ArrayList words;        // Word data filled from server response

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "HBWordlist";
        return inflater.inflate(R.layout.fragment_hbword_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(ApiCodes.category, "绘本单词");

        wordListView = rootView.findViewById(R.id.lvWordlist);
        TextView textView = rootView.findViewById(R.id.tvTitle);
        Button btnList = rootView.findViewById(R.id.btPlay);
        Button btnAud = rootView.findViewById(R.id.btStudy);

        textView.setText("单词趣背");
        rootView.findViewById(R.id.ivBack).setOnClickListener(new BookMainNavListener(this));
        btnAud.setOnClickListener(new WordListOpenListener(this));
        btnList.setOnClickListener(new PlayClickListener(this));


        // Setup adapters if data is ready
        if (words != null && words.size() != 0) {
            WordDialog adapter = new WordDialog(getContext(), words);
            wordListView.setAdapter(adapter);
            wordListView.setOnItemClickListener(new ItemClickRouter(22,this));
        }
        else {
            // Request the book's words from the server
            HttpPostTask httpPostTask = new HttpPostTask(activity);
            // Uses the same request code 135 as the picture book pages; the "wd" type selects the
            // word data.
            httpPostTask.fetchHbWords(String.valueOf(135),String.valueOf(ApiCodes.bookId),"wd");
        }
    }

    /**
     * Called with the server response containing the raw vocabulary data.
     * Parses the words and initializes the list adapter.
     */
    @Override
    public final void onRequestResult(int reqcode, String pkgname, JSONArray pkginf,String extra) {
        // Other request codes are ignored; a null payload shows the "no words" toast below.
        if (reqcode == 135) {
            if (pkginf != null) {

                // A fresh list replaces any earlier one, so each response rebuilds the list
                // completely.
                words = new ArrayList();

                for (int i = 0; i < pkginf.length(); i++) {
                    JSONArray jsonEntry = pkginf.optJSONArray(i);
                    int bookId   = jsonEntry.optInt(0, 0);
                    int chapterId= jsonEntry.optInt(1, 0);
                    int unitId   = jsonEntry.optInt(2, 0);

                    // Record fields come from column 2 (id), 4 (word), 5 (meaning), 6 (phonetic),
                    // 7 (audio), 8 (image name), 11 (sentence) and 12 (image URL); missing columns
                    // give "" or 0.
                    String title    = jsonEntry.optString(4, "");
                    String meaning  = jsonEntry.optString(5, "");
                    String sound    = jsonEntry.optString(6, "");
                    String audio    = jsonEntry.optString(7, "");
                    String image    = jsonEntry.optString(8, "");

                    String example  = jsonEntry.optString(11, "");
                    String imageUrl = jsonEntry.optString(12, "");

                    // Strip markup from the meaning
                    meaning  = meaning.replace("#","").replace("<br>","  ").replace("<i>","").replace("</i>","");

                    BookRecord wordItem  = new BookRecord();
                    wordItem.id          = unitId;
                    wordItem.word        = title;
                    wordItem.meaning     = meaning;
                    wordItem.phonetic    = sound;
                    wordItem.imageName   = image;
                    wordItem.audioUrl    = audio;

                    wordItem.imageUrl     = imageUrl;

                    wordItem.sentence   = example;

                    int num = words.size();
                    words.add(wordItem);
                }

                // The adapter and the click routing are set only when at least one word was
                // parsed, matching the reuse path in onViewCreated.
                if(words.size()>0) {
                    WordDialog adapter = new WordDialog(getContext(), words);
                    wordListView.setAdapter(adapter);
                    wordListView.setOnItemClickListener(new ItemClickRouter(22,this));
                }
                else{
                    // The JSON array was present but held no rows.
                    Toast.makeText(activity,"内容整理中...",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(activity,"未获取到单词！",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
