/*
 * Shows one word card from the shared ApiCodes.wordList at ApiCodes.wordIndex. onViewCreated makes
 * sure the image folder exists and clamps the index. It then reads two display preferences,
 * creates a MediaPlayer with prepared and completion listeners, and fills in the word, meaning and
 * phonetic. The picture is decoded from a local file or downloaded, and Letter.data is read into
 * letterData. Navigation, audio and dialogs go through listener objects that receive this
 * fragment, and an autoplay task is posted when the word has audio. onDestroyView stops and
 * releases the player and cancels the timer; flipImage spins the picture when animation is
 * enabled.
 */
package com.nordetor.mjxqyy.dorralin;

import app.core.RequestParams;

import adapter.MediaCompletionHandler;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;
import app.dorralin.ui.WordMainActionListener;
import app.dorralin.ui.WordMainToListListener;
import app.dorralin.ui.WordMainDialogListener;
import app.dorralin.ui.RecordButtonListener;
import app.dorralin.ui.WordMainNavListener;
import app.ads.TaggedPreparedListener;
import app.tasks.MultiTaskRunnable;
import app.ads2.BookRecord;
import appstate.ApiCodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment showing a single word of the picture book.
 *
 * The fragment shows:
 *  - The word image
 *  - The word itself, its meaning and phonetic
 *  - An optional pronunciation audio
 *  - Navigation buttons to previous/next word
 */

public class hbWordMain extends BaseFragment {
    /**
     * Cancelled in onDestroyView if set; it is never created in this file.
     */
    public PageCountDownTimer timer;
    /**
     * The same list object as ApiCodes.wordList, bound when the fragment is constructed.
     */
    public final ArrayList words = ApiCodes.wordList;  // Word list shared through ApiCodes
    /**
     * Created in each onViewCreated and set to null in onDestroyView once released.
     */
    public MediaPlayer player;
    public TextView wordEnView;
    public ImageView audioButton;
    public ImageView wordImage;
    public Button prevButton, nextButton;
    /**
     * Whole contents of Letter.data, or null when the file is missing, empty or fails to read.
     */
    public byte[] letterData;
    /**
     * Both come from the "YSMJFiles" preferences and default to true; animateWord gates flipImage.
     */
    public boolean letterSound,animateWord;
    /**
     * Set to true in onViewCreated; nothing in this file sets it back to false.
     */
    public boolean active;
    public BookRecord currentWord;
    public HomeImageCallback downloadCallback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "HBWordMain";
        return inflater.inflate(R.layout.fragment_hbwordmain, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(ApiCodes.category, "绘本单词");

        String imageDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"),MainApp.adManager.bookId,"/img/");
        File mkdir = new File(imageDir);
        if (!mkdir.exists()) {
            // If the folder cannot be created the method returns early, leaving the card empty and
            // its buttons without listeners.
            if (!mkdir.mkdirs())
                return;
        }

        int wrdIdx = ApiCodes.wordIndex;

        // An out-of-range index, e.g. 5 with 5 words or -1, is reset to 0 both locally and in
        // ApiCodes.
        if(wrdIdx >= words.size() || wrdIdx <0) {
            wrdIdx =0;
            ApiCodes.wordIndex =0;
        }
        active=true;

        SharedPreferences spf = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        letterSound = spf.getBoolean("HBLetterSound",true);
        animateWord = spf.getBoolean("HBWordAnimate",true);

        player = new MediaPlayer();
        // The listeners receive codes 14 and 19 along with this fragment.
        player.setOnPreparedListener(new TaggedPreparedListener( 14, this));
        player.setOnCompletionListener(new MediaCompletionHandler( 19, this));

        TextView textView = rootView.findViewById(R.id.tvTitle);
        wordEnView = rootView.findViewById(R.id.tvWorden);
        TextView wordCnView = rootView.findViewById(R.id.tvWordcn);
        TextView tvWordphonetic = rootView.findViewById(R.id.tvPhonetic);
        audioButton = rootView.findViewById(R.id.ivAudio0);
        wordImage = rootView.findViewById(R.id.ivWord);

        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);

        currentWord = (BookRecord) words.get(wrdIdx);

        rootView.findViewById(R.id.ivMenu).setOnClickListener(new WordMainDialogListener(this));

