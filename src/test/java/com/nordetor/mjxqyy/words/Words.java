package com.nordetor.mjxqyy.words;

import android.view.View;
import android.widget.AdapterView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;

/** Steps shared by the word tests: the ways the program itself joins the word pages. */
final class Words {
    private Words() {
    }

    static <T extends View> T view(MainActivity main, int id) {
        return main.fragment.rootView.findViewById(id);
    }

    /** Home tile 单词学习 -> the unit grid, filled from the server (100). */
    static AdapterView<?> openUnits(MainActivity main) {
        AppHost.openTile(main, "单词学习");
        AdapterView<?> grid = view(main, R.id.gvUnitlist);
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0 && main.fragment.popupWindow == null);
        return grid;
    }

    /** Taps an item of the list/grid the page shows (its own item listener). */
    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Units -> the first (free) unit's word list, its words loaded (110) and downloaded. */
    static AdapterView<?> openWordList(MainActivity main) {
        AdapterView<?> grid = openUnits(main);
        tapItem(grid, 0);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordlist && main.fragment.isResumed());
        AdapterView<?> list = view(main, R.id.lvWords);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && main.fragment.popupWindow == null);
        return list;
    }

    /**
     * The microphone: 0.7 s of a 440 Hz tone of the given amplitude (0 = silence), then nothing;
     * and the permission to record.
     */
    static void microphone(MainActivity main, double amplitude) {
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        final byte[] pcm = new byte[22400];
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        final int[] pos = {0};
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                int n = Math.min(Math.min(size, 3200), pcm.length - pos[0]);
                System.arraycopy(pcm, pos[0], data, offset, n);
                pos[0] += n;
                return n;
            }
        });
    }

    /** Touches a view as a finger does (the letter tiles and spelling keys react to touches). */
    static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** On the word list: selects a mode button and taps it again to start at the first word. */
    static void startMode(MainActivity main, int button, int destination) {
        View b = view(main, button);
        b.performClick();
        if (main.navController.getCurrentDestination().getId() != destination)
            AppHost.tapTo(main, b, destination);
        else
            AppHost.waitFor(() -> main.fragment.isResumed());
    }
}
