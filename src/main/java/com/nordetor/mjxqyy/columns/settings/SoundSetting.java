/*
 * Settings screen that ties three switches and two seek bars to the shared MainApp.userSettings
 * object. Each control is first set from the stored value, then given a listener that writes every
 * change back through the matching setter, passing the host activity. Stored values are applied
 * before any listener is attached, so filling in the screen neither saves values nor plays sounds.
 * The repeat bar is offset by one from the stored count.
 */
package com.nordetor.mjxqyy.columns.settings;

import lib.core.app.base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import java.util.Locale;

public class SoundSetting extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "SoundSetting";
        return inflater.inflate(R.layout.fragment_soundsetting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHeader("系统设置", "使用设置");

        Switch btnAudio = rootView.findViewById(R.id.swSound);
        Switch btnLetterSound = rootView.findViewById(R.id.swLetterSound);
        final Switch btnAutoNext = rootView.findViewById(R.id.swAutonext);

        final SeekBar sbInterval = rootView.findViewById(R.id.sbInterval);
        final SeekBar sbRepeat = rootView.findViewById(R.id.sbRepeat);

        final TextView tvInterval = rootView.findViewById(R.id.tvInterval);
        final TextView tvRepeat = rootView.findViewById(R.id.tvRepeat);

        btnAudio.setChecked(MainApp.userSettings.m_openAudio);
        btnLetterSound.setChecked(MainApp.userSettings.m_letterSound);

        btnAutoNext.setChecked(MainApp.userSettings.m_autoNext);

        // The interval bar spans 0 to 8 and is read directly as seconds. The repeat bar spans 0 to
        // 4 and maps to 1 to 5 repeats.
        sbInterval.setMax(8);
        sbRepeat.setMax(4);

        sbInterval.setProgress(MainApp.userSettings.m_autoNextInterval);
        tvInterval.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", MainApp.userSettings.m_autoNextInterval));

        // The stored repeat count is shifted down by one for the bar. For example, 3 repeats puts
        // the thumb at 2, while the label still shows the stored 3.
        sbRepeat.setProgress(MainApp.userSettings.m_autoNextRepeat - 1);
        tvRepeat.setText(String.format(Locale.CHINESE, "重复次数：%d次", MainApp.userSettings.m_autoNextRepeat));

        // 开启设置
        btnAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MainApp.userSettings.setOpenAudio(activity, b);
                // The click sound plays only when audio is turned on, after the setting is saved,
                // so switching audio off stays silent.
                if (b) {
                    activity.playClickSound();
                }
            }
        });

        btnLetterSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unlike the audio switch, this plays the click before saving, whatever the new
                // state is.
                activity.playClickSound();
                MainApp.userSettings.setletterSound(activity, b);
            }
        });

        btnAutoNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                activity.playClickSound();
                MainApp.userSettings.setAutoNext(activity, b);
            }
        });

        sbInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used unchanged as seconds, so moving the bar to 5 shows 5 seconds
                // and stores 5. This runs on every step, and fromUser is not checked.
                String str = String.format(Locale.CHINESE, "读音间隔：%d秒", progress);
                tvInterval.setText(str);

                MainApp.userSettings.setAutoNextInterval(activity, progress);
            }

            // Touch start and stop need no action because every change is already saved in
            // onProgressChanged.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbRepeat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 4 is stored as 1 to 5 repeats, so progress 2 saves 3 and the
                // stored count never reaches zero.
                String str = String.format(Locale.CHINESE, "重复次数：%d次", progress + 1);
                tvRepeat.setText(str);

                MainApp.userSettings.setAutoNextRepeat(activity, progress +1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