        RecordButtonListener  btnsClick = new RecordButtonListener(this);
        WordMainNavListener moveBtnClick = new WordMainNavListener(this);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new WordMainToListListener(this));

        String textFormat = "趣背单词（第%d/%d个）";
        int cntt = words.size();
        // With index 0 and 10 words this shows "趣背单词（第1/10个）".
        textView.setText(String.format(Locale.CHINESE, textFormat, wrdIdx + 1, cntt));

        // The previous button is hidden on the first word; the next button always stays visible.
        if (wrdIdx == 0)
            prevButton.setVisibility(View.INVISIBLE);
        else prevButton.setVisibility(View.VISIBLE);


        nextButton.setText("继续");

        prevButton.setOnClickListener(moveBtnClick);
        nextButton.setOnClickListener(moveBtnClick);

        wordEnView.setText(currentWord.word);

        // Each "|" in the meaning becomes a line break when rendered through Html.fromHtml, so
        // "a|b" shows as two lines.
        String tt= currentWord.meaning.replace("|","<br>");
        wordCnView.setText(Html.fromHtml( tt));
        tvWordphonetic.setText(currentWord.phonetic);

        // The audio button is clickable only when the word has an audio URL; the image level picks
        // the matching drawable state.
        if(!TextUtils.isEmpty(currentWord.audioUrl)){
            audioButton.setImageLevel(1);
            audioButton.setOnClickListener(btnsClick);
            audioButton.setEnabled(true);
        }
        else{
            audioButton.setImageLevel(0);
            audioButton.setEnabled(false);
        }



        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wordImage.getLayoutParams();
        // Height is 56% of (screenWidth − 40), e.g. 1000 gives (960 × 0.56) = 537.
        lp.height = (int) ((MainApp.screenWidth - 40) * 0.56);
        wordImage.setLayoutParams(lp);

        String imgUrl = imageDir+ currentWord.imageName;
        File locImg = new File(imgUrl);
        // The picture is handled only when the canonical path of imageDir plus imageName stays
        // inside the image folder; otherwise no image is shown or downloaded.
        if (isInsideDir(mkdir, locImg)) {
            if (locImg.exists()) {
                // A zero-length file counts as missing, and ImageLoadTask is given the remote URL
                // and the local target path.
                if (locImg.length() > 0) {
                    Bitmap bmp = BitmapFactory.decodeFile(imgUrl);
                    wordImage.setImageBitmap(bmp);
                } else {
                    ImageLoadTask imgt = new ImageLoadTask(new HomeImageCallback( 18,this));
                    imgt.executeOnExecutor(HttpPostTask.cachedExecutor, new String[]{currentWord.imageUrl, imgUrl});
                }
            } else {
                ImageLoadTask imgt = new ImageLoadTask(new HomeImageCallback( 18,this));
                imgt.executeOnExecutor(HttpPostTask.cachedExecutor, new String[]{currentWord.imageUrl, imgUrl});
            }
        }


        // Letter.data is read whole into a buffer sized by available(), and the buffer is kept
        // only if at least one byte was read.
        String letterFile = RequestParams.buildPath(new StringBuilder(), MainApp.filesDirPath, "/Letter.data");
        File voiceFile = new File(letterFile);
        letterData=null;
        if (voiceFile.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(voiceFile);
                FileChannel fc = fin.getChannel();
                if (fc.size() != 0) {
                    byte[] buf = new byte[fin.available()];
                    int rdnu = fin.read(buf);
                    fin.close();
                    if (rdnu > 0) {
                        letterData = buf;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }



        nextButton.setText("继续");
        prevButton.setText("上一个");

        wordImage.setOnClickListener( new WordMainActionListener(this));

        // Autoplay happens only when the audio button was enabled above; the runnable gets the
        // same click listener and code 13.
        if(audioButton.isEnabled())
            audioButton.post(new MultiTaskRunnable( this,btnsClick, 13));

    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is stopped before it is released and then nulled, so later code sees that no
        // player exists.
        if(player!=null){
            if(player.isPlaying())
                player.stop();
            player.release();
            player=null;
        }
        if(timer !=null)
            timer.cancel();
    }



    /**
     * Appending the separator keeps a sibling such as "/x/img2/a" from matching a base of
     * "/x/img/"; any IOException while resolving paths counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Animate the word image with a flip effect.
     */
    public static void flipImage(hbWordMain wordm){
        // Does nothing when animation is turned off; otherwise the image turns a full 360° around
        // the Y axis in 2000 ms, and the large camera distance softens the perspective during the
        // turn.
        if(!wordm.animateWord) return;
        wordm.wordImage.setCameraDistance(60000);
        ObjectAnimator animator = ObjectAnimator.ofFloat(wordm.wordImage, "rotationY", 0.0f, 360f);
        animator.setDuration( 2000);
        animator.start();
    }

}
