/*
 * Binds a page's list of SettingsRecord word items to a ListView and owns the audio for that list.
 * listPlayer plays each item's reference audio, from cache or through the proxy, while itemPlayer
 * toggles playback of the recording stored at an item's defaultValue. playingIndex ties these
 * together: it marks the row highlighted in getView and the item that both players use. Per-row
 * flags steer the layout, and playback changes reach the screen through notifyDataSetChanged.
 * release stops and frees the players, recorder and timer.
 */
package app.dorralin.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import adapter.MediaCompletionHandler;
import adapter.MediaCompletionListener;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.dorralin.hbMain;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import app.ads2.ChapterGroup;
import app.ads2.SettingsRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Word list adapter.
 */
public final class WordListAdapter extends BaseAdapter {
    public final hbMain main;
    /**
     * This is the group's own list, not a copy, so edits to ChapterGroup.items appear after
     * notifyDataSetChanged.
     */
    public final ArrayList<SettingsRecord> items;
    public final ChapterGroup pageTag;
    public final LayoutInflater inflater;
    public AudioRecorder recordHelper;
    public MediaPlayer listPlayer;
    public MediaPlayer itemPlayer;
    /**
     * -1 means no row is selected; playCurrent turns -1 into 0 before playing.
     */
    public int playingIndex = -1;
    public TaskCountDownTimer countdownTimer;

