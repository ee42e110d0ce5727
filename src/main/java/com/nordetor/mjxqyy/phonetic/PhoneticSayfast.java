/*
 * Lists the type-3 entries of the first book in the shared ApiCodes.items and sends row taps to an
 * ItemClickRouter built with code 29. If no book is loaded, it shows a toast and navigates to the
 * exercise screen instead. The home button is wired in both cases, and the mediaPlayer field, if
 * set, is released when the view is destroyed.
 */
package com.nordetor.mjxqyy.phonetic;

import adapter.ItemClickRouter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import appstate.ApiCodes;

import com.nordetor.mjxqyy.R;
import com.nordetor.app.home.WordDialog;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import app.ads2.BookData;
import app.ads2.UserProfile;

import java.util.ArrayList;

import app.phonetic.listeners.SayfastHomeClickListener;

public class PhoneticSayfast extends BaseFragment {

    public ImageView imageView;
    public MediaPlayer mediaPlayer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "PhoneticSayfast";
        return inflater.inflate(R.layout.fragment_phoneticsayfast, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only while it is playing, then released and nulled, so a second
        // onDestroyView finds null and does nothing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles("国际音标", "看谁说的快");

        Button bt = rootView.findViewById(R.id.continue_bt);
        ListView listView = rootView.findViewById(R.id.listview);

        // ApiCodes.items is static state filled elsewhere; a null or empty list takes the else
        // branch below.
        ArrayList books = ApiCodes.items;

        if (books != null && books.size() > 0) {

            // only the entries of type 3 from the first book are listed
            ArrayList convertedList = new ArrayList<>();
            // A first book whose items are null or empty leaves convertedList empty, so an empty
            // list is shown rather than the error toast.
            if (((BookData) books.get(0)).items != null && ((BookData) books.get(0)).items.size() > 0) {
                for (int i = 0; i < ((BookData) books.get(0)).items.size(); i++) {
                    if (((UserProfile) ((BookData) books.get(0)).items.get(i)).kind == 3) {
                        convertedList.add((UserProfile) ((BookData) books.get(0)).items.get(i));
                    }
                }
            }

            // The adapter gets its items and inflater through fields, and it is attached to the
            // list only after both are set.
            WordDialog adapter = new WordDialog(3);
            adapter.items = convertedList;
            adapter.inflater = LayoutInflater.from(activity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickRouter(29, PhoneticSayfast.this));

        } else {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            // Execution continues after navigate, so the button below is still set up on this
            // view.
            activity.navController.navigate(R.id.id_phoneticexercise);
        }

        bt.setText("回到主页");

        bt.setOnClickListener(new SayfastHomeClickListener(PhoneticSayfast.this));
    }
}
