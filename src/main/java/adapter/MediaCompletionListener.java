/*
 * A single completion listener shared by several screens: kind selects which screen target is cast
 * to and what value carries. At playback end each kind resets that screen's player or flags and
 * puts its play or record icons back to their idle images. Kinds other than 1 and 4 first check
 * the screen's destroyed flag. value is hint text for kinds 0, 1 and 5, an icon ImageView for
 * kinds 2 and 6 to 8 and the default, and a SettingsRecord for kind 4.
 */
package adapter;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.ReadDialog;
import com.nordetor.mjxqyy.exercise.exerType4;
import com.nordetor.mjxqyy.dorralin.hbWordRead;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.phonetic.PhoneticExercise;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;
import com.nordetor.mjxqyy.phonetic.PhoneticSayfast;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import app.ads2.SettingsRecord;
import app.dorralin.ui.WordListAdapter;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Selects the branch in onCompletion. A target of another type than that branch expects throws
     * ClassCastException.
     */
    public final int kind;

    public final Object target;

    public final Object value;

    public MediaCompletionListener(Object t, Object v, int k) {
        kind = k;
        target = t;
        value = v;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (kind) {
            case 0: {
                Object mgr = target;
                LetterMain app = (LetterMain) (mgr);
                if (!app.destroyed && app.recordPlayer != null) {
                    app.recordPlayer.reset();
                    // lastIndex 0 marks LetterMain idle again, which RecordClickListener and
                    // ReplayClickListener require before acting.
                    app.lastIndex = 0;
                    app.recordButton.setImageResource(R.drawable.ic_record);
                    BaseFragment.resetPlayIcon(app.playRecordButton);
                    app.unusedFlag = true;
                    if (app.recordingFlag) {
                        String text = (String) value;
                        app.recordText.setText(text);
                    }
                }
                return;
            }
            case 1: {
                Object c = target;
                ReadDialog holder = (ReadDialog) (c);
                if (holder.mediaPlayer != null) {
                    holder.mediaPlayer.reset();
                    holder.playState = 0;
                    holder.recordIcon.setImageResource(R.drawable.ic_record);
                    // Only the icon of the last clicked control is restored; any other id leaves
                    // every icon as it is.
                    int clickedId = holder.lastClickedId;
                    if (clickedId == R.id.ivAudio0) {
                        ReadDialog.showIfFileExists(holder.audio0Icon);
                    } else if (clickedId == R.id.ivAudio1) {
                        ReadDialog.showIfFileExists(holder.audio1Icon);
                    } else if (clickedId == R.id.ivPlayrecord ||
                            clickedId == R.id.rlPlayRecord ||
                            clickedId == R.id.tvPlayrecordText) {
                        ReadDialog.showIfFileExists(holder.playRecordIcon);
                    }
                    holder.recordTimedOut = true;
                    // hasRecorded decides whether the hint text from value replaces recordHint.
                    if (holder.hasRecorded) {
                        String text = (String) value;
                        holder.recordHint.setText(text);
                    }
                }
                return;
            }
            case 2: {
                exerType4 e = (exerType4) (target);
                if (!e.destroyed) {
                    // The tag is reset to Integer 0 together with the idle play icon.
                    Integer tag = 0;
                    ((ImageView) (value)).setTag(tag);
                    ((ImageView) (value)).setImageResource(R.drawable.ic_playdd);
                }
                return;
            }
            case 4: {
                Object l = value;
                SettingsRecord builder = (SettingsRecord) (l);
                // The record is switched off and the adapter redrawn so its list shows the change.
                builder.enabled = false;
                ((WordListAdapter) target).notifyDataSetChanged();
                return;
            }
            case 5: {
                hbWordRead hb = (hbWordRead) (target);
                if (!hb.destroyed && hb.mediaPlayer != null) {
                    hb.mediaPlayer.reset();
                    hb.clickCount = 0;
                    hb.recordImage.setImageResource(R.drawable.ic_record);
                    // hb.index is compared against view ids: ivAudio0 gets level 1, rlPlayRecord
                    // gets its play icon reset, and other ids change neither.
                    int wordId = hb.index;
                    if (wordId == R.id.ivAudio0) {
                        hb.audioImage.setImageLevel(1);
                    } else if (wordId == R.id.rlPlayRecord) {
                        BaseFragment.resetPlayIcon(hb.playRecordImage);
                    }
                    hb.isLoaded = true;
                    if (hb.isReady)
                        hb.recordText.setText((String) value);
                }
                return;
            }
            case 6: {
                PhoneticExercise a = (PhoneticExercise) (target);
                if (!a.destroyed) {
                    ImageView bt = ((ImageView) (value));
                    bt.setImageResource(R.drawable.ic_play_accent);
                }
                return;
            }
            case 7: {
                PhoneticFollow a = (PhoneticFollow) (target);
                if (!a.destroyed) {
                    ImageView bt = ((ImageView) (value));

                    // A null icon is skipped; hf_iv takes ic_playdd and every other icon takes the
                    // accent image.
                    if (bt != null)
                        if (bt.getId() == R.id.hf_iv)
                            bt.setImageResource(R.drawable.ic_playdd);
                        else
                            bt.setImageResource(R.drawable.ic_play_accent);
                }
                return;
            }
            case 8: {
                PhoneticMain a = (PhoneticMain) (target);
                if (!a.destroyed) {
                    ImageView bt = ((ImageView) (value));

                    // The three enImage views take the accent image, and any other icon takes
                    // ic_playdd.
                    if (bt == a.enImage1 || bt == a.enImage2 || bt == a.enImage3)
                        bt.setImageResource(R.drawable.ic_play_accent);
                    else
                        bt.setImageResource(R.drawable.ic_playdd);
                }
                return;
            }
            default: {
                PhoneticSayfast a = (PhoneticSayfast) (target);
                if (!a.destroyed) {
                    // Kind 3 and any other unlisted kind land here.
                    ImageView bt = ((ImageView) (value));
                    bt.setImageResource(R.drawable.ic_playdd);
                }
            }
        }
    }
}