    /**
     * Constructor.
     *
     * @param main hbMain instance
     * @param context Context instance
     * @param items Word list
     * @param pageTag Current page settings
     */
    public WordListAdapter(hbMain main, Context context, ArrayList items, ChapterGroup pageTag) {
        super();
        this.main = main;
        this.items = items;
        this.pageTag = pageTag;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Release resources.
     */
    public final void release() {
        // Each resource is set to null after release, so later calls to playCurrent or playItem
        // create a new MediaPlayer instead of touching a released one.
        if (itemPlayer != null) {
            if (itemPlayer.isPlaying()) {
                itemPlayer.stop();
            }
            itemPlayer.release();
            itemPlayer = null;
        }
        if (listPlayer != null) {
            if (listPlayer.isPlaying()) {
                listPlayer.stop();
            }
            listPlayer.release();
            listPlayer = null;
        }
        if (recordHelper != null) {
            recordHelper.release();
            recordHelper = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Toggles playback of the recording at the current index.
     */
    public static void playItem(WordListAdapter listAdapter) {
        // Callers must set playingIndex to 0 or more; only the upper bound is checked here.
        if (listAdapter.playingIndex < listAdapter.items.size()) {
            SettingsRecord playItem = listAdapter.items
                    .get(listAdapter.playingIndex);
            // There are three cases. With no player yet, one is created. A playing player is
            // paused, the row's enabled flag is cleared so it shows the play icon, and the method
            // returns. An idle player is reset so a new source can be set.
            if (listAdapter.itemPlayer == null) {
                listAdapter.itemPlayer = new MediaPlayer();
            } else if (listAdapter.itemPlayer.isPlaying()) {
                listAdapter.itemPlayer.pause();
                playItem.enabled = false;
                listAdapter.notifyDataSetChanged();
                return;
            } else {
                listAdapter.itemPlayer.reset();
            }
            try {
                listAdapter.itemPlayer.setDataSource(playItem.defaultValue);
                listAdapter.itemPlayer.setOnCompletionListener(
                        new MediaCompletionListener(listAdapter, playItem, 4));
                // enabled is set and the list refreshed before prepare, so the row shows the pause
                // icon; on failure the flag is cleared again.
                playItem.enabled = true;
                listAdapter.notifyDataSetChanged();
                // prepare blocks the calling thread until the source is ready.
                listAdapter.itemPlayer.prepare();
                listAdapter.itemPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                playItem.enabled = false;
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for every position; rows are read from items directly.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        WordItemHolder holder;
        // Row views are recycled through the holder tag, so every icon's visibility and image must
        // be set on each bind, or a recycled row keeps the state of an earlier item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hbtext, parent, false);
            holder = new WordItemHolder();
            holder.titleText = convertView.findViewById(R.id.tv1);
            holder.wordText = convertView.findViewById(R.id.tv2);
            holder.recordIcon = convertView.findViewById(R.id.iv_s1);
            holder.correctIcon = convertView.findViewById(R.id.iv_s2);
            holder.nextIcon = convertView.findViewById(R.id.iv_s4);
            holder.backIcon = convertView.findViewById(R.id.iv_s5);
            holder.statusIcon = convertView.findViewById(R.id.iv_s6);
            holder.playIcon = convertView.findViewById(R.id.hf_iv);
            holder.rootLayout = convertView.findViewById(R.id.ll1);
            holder.itemLayout = convertView.findViewById(R.id.score_ll);
            holder.wrongIcon = convertView.findViewById(R.id.record_iv);
            convertView.setTag(holder);
        } else {
            holder = (WordItemHolder) convertView.getTag();
        }
        SettingsRecord item = items.get(position);
        holder.titleText.setText(item.name);
        holder.wordText.setText(item.desc);
        // Only the row at playingIndex is drawn in colorAccentDark; every other row is black.
        if (playingIndex == position) {
            holder.titleText.setTextColor(main.getResources().getColor(R.color.colorAccentDark));
        } else {
            holder.titleText.setTextColor(Color.BLACK);
        }
        // The record button shows the pause image while editable is set, and the record image
        // otherwise.
        if (item.editable) {
            holder.wrongIcon.setImageResource(R.drawable.ic_pause_primary);
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.wrongIcon.setImageResource(R.drawable.ic_record);
        }
        // Rows with no recording path, or with visible or required false, hide every score icon
        // (INVISIBLE keeps their space) and the play button.
        if (TextUtils.isEmpty(item.defaultValue) || !item.visible || !item.required) {
            holder.recordIcon.setVisibility(View.INVISIBLE);
            holder.correctIcon.setVisibility(View.INVISIBLE);
            holder.nextIcon.setVisibility(View.INVISIBLE);
            holder.backIcon.setVisibility(View.INVISIBLE);
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.recordIcon.setVisibility(View.GONE);
            holder.correctIcon.setVisibility(View.GONE);
            holder.nextIcon.setVisibility(View.GONE);
            holder.backIcon.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            // sort chooses icons by band: e.g. 85 shows next, back and status; 70 shows next, back
            // and record; 45 shows next, record and correct.
            if (item.sort >= 80) {
                holder.nextIcon.setVisibility(View.VISIBLE);
                holder.backIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else if (item.sort >= 60) {
                holder.nextIcon.setVisibility(View.VISIBLE);
                holder.backIcon.setVisibility(View.VISIBLE);
                holder.recordIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nextIcon.setVisibility(View.VISIBLE);
                holder.recordIcon.setVisibility(View.VISIBLE);
                holder.correctIcon.setVisibility(View.VISIBLE);
            }
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
            // The play button follows enabled, which playItem sets while that row's recording
            // plays.
            if (item.enabled) {
                holder.playIcon.setImageResource(R.drawable.ic_pause_primary);
            } else {
                holder.playIcon.setImageResource(R.drawable.ic_play);
            }
            // A new listener is made on each bind, so it carries the current position of the
            // recycled view.
            holder.playIcon.setOnClickListener(new ItemSelectListener(this, position));
        }
        // The row and record-button listeners are set for every row, including rows with no
        // recording.
        holder.rootLayout.setOnClickListener(new ItemPlayListener(this, position));
        holder.wrongIcon.setOnClickListener(new RecordPermissionListener(this, position));
        return convertView;
    }

    /**
     * Play current.
     */
    public final void playCurrent() {
        // The single listPlayer is reused across items and reset before each new source.
        if (listPlayer == null) {
            listPlayer = new MediaPlayer();
        } else {
            listPlayer.reset();
        }
        try {
            // With no row selected, playback starts from the first item.
            if (playingIndex == -1) {
                playingIndex = 0;
            }
            notifyDataSetChanged();
            SettingsRecord playItem = items.get(playingIndex);
            // The cache name is bookId and the item's group joined by an underscore, e.g. bookId 3
            // and group "a1" give videoCacheDir + "3_a1".
            String cacheFilePath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_"
                    + playItem.group;
            File cacheFile = new File(cacheFilePath);
            if (cacheFile.exists() && cacheFile.length() > 0) {
                listPlayer.setDataSource(cacheFilePath);
            } else if (!TextUtils.isEmpty(playItem.value) && !TextUtils.isEmpty(playItem.group)) {
                String proxyUrl = MainApp.getProxyServer().getProxyUrl(
                        playItem.value + "&filename=" + playItem.group);
                listPlayer.setDataSource(proxyUrl);
            }
            // The completion handler receives this adapter, so it can act on the list when the
            // item finishes.
            listPlayer.setOnCompletionListener(new MediaCompletionHandler(18, this));
            listPlayer.prepare();
            listPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
