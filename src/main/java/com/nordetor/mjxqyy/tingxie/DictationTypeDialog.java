/*
 * Builds a dialog where the user picks one of four dictation modes and, for the word modes, a set
 * of word levels. The constructor inflates the layout and shows or hides the level rows and the
 * word and text sections from values on MainApp. It also wires the four buttons to onClick.
 * onClick records the choice in dictationType and levelMask, then dismisses the dialog, which
 * triggers the DismissDispatchListener built with this object.
 */
package com.nordetor.mjxqyy.tingxie;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.DismissDispatchListener;
import com.nordetor.mjxqyy.application.MainApp;
import app.tasks.ItemSelectListener;

public final class DictationTypeDialog implements View.OnClickListener {

    public final View rootView;

    public final ItemSelectListener listener;
    public Dialog dialog;
    /**
     * Holds 0 until a button is pressed. btTextPaper, btTextOnline, btWordPaper and btWordOnline
     * then set it to 1, 2, 3 and 4 in that order. Dismissing the dialog any other way leaves the
     * value unchanged.
     */
    public int dictationType;
    // Bit flags of the selected word levels (1, 2, 4, 8)
    public int levelMask;
    public final CheckBox level1CheckBox;
    public final CheckBox level2CheckBox;
    public final CheckBox level3CheckBox;
    public final CheckBox level4CheckBox;

    public DictationTypeDialog(Context context, ItemSelectListener callback) {
        this.listener = callback;
        dictationType = 0;
        levelMask = 0;
        rootView = View.inflate(context, R.layout.dialog_dictationtype, null);
        dialog = new Dialog(context, R.style.DialogTools);

        Button btTextPaper = rootView.findViewById(R.id.btTextPaper);
        Button btTextOnline = rootView.findViewById(R.id.btTextOnline);
        Button btWordPaper = rootView.findViewById(R.id.btWordPaper);
        Button btWordOnline = rootView.findViewById(R.id.btWordOnline);
        LinearLayout llWord = rootView.findViewById(R.id.llWord);
        LinearLayout llText = rootView.findViewById(R.id.llText);
        level1CheckBox = rootView.findViewById(R.id.cbLevel1);
        level2CheckBox = rootView.findViewById(R.id.cbLevel2);
        level3CheckBox = rootView.findViewById(R.id.cbLevel3);
        level4CheckBox = rootView.findViewById(R.id.cbLevel4);
        LinearLayout llLevel1 = rootView.findViewById(R.id.llLevel1);
        LinearLayout llLevel2 = rootView.findViewById(R.id.llLevel2);
        // The level rows llLevel1 and llLevel2 are shown only when MainApp.adsPaused is true. This
        // matches onClick, which reads the check boxes only in that case.
        if (MainApp.adsPaused) {
            llLevel1.setVisibility(View.VISIBLE);
            llLevel2.setVisibility(View.VISIBLE);
        }
        else {
            llLevel1.setVisibility(View.GONE);
            llLevel2.setVisibility(View.GONE);
        }

        // Each section is hidden when its counter is zero or negative, so its buttons cannot be
        // pressed.
        if (MainApp.adManager.progress > 0) {
            llWord.setVisibility(View.VISIBLE);
        }
        else {
            llWord.setVisibility(View.GONE);
        }
        if (MainApp.adManager.totalPages > 0) {
            llText.setVisibility(View.VISIBLE);
        }
        else {
            llText.setVisibility(View.GONE);
        }

        btTextPaper.setOnClickListener(this);
        btTextOnline.setOnClickListener(this);
        btWordPaper.setOnClickListener(this);
        btWordOnline.setOnClickListener(this);

        // The dismiss listener receives this object. onClick sets the fields before calling
        // dismiss(), so they already hold the choice when the listener fires.
        dialog.setOnDismissListener(new DismissDispatchListener(3, this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btTextPaper) {
            dictationType = 1;
            dialog.dismiss();
        }
        else if (v.getId() == R.id.btTextOnline) {
            dictationType = 2;
            dialog.dismiss();
        }
        else if (v.getId() == R.id.btWordPaper) {
            // The mask is rebuilt from scratch on each press. With levels 1 and 3 checked it is 1
            // | 4 = 5, and with none checked it stays 0. When adsPaused is false the boxes are
            // ignored and all four bits are set (0xF = 15).
            levelMask = 0;
            if (MainApp.adsPaused) {
                if (level1CheckBox.isChecked()) {
                    levelMask |= 1;
                }
                if (level2CheckBox.isChecked()) {
                    levelMask |= 2;
                }
                if (level3CheckBox.isChecked()) {
                    levelMask |= 4;
                }
                if (level4CheckBox.isChecked()) {
                    levelMask |= 8;
                }
            }
            else {
                levelMask = 0xF;
            }
            dictationType = 3;
            dialog.dismiss();
        }
        else if (v.getId() == R.id.btWordOnline) {
            // Uses the same level mask rule as the paper word button; only dictationType differs.
            levelMask = 0;
            if (MainApp.adsPaused) {
                if (level1CheckBox.isChecked()) {
                    levelMask |= 1;
                }
                if (level2CheckBox.isChecked()) {
                    levelMask |= 2;
                }
                if (level3CheckBox.isChecked()) {
                    levelMask |= 4;
                }
                if (level4CheckBox.isChecked()) {
                    levelMask |= 8;
                }
            }
            else {
                levelMask = 0xF;
            }
            dictationType = 4;
            dialog.dismiss();
        }
    }

}
