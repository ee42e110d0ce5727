/*
 * On click, builds up to six text lines from the cross game's labels and values and shows them in
 * a non-cancelable dialog. The MultiTypeHolder is built from the activity, the lines and a
 * DialogCallback. It supplies the dialog in its primary slot and the content view in its secondary
 * slot.
 */
package listeners;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import app.callback.DialogCallback;
import VeldaLix.MultiTypeHolder;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.games.gameCross;

public final class ShowDialogListener implements View.OnClickListener {

    public final gameCross cross;

    public ShowDialogListener(gameCross cross) {
        this.cross = cross;
    }

    @Override
    public void onClick(View v) {

        String leftline1, leftline2, leftline3, leftline4, leftline5, leftline6;


        leftline1 = "";
        leftline2 = "";
        leftline3 = "";
        leftline4 = "";
        leftline5 = "";
        leftline6 = "";

        // A line stays empty when its label is empty; otherwise label A and value B give the line
        // "A  B", joined by two spaces.
        if(!cross.label1.equals("")) leftline1 = cross.label1 + "  " + cross.value1;
        if(!cross.label2.equals("")) leftline2 = cross.label2 + "  " + cross.value2;
        if(!cross.label3.equals("")) leftline3 = cross.label3 + "  " + cross.value3;
        if(!cross.label4.equals("")) leftline4 = cross.label4 + "  " + cross.value4;
        if(!cross.label5.equals("")) leftline5 = cross.label5 + "  " + cross.value5;
        if(!cross.label6.equals("")) leftline6 = cross.label6 + "  " + cross.value6;



        final MultiTypeHolder holder = new MultiTypeHolder(cross.activity,leftline1, leftline2, leftline3, leftline4, leftline5, leftline6,
                new DialogCallback(13));
        Dialog dialog = (Dialog) holder.primary;
        // The dialog is set up and shown only when both it and its window exist.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView((View) holder.secondary);
            // The dialog width is 88% of the screen width, so a 1000-pixel-wide screen gives 880,
            // while the height wraps the content.
            int dialogWidth = (int) (MainApp.screenWidth * 0.88);
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
