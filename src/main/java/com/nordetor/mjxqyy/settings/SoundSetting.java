/*
 * Shows and edits the sound settings held in MainApp.settings. There are three switches, for
 * audio, letter sound and auto-next, and two seek bars with labels, for the auto-next interval and
 * the repeat count. Each control is first set from the current settings, and its listener is
 * attached afterwards, so these initial values never reach a listener. SoundToggleListener and
 * SoundSeekBarListener receive this fragment and an index that tells the controls apart. The seek
 * bar listener also gets the label it belongs to.
 */
package com.nordetor.mjxqyy.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.util.Locale;

import app.main.SoundToggleListener;
import app.main.SoundSeekBarListener;

public class SoundSetting
extends BaseFragment {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.pageKey = "SoundSetting";
        return layoutInflater.inflate(R.layout.fragment_soundsetting, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.activity.setTitles("\u7cfb\u7edf\u8bbe\u7f6e", "\u4f7f\u7528\u8bbe\u7f6e");
        Switch switch_ = (Switch)this.rootView.findViewById(R.id.swSound);
        Switch switch_2 = (Switch)this.rootView.findViewById(R.id.swLetterSound);
        Switch switch_3 = (Switch)this.rootView.findViewById(R.id.swAutonext);
        SeekBar seekBar = (SeekBar)this.rootView.findViewById(R.id.sbInterval);
        SeekBar seekBar2 = (SeekBar)this.rootView.findViewById(R.id.sbRepeat);
        TextView textView = (TextView)this.rootView.findViewById(R.id.tvInterval);
        TextView textView2 = (TextView)this.rootView.findViewById(R.id.tvRepeat);
        switch_.setChecked(MainApp.settings.openAudio);
        switch_2.setChecked(MainApp.settings.letterSound);
        switch_3.setChecked(MainApp.settings.autoNext);
        // The interval bar runs from 0 to 8, and its progress is used directly as the seconds
        // shown in the label. The repeat bar runs from 0 to 4.
        seekBar.setMax(8);
        seekBar2.setMax(4);
        seekBar.setProgress(MainApp.settings.autoNextInterval);
        textView.setText(String.format(Locale.CHINESE, "\u8bfb\u97f3\u95f4\u9694\uff1a%d\u79d2", MainApp.settings.autoNextInterval));
        // repeat count starts at 1, the seek bar at 0
        seekBar2.setProgress(MainApp.settings.autoNextRepeat - 1);
        // A stored repeat of 3 sets progress 2, and the 0–4 range covers counts 1 to 5. The label
        // shows the stored count, not the progress.
        textView2.setText(String.format(Locale.CHINESE, "\u91cd\u590d\u6b21\u6570\uff1a%d\u6b21", MainApp.settings.autoNextRepeat));
        // Indexes 0, 1 and 2 tell the shared listener class which switch changed.
        switch_.setOnCheckedChangeListener(new SoundToggleListener(this, 0));
        switch_2.setOnCheckedChangeListener(new SoundToggleListener(this, 1));
        switch_3.setOnCheckedChangeListener(new SoundToggleListener(this, 2));
        seekBar.setOnSeekBarChangeListener(new SoundSeekBarListener(this, textView, 0));
        seekBar2.setOnSeekBarChangeListener(new SoundSeekBarListener(this, textView2, 1));
    }
}
