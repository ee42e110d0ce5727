/*
 * Runs a word-drilling screen for one book: it fetches a list of words for the selected units and
 * levels, then shows one word at a time with its meaning, phonetic text, picture and two audio
 * clips. showWord fills the views, starts downloads for missing media and auto-plays a clip.
 * Before a clip plays, AudioClickListener can spell the word letter by letter by stitching letter
 * clips from Letter.data into a temp file, while SpellTimer highlights each character. The shared
 * MediaPlayer's completion listener runs the one-shot onPlayDone callback, which chains the letter
 * spelling into the word clip. The level buttons record a new level on the server and move on to
 * the next word.
 */
package com.nordetor.mjxqyy.columns.abdc;

import app.core.module.columns.abdc.MenuDialog;
import app.core.module.columns.abdc.PlayRunnable;
import app.core.module.columns.abdc.ReadDialog;
import app.core.module.columns.abdc.SpellDialog;
import app.core.module.common.AudioDownloadTask;
import app.core.module.common.BaseFragment;
import app.core.module.common.ImageDownloadTask;
import app.core.module.common.LetterOffsetTable;
import app.core.module.common.RequestSender;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.userdata.DTWordData;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.utilitis.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class AbdcMain extends BaseFragment {
    /**
     * Both flags are reread from shared preferences on every showWord, so changes made in the menu
     * dialog take effect from the next word shown.
     */
    public boolean letterSoundEnabled, wordAnimateEnabled;
    /**
     * Cleared while a spelled-out letter sequence is playing and set again when it finishes, so
     * audio taps in between are ignored.
     */
    public boolean canPlay;

    public interface PlayDoneCallback {
        void onDone();
    }

    public TextView titleText, wordText, meaningText, phoneticText;
    public ImageView audio0View, audio1View, wordImage;
    public ImageView level1Icon, level2Icon, level3Icon;
    public Button readButton, spellButton;
    public Button level1Button, level2Button, level3Button;

    /**
     * View id of the audio icon last tapped; the player listeners look this view up to switch its
     * icon level.
     */
    public int playingViewId;
    public MediaPlayer player;
    /**
     * One-shot hook run by the player's completion listener; each callback sets it back to null
     * before starting the word clip, so it fires only after the letter sequence.
     */
    public PlayDoneCallback onPlayDone;
    public String audioDir, imageDir;

    public ArrayList<DTWordData> words;
    public int wordIndex;
    public DTWordData currentWord;
    public String audio0Path, audio1Path;
    /**
     * Entire contents of Letter.data, or null when the file is missing, empty or unreadable; null
     * turns letter spelling off.
     */
    public byte[] letterData;
    public SpellTimer spellTimer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is set in onViewCreated through activity.showTitle, so the fragment's own
        // title is left empty.
        title = "";
        return inflater.inflate(R.layout.fragment_abdcmain, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.showTitle(MainApp.bookInfo.m_BookName, "");

        // Audio and images are kept per book under the data directory, for example book 7 gives
        // dataDir/book7/audio/ and dataDir/book7/img/.
        audioDir = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/audio/";
        File f = new File(audioDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                // Returning here skips everything after it, including creating the player, binding
                // views and requesting the word list.
                return;
            }
        }
        imageDir = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/img/";
        f = new File(imageDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                return;
            }
        }

        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //准备完成,改变图标状态
                View v = rootView.findViewById(playingViewId);
                if (v instanceof ImageView)
                    ((ImageView) v).setImageLevel(0);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            //播放完成,改变图标状态
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The completion callback can arrive after the view is torn down, so it stops
                // before touching views or running onPlayDone.
                if (destroyed)
                    return;
                if (mp != null && rootView != null) {
                    View v = rootView.findViewById(AbdcMain.this.playingViewId);
                    if (v instanceof ImageView)
                        ((ImageView) v).setImageLevel(1);
                }
                if (onPlayDone != null)
                    onPlayDone.onDone();
            }
        });

        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        wordText = (TextView) rootView.findViewById(R.id.tvWorden);
        meaningText = (TextView) rootView.findViewById(R.id.tvWordcn);
        phoneticText = (TextView) rootView.findViewById(R.id.tvPhonetic);
        audio0View = (ImageView) rootView.findViewById(R.id.ivAudio0);
        audio1View = (ImageView) rootView.findViewById(R.id.ivAudio1);
        wordImage = (ImageView) rootView.findViewById(R.id.ivWord);
        readButton = (Button) rootView.findViewById(R.id.btRead);
        spellButton = (Button) rootView.findViewById(R.id.btSpell);
        level1Button = (Button) rootView.findViewById(R.id.btLevel1);
        level2Button = (Button) rootView.findViewById(R.id.btLevel2);
        level3Button = (Button) rootView.findViewById(R.id.btLevel3);
        level1Icon = (ImageView) rootView.findViewById(R.id.ivLevel1);
        level2Icon = (ImageView) rootView.findViewById(R.id.ivLevel2);
        level3Icon = (ImageView) rootView.findViewById(R.id.ivLevel3);
        LinearLayout.LayoutParams wordImageParams = (LinearLayout.LayoutParams) wordImage.getLayoutParams();
        // The picture keeps a fixed ratio of the screen width less 40 px; a 1080 px wide screen
        // gives (1080 - 40) * 0.56 = 582 px high.
        wordImageParams.height = (int) ((MainApp.screenWidth - 40) * 0.56);
        wordImage.setLayoutParams(wordImageParams);

        // Letter.data is read whole into memory once per view; the offsets in LetterOffsetTable
        // index into this byte array.
        String letterFile = MainApp.dataDir + "/Letter.data";
        byte[] data = null;
        File f2 = new File(letterFile);
        if (f2.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f2);
                // A zero-length file leaves data null, the same as a missing file.
                if (fis.getChannel().size() != 0) {
                    data = new byte[fis.available()];
                    if (fis.read(data) <= 0) {
                        data = null;
                    }
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            }
        }
        this.letterData = data;

        // Asks for the words of the selected units and levels; onDataLoaded acts on request code
        // 115 and builds the list.
        RequestSender sender = new RequestSender(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", String.valueOf(115));
        params.put("units", DataSave.Abdc_select_unitid);
        params.put("levels", DataSave.Abdc_select_levels);
        sender.setParams(params);
        sender.requestMode = 1;
        sender.url = "";
        sender.executeOnExecutor(RequestSender.executor);

        ButtonClickListener buttonClickListener = new ButtonClickListener();
        readButton.setOnClickListener(buttonClickListener);
        spellButton.setOnClickListener(buttonClickListener);
        // The tags 1, 3 and 5 are the wordlevel values the buttons assign, the same values the
        // three level icons test.
        level1Button.setTag(1);
        level1Button.setOnClickListener(buttonClickListener);
        level2Button.setTag(3);
        level2Button.setOnClickListener(buttonClickListener);
        level3Button.setTag(5);
        level3Button.setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();
                // Leaves this screen for the unit list.
                activity.navController.navigate(R.id.id_abdcunit);
            }
        });

        rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener());

        wordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinWordImage(AbdcMain.this);
            }
        });
    }

    @Override
    public void onDataLoaded(int requestCode, String url, JSONArray array, String mainArg, byte[] data) {
        // Each element is a positional array of twelve fields; a missing field falls back to 0 or
        // an empty string.
        if (requestCode == 115) {
            if (array != null) {
                words = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray word = array.optJSONArray(i);
                    int _id = word.optInt(0, 0);
                    int unitid = word.optInt(1, 0);
                    String worden = word.optString(2, "");
                    String wordcn = word.optString(3, "");
                    String phonetic = word.optString(4, "");
                    String audio0 = word.optString(5, "");
                    String audio0url = word.optString(6, "");
                    String audio1 = word.optString(7, "");
                    String audio1url = word.optString(8, "");
                    String photo = word.optString(9, "");
                    String photourl = word.optString(10, "");
                    int wordlevel = word.optInt(11, 0);

                    DTWordData dtwd = new DTWordData();
                    dtwd._id = _id;
                    dtwd.unitid = unitid;
                    dtwd.worden = worden;
                    dtwd.wordcn = wordcn;
                    dtwd.phonetic = phonetic;
                    dtwd.audio0 = audio0;
                    dtwd.audio0url = audio0url;
                    dtwd.audio1 = audio1;
                    dtwd.audio1url = audio1url;
                    dtwd.photo = photo;
                    dtwd.photourl = photourl;
                    dtwd.wordlevel = wordlevel;

                    words.add(dtwd);
                }

                // An empty result leaves the screen untouched; otherwise the first word is shown
                // and its audio starts.
                if (words.size() > 0)
                    showWord(0);
            }
        }
    }

    /**
     * Redraws every view for the word at index and starts playback; callers must pass an index
     * inside words, since get throws otherwise.
     */
    public final void showWord(int index) {
        // Stops the previous word's highlighting so its ticks do not paint over the new word's
        // text.
        if (spellTimer != null)
            spellTimer.cancel();
        wordIndex = index;
        currentWord = words.get(index);
        canPlay = true;

        SharedPreferences prefer = activity.getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
        letterSoundEnabled = prefer.getBoolean("AbdcLetterSound", true);
        wordAnimateEnabled = prefer.getBoolean("AbdcWordAnimate", true);

        int total = words.size();
        // The counter is one-based: index 0 of 20 words reads 1/20.
        String title = String.format(Locale.CHINESE, "爱背单词（第%d/%d个）", index + 1, total);
        titleText.setText(title);
        wordText.setText(currentWord.worden);
        // The meaning text has its "|" separators removed and is rendered as HTML.
        meaningText.setText(Html.fromHtml(currentWord.wordcn.replace("|", "")));
        phoneticText.setText(currentWord.phonetic);

        AudioClickListener playAudio = new AudioClickListener();

        // A clip is used only when its name resolves to a file inside audioDir; an empty name or
        // one such as "../x.mp3" disables the icon instead.
        if (!TextUtils.isEmpty(currentWord.audio0) && isInsideDir(audioDir, audioDir + currentWord.audio0)) {
            audio0View.setImageLevel(1);
            audio0View.setOnClickListener(playAudio);
            audio0View.setEnabled(true);
            audio0Path = audioDir + currentWord.audio0;
            File f = new File(audio0Path);
            // The icon's tag holds what the player will open: the local path when the file is
            // already there, otherwise the download URL until the download completes.
            if (f.exists() && f.isFile() && f.length() > 0) {
                audio0View.setTag(audio0Path);
            } else {
                audio0View.setTag(currentWord.audio0url);
                (new AudioDownloadTask(new AudioDownloadTask.DownloadCallback() {
                    @Override
                    public void onDownloaded(String path) {
                        // The tag is switched to the local file only if audio0Path still names
                        // this file; after moving to another word, a late download leaves the new
                        // word's tag alone.
                        if (path.equals(audio0Path))
                            audio0View.setTag(audio0Path);
                    }

                    @Override
                    public void onProgress(Integer... values) {
                    }
                })).executeOnExecutor(RequestSender.executor, currentWord.audio0url, audio0Path);
            }
        } else {
            audio0View.setImageLevel(0);
            audio0View.setEnabled(false);
        }

        if (!TextUtils.isEmpty(currentWord.audio1) && isInsideDir(audioDir, audioDir + currentWord.audio1)) {
            audio1View.setImageLevel(1);
            audio1View.setOnClickListener(playAudio);
            audio1View.setEnabled(true);
            audio1Path = audioDir + currentWord.audio1;
            File f = new File(audio1Path);
            if (f.exists() && f.isFile() && f.length() > 0) {
                audio1View.setTag(audio1Path);
            } else {
                audio1View.setTag(currentWord.audio1url);
                (new AudioDownloadTask(new AudioDownloadTask.DownloadCallback() {
                    @Override
                    public void onDownloaded(String path) {
                        // Same check as for the first clip, against audio1Path.
                        if (path.equals(audio1Path))
                            audio1View.setTag(audio1Path);
                    }

                    @Override
                    public void onProgress(Integer... values) {
                    }
                })).executeOnExecutor(RequestSender.executor, currentWord.audio1url, audio1Path);
            }
        } else {
            audio1View.setImageLevel(0);
            audio1View.setEnabled(false);
        }
        String imagePath = imageDir + currentWord.photo;
        File f = new File(imagePath);
        // An empty photo name resolves to imageDir itself, which fails the inside check, so the
        // picture is cleared rather than loaded.
        if (!isInsideDir(imageDir, imagePath)) {
            wordImage.setImageBitmap(null);
        } else if (f.exists() && f.length() > 0) {
            wordImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        } else {
            ImageDownloadTask task = new ImageDownloadTask(new ImageDownloadTask.BitmapCallback() {
                @Override
                public void onLoaded(Bitmap image) {
                    wordImage.setImageBitmap(image);
                }
            }, true);
            task.executeOnExecutor(RequestSender.executor, currentWord.photourl, imagePath);
        }

        // At most one of the three level icons is visible; a level other than 1, 3 or 5 hides all
        // three.
        if (currentWord.wordlevel == 1)
            level1Icon.setVisibility(View.VISIBLE);
        else
            level1Icon.setVisibility(View.INVISIBLE);
        if (currentWord.wordlevel == 3)
            level2Icon.setVisibility(View.VISIBLE);
        else
            level2Icon.setVisibility(View.INVISIBLE);
        if (currentWord.wordlevel == 5)
            level3Icon.setVisibility(View.VISIBLE);
        else
            level3Icon.setVisibility(View.INVISIBLE);

        // Records the last word studied under a key built from activity.studyItemKey.
        SharedPreferences.Editor editor = activity.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        editor.putString("ItemStudied" + activity.studyItemKey,
                "您背诵了单词 " + currentWord.worden);
        editor.apply();

        // Auto-plays the first clip if it is enabled, else the second, else nothing.
        ImageView audio = audio0View.isEnabled() ? audio0View : audio1View.isEnabled() ? audio1View : null;
        if (audio != null)
            playAudio.onClick(audio);
    }

    /**
     * Compares canonical paths so "..", "." and links are resolved first; the trailing separator
     * keeps a sibling such as audio2 from matching audio, and an equal path (an empty file name)
     * is rejected. An I/O error counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void spinWordImage(AbdcMain dc) {
        if (dc.wordAnimateEnabled) {
            // A large camera distance keeps the 3D perspective of the Y-axis flip shallow.
            dc.wordImage.setCameraDistance(60000);
            // One full turn over two seconds; with animation off the tap does nothing.
            ObjectAnimator anim = ObjectAnimator.ofFloat(dc.wordImage, "rotationY", new float[]{0, 360});
            anim.setDuration(2000);
            anim.start();
        }
    }

    /**
     * Shared by both audio icons; plays the clip named in the tapped view's tag, optionally after
     * spelling the word letter by letter.
     */
    public class AudioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (player == null)
                return;

            if (!canPlay)
                return;

            // A clip still playing is stopped and its icon put back to level 1 before the new one
            // starts.
            if (player.isPlaying()) {
                player.stop();
                View view = rootView.findViewById(playingViewId);
                if (view instanceof ImageView)
                    ((ImageView) view).setImageLevel(1);
            }

            // Set before the tag checks, so the listeners update the tapped icon even when the
            // clip is then skipped.
            playingViewId = v.getId();

            final String path = (String) v.getTag();
            // A null or very short tag means there is nothing playable yet.
            if (path == null || path.length() < 3)
                return;
            if (v.getId() != R.id.ivAudio1 && v.getId() != R.id.ivAudio0)
                return;

            spinWordImage(AbdcMain.this);

            // Spelling needs the letter-sound setting on, Letter.data loaded and a word of at
            // least two characters; otherwise the clip plays straight away.
            if (letterSoundEnabled && letterData != null && wordText.getText().toString().length() > 1) {
                boolean isPlayEnglish;
                if (v.getId() == R.id.ivAudio1)
                    isPlayEnglish = false;
                else
                    isPlayEnglish = true;
                // Blocks further taps until the callback below runs and sets canPlay back.
                canPlay = false;
                String word = wordText.getText().toString();
                PlayDoneCallback callback = new PlayDoneCallback() {
                    @Override
                    public void onDone() {
                        onPlayDone = null;
                        canPlay = true;
                        if (player != null) {
                            try {
                                player.reset();
                                player.setDataSource(path);
                                player.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            player.start();
                        }
                    }
                };
                // Letters are spaced 700 ms apart for the first clip and 1100 ms for the second;
                // "cat" on the first clip gives a 3 * 700 + 100 = 2200 ms timer ticking every 700
                // ms, roughly one tick per character.
                int interval = isPlayEnglish ? 700 : 1100;
                spellTimer = new SpellTimer(word.length() * interval + 100, interval);
                // The player's completion listener runs this callback once the letter sequence
                // finishes, which then plays the word clip.
                AbdcMain.this.onPlayDone = callback;

                //去掉非字母的字符，将选择的字母转为大写
                word = word.replaceAll("[^a-zA-Z]", "").toUpperCase();

                byte[] buffer = new byte[320000];
                int bufferLength = 0;
                char[] letters = word.toCharArray();
                final int[] offsetTable = LetterOffsetTable.offsets;
                int index;

                spellTimer.start();
                for (int i = 0; i < letters.length; i++) {
                    char c = letters[i];
                    // each group of 26 letter clips: the voice set, then whether it is the last letter
                    int n = (isPlayEnglish ? 2 : 0) + (i < letters.length - 1 ? 0 : 1);
                    // Worked example for "CAT" on the first clip: C gives n = 2 and index 2*26 + 2
                    // = 54, A gives 52, and the last letter T gives n = 3 and index 3*26 + 19 =
                    // 97.
                    index = (n * 26 + (int) c) - (int) 'A';
                    int offset1 = offsetTable[index];
                    int offset2 = offsetTable[index + 1];
                    // Each clip is the byte range from offsets[index] up to offsets[index + 1],
                    // appended after the clips already copied.
                    System.arraycopy(letterData, offset1, buffer, bufferLength, offset2 - offset1);
                    bufferLength += offset2 - offset1;
                }
                try {
                    // The joined clips go to a single temp file that each spelling overwrites.
                    File tempFile = new File(MainApp.dataDir + "/TempLetter");
                    tempFile.deleteOnExit();
                    FileOutputStream fos;
                    fos = new FileOutputStream(tempFile);
                    fos.write(buffer, 0, bufferLength);
                    fos.close();

                    Handler handler = new Handler();
                    // PlayRunnable gets the temp file and the callback and is posted to the
                    // current thread's Handler.
                    handler.post(new PlayRunnable(AbdcMain.this, tempFile, callback));
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the temp file cannot be written, the word clip is played directly.
                    callback.onDone();
                }
            } else {
                // Direct playback: clears any pending letter callback and unblocks taps before
                // playing.
                onPlayDone = null;
                canPlay = true;
                if (player != null) {
                    try {
                        player.reset();
                        player.setDataSource(path);
                        player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    player.start();
                }
            }
        }
    }

    /**
     * Highlights one character per tick while the letters are heard; a new timer is made for each
     * spelling, so charIndex starts at 0.
     */
    public class SpellTimer extends CountDownTimer {
        public int charIndex = 0;

        public SpellTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // toString drops the previous spans, so each tick rebuilds the text with only the
            // current character green and 1.2 times larger.
            String s = wordText.getText().toString();
            SpannableString ss = new SpannableString(s);
            for (int i = 0; i < s.length(); i++) {
                if (i == charIndex) {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GREEN);
                    ss.setSpan(fcs, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    RelativeSizeSpan rss = new RelativeSizeSpan(1.2f);
                    ss.setSpan(rss, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            wordText.setText(ss);
            // After the last character, later ticks match no index and leave the text plain.
            charIndex++;
        }

        @Override
        public void onFinish() {
            if (destroyed)
                return;
            String s = wordText.getText().toString();
            // Resetting to the plain string removes the last highlight.
            wordText.setText(s);
        }
    }

    public class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            activity.hideKeyboard();

            // The dialog is given the current settings; the new values are read back from
            // preferences at the next showWord.
            MenuDialog menuJdg = new MenuDialog(activity, letterSoundEnabled, wordAnimateEnabled);
            if (menuJdg.dialog != null && menuJdg.dialog.getWindow() != null) {
                menuJdg.dialog.getWindow().setContentView(menuJdg.contentView);
                // The menu is 88% of the screen width; the read and spell dialogs below take the
                // full width.
                menuJdg.dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.88), LinearLayout.LayoutParams.WRAP_CONTENT);
                menuJdg.dialog.setCancelable(false);
                menuJdg.dialog.show();
            }
        }
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == readButton) {
                ReadDialog readdlg = new ReadDialog(activity, currentWord);
                if (readdlg.dialog != null && readdlg.dialog.getWindow() != null) {
                    readdlg.dialog.getWindow().setContentView(readdlg.contentView);
                    readdlg.dialog.getWindow().setLayout(MainApp.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    readdlg.dialog.setCancelable(false);
                    readdlg.dialog.show();
                }
            } else if (v == spellButton) {
                SpellDialog spelldlg = new SpellDialog(activity, currentWord);
                if (spelldlg.dialog != null && spelldlg.dialog.getWindow() != null) {
                    spelldlg.dialog.getWindow().setContentView(spelldlg.contentView);
                    spelldlg.dialog.getWindow().setLayout(MainApp.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    spelldlg.dialog.setCancelable(false);
                    spelldlg.dialog.show();
                }
            } else if (v == level1Button || v == level2Button || v == level3Button) {
                activity.hideKeyboard();
                // The tag set in onViewCreated gives the new level: 1, 3 or 5.
                int level = (int) v.getTag();

                // Moves the word between the per-level counts of its unit: the old level's count
                // goes down and the new one's up, so picking the current level leaves them
                // unchanged and a word with no level only adds.
                for (int i = 0; i < MainApp.bookInfo.m_Studyingunitlist.size(); i++) {
                    BookInfo.UnitInfo unitInfo = MainApp.bookInfo.m_Studyingunitlist.get(i);
                    if (currentWord.unitid != unitInfo._id)
                        continue;
                    if (currentWord.wordlevel == 1)
                        unitInfo.level1word--;
                    else if (currentWord.wordlevel == 3)
                        unitInfo.level2word--;
                    else if (currentWord.wordlevel == 5)
                        unitInfo.level3word--;
                    if (level == 1)
                        unitInfo.level1word++;
                    else if (level == 3)
                        unitInfo.level2word++;
                    else if (level == 5)
                        unitInfo.level3word++;
                    // Only the first unit whose id matches is adjusted.
                    break;
                }
                currentWord.wordlevel = level;

                RequestSender sender = new RequestSender(activity);
                HashMap<String, String> map = new HashMap<>();
                map.put("funcid", String.valueOf(116));
                map.put("unitid", String.valueOf(currentWord.unitid));
                map.put("wordid", String.valueOf(currentWord._id));
                // Sends the new level to the server without waiting for a reply.
                map.put("wordlevel", String.valueOf(currentWord.wordlevel));
                sender.setParams(map);
                sender.requestMode = 1;
                sender.url = "https://app.example/v3/abdc/setwordlevel";
                sender.executeOnExecutor(RequestSender.executor);

                // Level 5 takes the word out of this round; wordIndex is stepped back so the
                // wordIndex + 1 below lands on the word that moved into its slot.
                if (level == 5) {
                    words.remove(wordIndex);
                    wordIndex--;
                }

                // Worked cases: removing index 1 of 4 leaves 3 words and wordIndex 0, so index 1
                // is shown next; removing index 3 of 4 leaves wordIndex 2, which is not below 2,
                // so the list wraps to index 0; removing index 0 gives wordIndex -1 and shows
                // index 0.
                if (words.size() == 0) {
                    activity.navController.navigate(R.id.id_abdcunit);
                    PopupWindow mPopWindow = new PopupWindow();
                    // A square popup of 70% of the shorter screen side; a 1080 x 1920 screen gives
                    // 756 px.
                    int size = (int) (Math.min(MainApp.screenWidth, MainApp.screenHeight) * 0.7);
                    mPopWindow.setHeight(size);
                    mPopWindow.setWidth(size);
                    mPopWindow.setBackgroundDrawable(
                            new ColorDrawable(getResources().getColor(com.nordetor.mjxqyy.R.color.colorWhite)));
                    mPopWindow.setFocusable(true);
                    View contentView = View.inflate(activity,
                            com.nordetor.mjxqyy.R.layout.popwindow_gifimg,
                            null);
                    GifView gifView = contentView.findViewById(com.nordetor.mjxqyy.R.id.ivGifimg);
                    gifView.setMovieResource(com.nordetor.mjxqyy.R.drawable.animate_pass);
                    TextView textView = contentView.findViewById(com.nordetor.mjxqyy.R.id.tvText);
                    textView.setText("恭喜背完所有单词！");
                    mPopWindow.setContentView(contentView);
                    mPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } else if (wordIndex < words.size() - 1) {
                    showWord(wordIndex + 1);
                } else {
                    // Past the last word the list wraps back to the first.
                    showWord(0);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing and nulling the player makes later audio taps return at the null check and
        // frees the media resources.
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
        // Cancelling stops ticks from writing into wordText after the view is gone.
        if (spellTimer != null)
            spellTimer.cancel();
    }
}
