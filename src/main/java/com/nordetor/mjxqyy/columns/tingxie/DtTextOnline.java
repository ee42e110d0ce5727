/*
 * Runs a text-dictation screen for the current unit. It lists the unit's sentences, plays each
 * sentence's slice of an mp3 file a set number of times with a pause between plays, and lets the
 * user spell the sentence on an on-screen letter keyboard and then check it. Sentences come either
 * from the unit itself or from a server response handled in onDataReceived, which also queues
 * audio downloads and then calls refreshList to build the adapter. Playback is a chain: playItem
 * seeks and starts the player and starts a PlayCountDownTimer sized to the segment, and the
 * timer's onFinish repeats, advances or stops, posting the next playItem on a Handler after the
 * chosen interval. currentText, currentRepeat, currentAudio, playTimer and handler are the shared
 * state of that chain, and playItem, pausePlayback and onDestroyView cancel or reset them before
 * anything new is scheduled.
 */
package com.nordetor.mjxqyy.columns.tingxie;

import app.common.helper.util.PathBuilder;
import app.core.base.media.download.DownloadCallback;
import app.core.base.media.files.BitmapHelper;
import app.core.base.framework.BaseFragment;
import app.core.base.framework.AudioDownloadTask;
import app.core.base.framework.RequestSender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.userdata.DTTextData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class DtTextOnline extends BaseFragment {


    /**
     * Captured once when the fragment object is created, so later changes to the app-wide current
     * unit do not affect this screen; a null value makes onViewCreated return before any setup.
     */
    public final BookInfo.UnitInfo unit=MainApp.appData.m_CurrentUnit;
    public TextView intervalText;
    public SeekBar intervalSeekBar;
    public TextView repeatText;
    public SeekBar repeatSeekBar;
    public Switch randomSwitch;
    public Switch loopSwitch;
    public SeekBar speedSeekBar;
    public TextView speedText;
    public ListView textList;
    public Button actionButton;

    public LinearLayout letterLayout;
    public TextView wordText;
    /**
     * Template of one underscore per character of the current sentence; the clear button restores
     * wordText to it and letter taps fill its underscores from the left.
     */
    public String blanks;

    /**
     * The sentence being played or last played; its index equals its position in the adapter's
     * list, which findVisibleChild and the next-item logic rely on.
     */
    public DTTextData currentText;
    public int interval;
    public int repeat;
    /**
     * Counts completed plays of currentText; PlayCountDownTimer.onFinish increments it and
     * compares it with repeat, and each fresh start from the button or a row tap resets it to
     * zero.
     */
    public int currentRepeat;
    public boolean randomOrder;
    public boolean loop;
    public int speed;


    public MediaPlayer mediaPlayer;
    /**
     * Path of the file loaded into mediaPlayer; playItem compares against it so sentences sharing
     * one mp3 reuse the prepared player and only seek, and the error listener clears it to force a
     * reload.
     */
    public String currentAudio;

    public TextListAdapter textAdapter;

    public ProgressBar loadingBar;
    /**
     * downloadTotal counts downloads queued by the latest response and becomes the loading bar's
     * maximum; both counters are reset to zero when a response arrives.
     */
    public int downloadTotal;
    public int downloadDone;

    public String audioDir;
    /**
     * Names of files already in audioDir plus names queued for download, so a second entry
     * pointing at the same mp3 does not queue it twice.
     */
    public List<String> downloadedAudio;


    /**
     * Non-null only while a segment is being timed; onFinish treats a null value as cancelled and
     * does nothing.
     */
    public PlayCountDownTimer playTimer;
    /**
     * Replaced with a new Handler for each delayed next play; clearing its callbacks is how
     * playItem, pausePlayback and onDestroyView drop a pending next sentence.
     */
    public Handler handler;



    /**
     * When true the adapter also shows each item's showen text; toggled by the spy button.
     */
    public boolean showOriginal=false;







    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Returning before super.onViewCreated leaves every view without listeners when there is
        // no current unit.
        if(unit==null){
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        mainActivity.setTitles("听写助手","课文在线听写");
        // Writes a summary line under a key made of "ItemStudied" plus the user id, replacing any
        // earlier summary for that user.
        SharedPreferences.Editor sharedPreferences=PathBuilder.editPreferences(mainActivity,"YSMJFiles",Context.MODE_PRIVATE);
        sharedPreferences.putString(PathBuilder.startBuilder("ItemStudied").append(mainActivity.userId).toString(), PathBuilder.startBuilder("您听写了 ").append(unit.unitname).append("的课文。").toString());
        sharedPreferences.apply();

        // The audio folder is built from the data path, the book id and an mp3 part; files already
        // there are listed so onDataReceived can skip downloading them.
        audioDir=PathBuilder.buildPath(new StringBuilder().append(MainApp.dataPath).append("/book"),MainApp.appData.m_BookID,"/mp3/");
        downloadedAudio= BitmapHelper.listFileNames(audioDir);

        TextView titleText = rootView.findViewById(R.id.tvTitle);
        intervalText = rootView.findViewById(R.id.tvInterval);
        intervalSeekBar = rootView.findViewById(R.id.sbInterval);
        repeatText = rootView.findViewById(R.id.tvRepeat);
        repeatSeekBar = rootView.findViewById(R.id.sbRepeat);
        randomSwitch = rootView.findViewById(R.id.swOrder);
        loopSwitch = rootView.findViewById(R.id.swLoop);
        speedSeekBar = rootView.findViewById(R.id.sbSpeed);
        speedText = rootView.findViewById(R.id.tvSpeed);
        textList = rootView.findViewById(R.id.lvTextlist);
        actionButton = rootView.findViewById(R.id.btAction);
        Button spyBtn = rootView.findViewById(R.id.btSpy);

        wordText = rootView.findViewById(R.id.tvWorden);
        letterLayout = rootView.findViewById(R.id.llLetters);
        Button clearButton = rootView.findViewById(R.id.btClear);
        Button delButton=rootView.findViewById(R.id.btDel);
        Button okButton=rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        okButton.setText("确定");
        delButton.setText("删除");


        SharedPreferences preferences =   mainActivity.getApplicationContext().getSharedPreferences("YSMJFiles",Context.MODE_PRIVATE);
        // Defaults when nothing is saved: an 8 second interval, 3 plays per sentence, list order,
        // no looping and speed 10, which is normal rate.
        interval= preferences.getInt("DTTextOnlineInterval",8);
        repeat= preferences.getInt("DTTextOnlineRepeat",3);
        randomOrder= preferences.getBoolean("DTTextOnlineDisturb",false);
        loop= preferences.getBoolean("DTTextOnlineLoop",false);
        speed= preferences.getInt("DTTextOnlineSpeed",10);

        // Interval progress 0 to 10 maps to 2 to 12 seconds, so a stored 8 shows as progress 6;
        // listeners are attached further down, so these setProgress calls neither write
        // preferences nor play the tap sound.
        intervalSeekBar.setMax(10);
        intervalSeekBar.setProgress(interval-2);
        intervalText.setText(String.format(Locale.getDefault(),"读音间隔：%d秒",interval));

        // Repeat progress 0 to 4 maps to 1 to 5 plays; a stored 3 becomes progress 2.
        repeatSeekBar.setMax(4);
        repeatSeekBar.setProgress(repeat-1);
        repeatText.setText(String.format(Locale.getDefault(),"重复次数：%d次",repeat));

        randomSwitch.setChecked(randomOrder);
        loopSwitch.setChecked(loop);

        // Speed is kept in tenths of normal rate and the bar is offset by 3; for example speed 7
        // shows 0.7 with the 较慢 label because it is at least 6 and below 8, and exactly 10 is the
        // only value labelled 正常.
        speedSeekBar.setProgress(speed-3);
        String sStr = String.format(Locale.CHINESE,"语速：%.1f",speed/10.0);
        if(speed<6){
            sStr=(sStr+" 很慢");
        }else if(speed<8){
            sStr=(sStr+" 较慢");
        }else if(speed<10){
            sStr=(sStr+" 稍慢");
        }else if(speed==10){
            sStr=(sStr+" 正常");
        }else if(speed<13){
            sStr=(sStr+" 稍快");
        }else if(speed<16){
            sStr=(sStr+" 较快");
        }else{
            sStr=(sStr+" 很快");
        }
        speedText.setText(sStr);



        // With sentences already on the unit the list is built at once; otherwise a focusable
        // loading popup is shown and a request is sent with code 114, the code onDataReceived
        // handles.
        if(unit.m_dttextlist!=null && unit.m_dttextlist.size()>0){
            refreshList();
        }else{
            popupWindow=new PopupWindow();
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            loadingBar=contentView.findViewById(R.id.pbLoading);
            loadingBar.setProgress(0);
            popupWindow.setContentView(contentView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            RequestSender rs=new RequestSender(mainActivity);
            rs.send(String.valueOf(114));
        }

        // Playback starts from a zero play count and the action button begins with its play
        // caption.
        currentRepeat=0;
        titleText.setText(String.format(Locale.getDefault(),"听写 %s",unit.unitname));
        actionButton.setText("播放");



        // Sets the speed bar and its label again with the same thresholds as above.
        speedSeekBar.setProgress(speed-3);
        String txtStr = String.format(Locale.CHINESE,"语速：%.1f",speed/10.0);
        if(speed<6){
            txtStr=(PathBuilder.concatBuilder(txtStr," 很慢").toString());
        }else if(speed<8){
            txtStr=(PathBuilder.concatBuilder(txtStr," 较慢").toString());
        }else if(speed<10){
            txtStr=(PathBuilder.concatBuilder(txtStr," 稍慢").toString());
        }else if(speed==10){
            txtStr=(PathBuilder.concatBuilder(txtStr," 正常").toString());
        }else if(speed<13){
            txtStr=(PathBuilder.concatBuilder(txtStr," 稍快").toString());
        }else if(speed<16){
            txtStr=(PathBuilder.concatBuilder(txtStr," 较快").toString());
        }else{
            txtStr=(PathBuilder.concatBuilder(txtStr," 很快").toString());
        }
        speedText.setText(txtStr);


        // One MediaPlayer serves the whole screen and is reused across sentences; onDestroyView
        // releases it.
        mediaPlayer=new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion only clears the playing flag and redraws; moving to the next sentence
                // is driven by the timer, not by this callback.
                if(destroyed)
                    return;
                if(currentText!=null){
                    currentText.isplaying=false;
                    textAdapter.notifyDataSetChanged();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Clearing currentAudio makes the next playItem reset and prepare the file again;
                // returning false lets MediaPlayer go on to call the completion listener.
                currentAudio=null;
                if(currentText!=null){
                    currentText.isplaying=false;
                    currentText=null;
                    textAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caption doubles as the play state: the play caption resumes at currentText's
                // row, or row 0 when nothing has played, with a fresh repeat count, and any other
                // caption pauses.
                if(actionButton.getText().toString().equals("播放")){
                    currentRepeat=0;
                    playItem(DtTextOnline.this, currentText!=null ? currentText.index : 0,true);
                }else{
                    pausePlayback(DtTextOnline.this);
                }
            }
        });




        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 to 10 becomes 2 to 12 seconds; the inequality check skips the tap
                // sound and the write when nothing changed, and the new interval applies to the
                // next delay onFinish schedules.
                int in= i+2;
                if(interval!=in){
                    mainActivity.playTap();
                    String str = String.format(Locale.CHINESE,"读音间隔：%d秒",in);
                    intervalText.setText(str);
                    interval=in;
                    SharedPreferences.Editor preferences=PathBuilder.editPreferences(mainActivity,"YSMJFiles",Context.MODE_PRIVATE);
                    preferences.putInt("DTTextOnlineInterval",interval);
                    preferences.apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        repeatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 to 4 becomes 1 to 5 plays; onFinish reads repeat on every finish, so
                // a change also affects the remaining plays of the current sentence.
                int re= i+1;
                if(re!=repeat){
                    mainActivity.playTap();
                    String rStr = String.format(Locale.CHINESE,"重复次数：%d次",re);
                    repeatText.setText(rStr);
                    repeat=re;
                    SharedPreferences.Editor preferences=PathBuilder.editPreferences(mainActivity,"YSMJFiles",Context.MODE_PRIVATE);
                    preferences.putInt("DTTextOnlineRepeat",repeat);
                    preferences.apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // loop is read only when the last row finishes its repeats, so toggling it during
                // playback decides whether the list wraps at its end.
                if(loop!=b){
                    mainActivity.playTap();
                    loop=b;
                    SharedPreferences.Editor preferences=PathBuilder.editPreferences(mainActivity,"YSMJFiles",Context.MODE_PRIVATE);
                    preferences.putBoolean("DTTextOnlineLoop",loop);
                    preferences.apply();
                }
            }
        });

        randomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A new order means new indexes, so playback is paused first and refreshList then
                // drops currentText; the next press of play starts from row 0.
                if(randomOrder!=b){
                    mainActivity.playTap();
                    pausePlayback(DtTextOnline.this);
                    randomOrder=b;
                    SharedPreferences.Editor preferences=PathBuilder.editPreferences(mainActivity,"YSMJFiles",Context.MODE_PRIVATE);
                    preferences.putBoolean("DTTextOnlineDisturb",randomOrder);
                    preferences.apply();
                    refreshList();
                }
            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This listener writes the preference on every callback, without a change check;
                // the new rate reaches the player and the timer length at the next playItem.
                speed=i+3;
                String strr = String.format(Locale.CHINESE,"语速：%.1f",speed/10.0);
                if(speed<6){
                    strr=(PathBuilder.startBuilder(strr).append(" 很慢").toString());
                }else if(speed<8){
                    strr=(PathBuilder.startBuilder(strr).append(" 较慢").toString());
                }else if(speed<10){
                    strr=(PathBuilder.startBuilder(strr).append(" 稍慢").toString());
                }else if(speed==10){
                    strr=(PathBuilder.startBuilder(strr).append(" 正常").toString());
                }else if(speed<13){
                    strr=(PathBuilder.startBuilder(strr).append(" 稍快").toString());
                }else if(speed<16){
                    strr=(PathBuilder.startBuilder(strr).append(" 较快").toString());
                }else{
                    strr=(PathBuilder.startBuilder(strr).append(" 很快").toString());
                }
                speedText.setText(strr);

                SharedPreferences.Editor preferences=PathBuilder.editPreferences(mainActivity,"YSMJFiles",Context.MODE_PRIVATE);
                preferences.putInt("DTTextOnlineSpeed",speed);
                preferences.apply();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        spyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caption tracks the state; redrawing the adapter shows or hides the showen
                // text in every visible row.
                if(spyBtn.getText().toString().equals("看原文")){
                    spyBtn.setText("关原文");
                    showOriginal=true;
                }else{
                    spyBtn.setText("看原文");
                    showOriginal=false;
                }
                if(textAdapter!=null){
                    textAdapter.notifyDataSetChanged();
                }
            }
        });

        // One listener instance serves all three editing buttons and tells them apart by caption.
        ButtonTouchListener btl=new ButtonTouchListener();
        clearButton.setOnTouchListener(btl);
        delButton.setOnTouchListener(btl);
        okButton.setOnTouchListener(btl);

    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageName is set before inflation; the layout supplies every view id looked up in
        // onViewCreated.
        pageName ="DTTextOnline";
        return inflater.inflate(R.layout.fragment_dttextonline, container, false);
    }

    @Override
    public void onDataReceived(int code, String sn, JSONArray obj, String result, byte[] mp3Bytes) {
        // Only code 114 is handled; counters and the bar are reset so progress reflects this
        // response alone.
        if((code==114)){
            downloadTotal=0;
            downloadDone=0;
            loadingBar.setProgress(0);

            if(obj!=null){
                // Each entry is a JSON array read by position: id, showen text, txtcn text, mp3
                // file name, mp3 URL, then start and end times in seconds as strings; optString
                // defaults give empty text and time 0 for missing positions.
                unit.m_dttextlist=new ArrayList<>();
                for(int i=0;i<obj.length();i++){
                    JSONArray entry=obj.optJSONArray(i);

                    int _id= entry.optInt(0,0);
                    String showen= entry.optString(1,"");
                    String txtcn= entry.optString(2,"");
                    String mp3= entry.optString(3,"");
                    String mp3url= entry.optString(4,"");
                    String timestart= entry.optString(5,"0");
                    String timeend= entry.optString(6,"0");

                    DTTextData data=new DTTextData();
                    data._id=_id;
                    // Line breaks become spaces and runs of spaces shrink, so the blanks template
                    // and the letter check work on single-spaced text; for example "a\r\n  b"
                    // becomes "a   b" after the break is replaced and then "a b".
                    data.showen=showen.trim().replace("\r\n"," ").replace("\n"," ").replace("   "," ").replace("   "," ").replace("  "," ");
                    data.txtcn=txtcn;
                    data.mp3=mp3;
                    data.mp3url=mp3url;
                    data.timestart=Double.parseDouble(timestart);
                    // An end time of 0 is later read by playItem as play to the end of the file.
                    data.timeend=Double.parseDouble(timeend);
                    unit.m_dttextlist.add(data);

                    // download the audio file unless it is already stored locally
                    if(mp3url.length()>2 && !downloadedAudio.contains(mp3) && isInsideDir(audioDir, mp3)){
                        // The file is written to audioDir joined with its name on RequestSender's
                        // executor; adding the name at once stops later entries in this response
                        // from queuing the same file.
                        String afile=PathBuilder.joinPath(new StringBuilder(),audioDir,mp3);
                        downloadTotal++;
                        AudioDownloadTask task = new AudioDownloadTask(new DownloadCallback(this)) ;
                        task.executeOnExecutor(RequestSender.executor, mp3url, afile);
                        downloadedAudio.add(mp3);
                    }
                }
                // The list is rebuilt here so rows are usable while audio downloads continue.
                refreshList();

            }

            // With nothing queued downloadDone equals downloadTotal at zero, so the popup closes
            // at once; otherwise this method leaves it open.
            loadingBar.setMax(downloadTotal);
            if(downloadDone>=downloadTotal){
                if(popupWindow!=null){
                    popupWindow.dismiss();
                    popupWindow=null;
                }
            }
        }
    }

    /**
     * Resolves both paths canonically so ".", ".." and symbolic links are gone before comparing,
     * and the trailing separator stops a sibling such as mp3x from passing as inside mp3. Example:
     * dir /d/mp3 and name ../a.mp3 resolve to /d/a.mp3, which lacks the /d/mp3/ prefix, so the
     * result is false; any IOException also gives false.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir);
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A ListView only holds child views for visible rows, so a position becomes a child index by
     * subtracting the first visible position, e.g. first visible 5 and num 7 give child 2;
     * off-screen positions give null and callers skip the visual update, leaving getView to draw
     * the row later.
     */
    public View findVisibleChild(ListView view, int num)
    {
        if(view==null)
            return null;
        int firstPosition = view.getFirstVisiblePosition();
        int lastPosition = view.getLastVisiblePosition();

        if (( num < firstPosition) || ( num > lastPosition) ) {
            return null;
        } else {
            int childIndex =  num - firstPosition;
            return view.getChildAt(childIndex);
        }
    }

    // Plays one sentence; newPlay also rebuilds the blanks and the letter keyboard for it.
    public static void playItem(DtTextOnline online, final int position, final boolean newPlay){
        // A stale or out-of-range position, a missing adapter or a released player makes the call
        // do nothing.
        if (position < 0 || online.textAdapter==null || online.textAdapter.items==null || position > online.textAdapter.items.size() - 1) {
            return;
        }
        DTTextData currentItem = online.textAdapter.items.get(position);
        if (currentItem == null || online.mediaPlayer == null) {
            return;
        }

        // Cancelling the timer and pending posts first stops a tap on another row from being
        // followed by the old sentence's scheduled next play.
        if (online.playTimer != null) {
            online.playTimer.cancel();
            online.playTimer = null;
        }
        if (online.handler != null) {
            online.handler.removeCallbacksAndMessages(null);
        }

        // The previous row's highlight and icon are reset if it is on screen; off-screen rows get
        // the same state from getView through the cleared isplaying flag.
        if(online.currentText!=null){
            View zview= online.findVisibleChild(online.textList,online.currentText.index);
            if(zview!=null) {
                PathBuilder.markItem(zview, R.drawable.shape_textview, R.id.ivclickplay, 8);
            }
            online.currentText.isplaying=false;
        }

        online.currentText = currentItem;

        if(newPlay){
            online.letterLayout.removeAllViews();
            online.blanks = "";
            // Every character, spaces and punctuation included, gets one underscore and is added
            // once to the key list; the check is case-sensitive, so "A" from the text and a random
            // "a" can both appear.
            int slength=online.currentText.showen.length();
            if(slength>0){
                List<String> abc = new ArrayList<>();
                StringBuilder blank= new StringBuilder();
                for(int i=0;i<slength;i++) {
                    blank.append("_");
                    String s = online.currentText.showen.substring(i, i + 1);
                    if (!abc.contains(s)) {
                        abc.add(s);
                    }
                }
                online.blanks=blank.toString();

                // add random extra letters, or the whole alphabet when too many would be needed
                int letterCount=abc.size()+ MainApp.appData.m_AddLetter;
                // Example: 8 distinct characters and m_AddLetter 4 give letterCount 12, which is
                // below 22, so random lowercase letters are added until there are 12 keys; with 20
                // distinct characters, 24 is not below 22, so every missing letter a to z is added
                // instead.
                if(letterCount<26- MainApp.appData.m_AddLetter){
                    while(abc.size()<letterCount){
                        String s=String.valueOf((char)(Math.random()*26+'a'));
                        if(!abc.contains(s)){
                            abc.add(s);
                        }
                    }
                }else{
                    for(int i=0;i<26;i++){
                        String s=String.valueOf((char)('a'+i));
                        if(!abc.contains(s)){
                            abc.add(s);
                        }
                    }
                }

                // Shuffling mixes the sentence's characters with the extra letters so key position
                // gives no hint of order.
                Collections.shuffle(abc);

                // llWidth is how many 44dp keys with 1dp margins on each side fit across the
                // screen less 12dp on each edge; rows are then balanced, e.g. 9 keys with room for
                // 7 give 2 rows and 5 columns, so rows of 5 and 4.
                int llWidth=(MainApp.screenWidth-online.getResources().getDimensionPixelSize(R.dimen.App_size_dp12)*2)/
                        (online.getResources().getDimensionPixelSize(R.dimen.App_size_dp44)+online.getResources().getDimensionPixelSize(R.dimen.App_size_dp1)*2);
                int num_row = (int)Math.ceil(abc.size() / (double)llWidth);
                int num_col = (int)Math.ceil(abc.size() / (double)num_row);
                LetterTouchListener localLetterTouchListener=online.new LetterTouchListener();
                LinearLayout layout = null;
                for(int i=0;i<abc.size();i++){
                    // A new row starts at every multiple of num_col, so layout is created before
                    // the first key is added to it.
                    if(i%num_col==0){
                        layout = new LinearLayout(online.mainActivity);
                        LinearLayout.LayoutParams layoutParams=PathBuilder.setupRowParams(layout,0, Gravity.CENTER,-1,-2);
                        layoutParams.gravity=Gravity.CENTER;
                        layout.setLayoutParams(layoutParams);
                        online.letterLayout.addView(layout);
                    }
                    TextView txt = new TextView(online.mainActivity);
                    txt.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(online.getResources().getDimensionPixelSize(R.dimen.App_size_dp44),online.getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                    layoutParams.gravity=(Gravity.CENTER);
                    layoutParams.setMargins(online.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),online.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),online.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),online.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                    txt.setLayoutParams(layoutParams);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f);
                    txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    txt.setText(abc.get(i));
                    txt.setTextColor(online.getResources().getColor(R.color.colorLightBlack));
                    txt.setBackgroundResource(R.drawable.gradual_blue);
                    txt.setOnTouchListener(localLetterTouchListener);
                    layout.addView(txt);
                }
            }

            online.wordText.setText(online.blanks);
        }

        // The new row is highlighted and flagged as playing; the flag lets getView keep the icon
        // right when the row scrolls back in.
        View zview=online.findVisibleChild(online.textList,online.currentText.index);
        if(zview!=null){
            PathBuilder.markItem(zview, R.drawable.shape_textview_p, R.id.ivclickplay, View.VISIBLE);
        }
        online.currentText.isplaying=true;

        // A sentence sharing the loaded file skips reset and prepare and only seeks; a file
        // outside audioDir or absent leaves allowPlay false, so nothing sounds, yet the timer
        // below still runs and the sequence moves on.
        String audioPath = online.audioDir + currentItem.mp3;
        boolean allowPlay = true;
        if (!audioPath.equals(online.currentAudio)) {
            if (!isInsideDir(online.audioDir, currentItem.mp3) || !PathBuilder.fileExists(audioPath)) {
                allowPlay = false;
            } else {
                online.mediaPlayer.reset();
                try {
                    online.currentAudio = audioPath;
                    online.mediaPlayer.setDataSource(audioPath);
                    online.mediaPlayer.prepare();
                } catch (IOException e) {
                    allowPlay = false;
                    online.currentAudio = null;
                    e.printStackTrace();
                }
            }
        }


        if (allowPlay) {
            // Playback speed can only be set from API 23 on; the tolerance avoids setting the same
            // rate again, and speed 8 gives 0.8.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Math.abs(online.mediaPlayer.getPlaybackParams().getSpeed() - ((float)online.speed / 10))>0.01f) {
                online.mediaPlayer.setPlaybackParams(online.mediaPlayer.getPlaybackParams().setSpeed((float)online.speed / 10));
            }

            // timestart is in seconds, so 2.5 seeks to 2500 ms.
            online.mediaPlayer.seekTo((int) (currentItem.timestart * 1000));
            online.mediaPlayer.start();
        }

        // length of the sentence segment, scaled by the playback speed
        int timeLength;
        // With an end time the segment runs from start to end, otherwise to the player's duration;
        // dividing by speed/10 gives real time, so a 3000 ms segment at speed 15 lasts 3000*10/15
        // = 2000 ms, and the long cast keeps the multiply from overflowing int.
        if(currentItem.timeend>0.001){
            timeLength=(int)((currentItem.timeend-currentItem.timestart)*1000);
        }else{
            timeLength=online.mediaPlayer.getDuration()-(int)(currentItem.timestart*1000);
        }

        long playLength = ((long)timeLength)* 10/online.speed;
        // The 17 ms tick does nothing; only onFinish matters.
        online.playTimer=online.new PlayCountDownTimer(playLength,17);
        online.playTimer.start();
        // A current row scrolled out of view is brought back into the list's view.
        if(online.currentText.index < online.textList.getFirstVisiblePosition() ||
                online.currentText.index > online.textList.getLastVisiblePosition()) {
            online.textList.requestFocusFromTouch();
            online.textList.setSelection(online.currentText.index);
        }

        // The pause caption is what the action button reads as the playing state.
        online.actionButton.setText("暂停");
    }

    /**
     * Times one play of the current segment; since the player is started without an end point,
     * onFinish pauses it at the segment end and chooses the next step.
     */
    public class PlayCountDownTimer extends CountDownTimer{

        public PlayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            if(destroyed)
                return;
            // A null playTimer means playItem, pausePlayback or onDestroyView already cancelled
            // this timer, so the finish is ignored.
            if(playTimer==null){
                return;
            }

            playTimer=null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            if (mainActivity.isFinishing() || destroyed || mediaPlayer==null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if(currentText==null) {
                return;
            }
            // repeat the sentence until the repeat count is reached, then move on (or wrap when looping)
            boolean newPlay = true;
            // With repeat 3, the first finish makes currentRepeat 1 and replays the same row with
            // newPlay false, keeping the keyboard and typed letters; the third finish reaches 3,
            // resets to 0 and plays the next row with a fresh keyboard, or row 0 when the list
            // ends and loop is on.
            int nextRepeat=-1;
            currentRepeat++;
            if(currentRepeat>=repeat){
                currentRepeat=0;
                currentText.isplaying=false;
                View zview=findVisibleChild(textList,currentText.index);
                if(zview!=null) {
                    zview.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                }
                if(currentText.index<textAdapter.items.size()-1){
                    nextRepeat=currentText.index+1;
                }else{
                    if(loop){
                        nextRepeat=0;
                    }
                }
                newPlay=true;
            }else{
                nextRepeat=currentText.index;
                newPlay=false;
            }

            // The next play is posted after interval seconds, e.g. 8 gives 8000 ms, on a new
            // Handler so pausePlayback and playItem can drop it.
            if(nextRepeat>=0){
                final int next2=nextRepeat;
                final boolean newPlay2=newPlay;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playItem(DtTextOnline.this, next2, newPlay2);
                    }
                }, interval*1000);
            }else{
                // Past the last row without loop the highlight and current sentence are cleared
                // and the caption returns to play, so the next press starts at row 0.
                View zview=findVisibleChild(textList,currentText.index);
                if(zview!=null) {
                    PathBuilder.markItem(zview, R.drawable.shape_textview, R.id.ivclickplay, View.GONE);
                }
                currentText.isplaying=false;
                currentText = null;
                actionButton.setText("播放");
            }

        }
    }

    /**
     * Stops the timer, any pending next play and the audio but keeps currentText, so play resumes
     * on the same row; that resume passes newPlay true, which rebuilds the keyboard and clears
     * typed letters. It does nothing once the activity is finishing, the view is destroyed or the
     * player released.
     */
    public static void pausePlayback(DtTextOnline online) {
        if(online.mainActivity.isFinishing() || online.destroyed || online.mediaPlayer==null) {
            return;
        }

        if (online.playTimer != null) {
            online.playTimer.cancel();
            online.playTimer = null;
        }
        if (online.handler != null) {
            online.handler.removeCallbacksAndMessages(null);
        }
        if(online.currentText!=null){
            online.currentText.isplaying=false;
            View zview=online.findVisibleChild(online.textList,online.currentText.index);
            if (zview != null) {
                zview.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
        }
        if (online.mediaPlayer.isPlaying()) {
            online.mediaPlayer.pause();
        }
        online.actionButton.setText("播放");
    }


    /**
     * Displays the list refreshList builds; items is a fresh list from there, so positions here
     * match each item's index.
     */
    public class TextListAdapter extends BaseAdapter {


        public ArrayList<DTTextData> items;
        public LayoutInflater inflater;

        public TextListAdapter(Context ctx,ArrayList<DTTextData> data) {
            items = data;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos)
        {
            // Row ids are positions, matching the index the click listener and playItem use.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so every visual field must be set
            // again on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dtonline, parent,false);
                holder = new ViewHolder();
                holder.playicon=convertView.findViewById(R.id.ivclickplay);
                holder.showen=convertView.findViewById(R.id.tvShowen);
                holder.txtcn=convertView.findViewById(R.id.tvTxtcn);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            DTTextData item = items.get(pos);

            // The highlight is chosen by index, so a recycled view never keeps another row's
            // highlight.
            convertView.setBackgroundResource((currentText!=null && item.index==currentText.index)? R.drawable.shape_textview_p : R.drawable.shape_textview);
            // The view named showen shows the item's txtcn text; the item's showen text goes in
            // the second view and is visible only while showOriginal is on.
            holder.showen.setText(item.txtcn);
            if(showOriginal){
                holder.txtcn.setText(item.showen);
                holder.txtcn.setVisibility(View.VISIBLE);
            }else {
                holder.txtcn.setVisibility(View.GONE);
            }
            if(item.isplaying){
                holder.playicon.setVisibility(View.VISIBLE);
            }else{
                holder.playicon.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder{
            public ImageView playicon;
            public TextView showen;
            public TextView txtcn;
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            // A tap on any row restarts the count and plays that row with a new keyboard,
            // replacing whatever was playing.
            currentRepeat=0;
            playItem(DtTextOnline.this, pos,true);
        }
    }

    public class ButtonTouchListener implements View.OnTouchListener {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent e) {
            // Returning true consumes the touch, so the button's action runs here on release or
            // cancel rather than through a click listener; a cancelled touch still triggers it.
            if(e.getAction()==MotionEvent.ACTION_DOWN)
                v.setBackgroundResource(R.drawable.gradual_yellow_d);
            else if(e.getAction()==MotionEvent.ACTION_UP || e.getAction()==MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.gradual_yellow);

                // Cases match the captions set in onViewCreated.
                String txt=((Button)v).getText().toString();
                switch (txt) {
                    case "清空":
                        mainActivity.playTap();
                        // Clearing restores the underscore template of the current sentence.
                        wordText.setText(blanks);
                        break;
                    case "确定": {
                        mainActivity.playTap();
                        if (currentText == null) {
                            break;
                        }
                        // mark each typed letter green when it matches the sentence, red otherwise
                        String showen = currentText.showen;
                        String inputTxt = wordText.getText().toString();
                        SpannableString spResult = new SpannableString(inputTxt);
                        // Compares position by position ignoring case; each typed character,
                        // underscores included, turns green on a match and red otherwise, e.g.
                        // sentence "Cat" and input "ca_" give green, green, red.
                        for (int i = 0; i < inputTxt.length(); i++) {
                            String showenWord = showen.substring(i, i + 1);
                            String inputWord = inputTxt.substring(i, i + 1);
                            Object objSpan = (showenWord.toLowerCase().equals(inputWord.toLowerCase())) ? new ForegroundColorSpan(Color.GREEN) : new ForegroundColorSpan(Color.RED);
                            spResult.setSpan(objSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        wordText.setText(spResult);
                        break;
                    }
                    case "删除": {
                        mainActivity.playTap();
                        String inputTxt = wordText.getText().toString();
                        if(inputTxt.isEmpty()) break;
                        // Blanks the last filled character: with underscores left, the one before
                        // the first underscore, so "ab__" becomes "a___"; with none left (-1), the
                        // final character; when the first character is already an underscore, the
                        // last character is set to an underscore.
                        int pos = inputTxt.indexOf("_");
                        if(pos<1){
                            inputTxt=inputTxt.substring(0,inputTxt.length()-1)+"_";
                        }else{
                            inputTxt=inputTxt.substring(0,pos-1)+"_"+inputTxt.substring(pos);
                        }
                        wordText.setText(inputTxt);
                        break;
                    }
                }
            }
            return true;
        }
    }

    public class LetterTouchListener implements View.OnTouchListener {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent e) {
            if(e.getAction()==MotionEvent.ACTION_DOWN)
                v.setBackgroundResource(R.drawable.gradual_blue_d);
            else if(e.getAction()==MotionEvent.ACTION_UP || e.getAction()==MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.gradual_blue);

                // fill the first blank with the tapped letter
                String chosenTxt= wordText.getText().toString();
                // Example: "c__" with a tapped "a" becomes "ca_"; with no underscore left the
                // warning sound plays and the text stays.
                int pos=chosenTxt.indexOf("_");
                if(pos>-1){
                    mainActivity.playTap();
                    String letter=((TextView)v).getText().toString();
                    chosenTxt=chosenTxt.substring(0,pos)+letter+chosenTxt.substring(pos+1);
                    wordText.setText(chosenTxt);
                }else {
                    mainActivity.playWarning();
                }
            }
            return true;
        }
    }

    /**
     * Builds a fresh adapter over a copy of the unit's sentences, shuffled when randomOrder is on,
     * and renumbers each index to its row so index and position stay equal during playback. It
     * drops currentText first, since old indexes no longer apply; with no sentences it shows a
     * toast and leaves the list as it was.
     */
    public final void refreshList(){
        if(unit.m_dttextlist!=null && unit.m_dttextlist.size()>0){
            if(currentText!=null) {
                currentText.isplaying = false;
                currentText = null;
            }


            ArrayList<DTTextData> template = new ArrayList<>(unit.m_dttextlist);
            if(randomOrder) {
                Collections.shuffle(template);
            }
            for(int i=0;i<template.size();i++){
                // The copy holds the same DTTextData objects as the unit, so the new indexes and
                // cleared flags are seen through the unit's list too.
                template.get(i).index=i;
                template.get(i).isplaying=false;
            }

            textAdapter =new DtTextOnline.TextListAdapter(getActivity(),template);
            textList.setAdapter(textAdapter);
            textList.setOnItemClickListener(new DtTextOnline.ItemClickListener());

        }else{
            Toast.makeText(getActivity(),"没有课文信息。",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses the loading popup and stops the timer, pending next play and player so no
        // callback touches views that are gone; the player is released and set to null, which
        // playItem and pausePlayback check.
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


}
