package com.nordetor.mjxqyy.letters;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the letter and phonetics tests: the ways the program itself joins those pages. */
final class Letters {
    private Letters() {
    }

    static <T extends View> T view(MainActivity main, int id) {
        return main.fragment.rootView.findViewById(id);
    }

    /** Waits until the list/grid with the given id on the current page shows its rows. */
    static AdapterView<?> list(MainActivity main, int id) {
        AppHost.waitFor(() -> main.fragment.rootView.findViewById(id) != null);
        AdapterView<?> list = view(main, id);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** Taps an item of the list/grid the page shows (its own item listener). */
    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Taps an item and waits for the page it opens. */
    static void tapItemTo(MainActivity main, AdapterView<?> list, int position, int destination) {
        tapItem(list, position);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == destination && main.fragment.isResumed());
    }

    /** Runs the action and returns the dialog it shows (a new one), or fails. */
    static Dialog dialogOf(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Loudness of the stand-in microphone: 0 is silence. */
    static volatile short loudness;

    /** The microphone: 20 ms (640 bytes) per read, in real time, a square wave of the set loudness. */
    static void microphone() {
        loudness = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                sleep(20);
                int n = Math.min(size, 640);
                for (int i = 0; i + 1 < n; i += 2) {
                    short v = (short) ((i / 2) % 40 < 20 ? loudness : -loudness);
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                return n;
            }
        });
    }

    /** Lets real time pass (the recorder thread reads the stand-in microphone in real time). */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the dialog is the buy notice (BeforeMainDialog). */
    static boolean isBuyNotice(Dialog dialog) {
        return dialog.findViewById(R.id.btSelect) != null;
    }
}
