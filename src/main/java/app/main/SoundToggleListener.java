/*
 * Copies a switch's checked state into one boolean in MainApp.settings and into the matching key
 * of the "YSMJFiles" preferences. Mode 0 sets OpenAudio, mode 1 sets LetterSound, and any other
 * mode sets AutoNext. The modes differ only in their key and in when the click sound plays.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.settings.SoundSetting;

/**
 * SoundSetting 中各开关的状态变化处理，按 mode 区分：0 声音开关，1 字母读音，其余为自动下一个
 */
public final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SoundSetting setting;
    /**
     * 0 and 1 pick audio and letter sound; every other value maps to auto-next.
     */
    public final int mode;

    public SoundToggleListener(SoundSetting setting, int mode) {
        this.mode = mode;
        this.setting = setting;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: {
                // The setting field is set before preferences, so in-memory readers see the new
                // value even before apply() finishes.
                MainApp.settings.openAudio = isChecked;
                Context context = setting.activity;
                SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("OpenAudio", isChecked);
                editor.apply();
                // The click plays only when audio is switched on, and only after openAudio has
                // been updated; switching audio off is silent.
                if (isChecked) setting.activity.playClick();
                break;
            }
            case 1: {
                // The other modes play the click first, whatever the new state is.
                setting.activity.playClick();
                MainApp.settings.letterSound = isChecked;
                Context context = setting.activity;
                SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("LetterSound", isChecked);
                editor.apply();
                break;
            }
            default: {
                setting.activity.playClick();
                MainApp.settings.autoNext = isChecked;
                Context context = setting.activity;
                SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("AutoNext", isChecked);
                editor.apply();
                break;
            }
        }
    }
}
