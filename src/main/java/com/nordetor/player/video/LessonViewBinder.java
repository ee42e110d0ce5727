/*
 * Binds SimpleAdapter row values to views. Strings go into text views, and a number bound to a
 * RelativeLayout row sets its lock state. A value of 0 gives the dark background, shows the lock
 * icon and hides the free tag. Any other value gives the light background and hides the lock, and
 * the free tag is shown only when the value is below 100. Modes 0 and 2 and the default behave the
 * same way. Mode 1 handles only RelativeLayout rows and also accepts numeric strings and doubles.
 * A return of false leaves the view to the adapter's own binding.
 */
package com.nordetor.player.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

public final class LessonViewBinder implements SimpleAdapter.ViewBinder {

    /**
     * Selects the branch of setViewValue; only 1 differs from the rest.
     */
    public final int mode;

    public LessonViewBinder(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        // Used by modes 0 and 2 and the default branch; mode 1 keeps its own checkFlag instead.
        int value;
        switch (mode) {
            case 0:
                if (view instanceof TextView && data instanceof String) {
                    TextView tv = (TextView) view;
                    tv.setText((String) data);
                } else if (view instanceof RelativeLayout && data instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout) view;
                    value = (Integer) data;
                    // The row layout must contain ivLock and tvFree, because both views are
                    // changed in every branch below.
                    ImageView lockIcon = layout.findViewById(R.id.ivLock);
                    TextView freeTag = layout.findViewById(R.id.tvFree);
                    // For example, 0 shows the row as locked, 50 or -1 unlocks it and shows the
                    // free tag, and 100 or more unlocks it with no tag.
                    if (value == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources()
                                .getColor(R.color.colorPrimaryDark));
                        lockIcon.setVisibility(View.VISIBLE);
                        freeTag.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources()
                                .getColor(R.color.colorPrimary));
                        lockIcon.setVisibility(View.GONE);
                        if (value < 100) {
                            freeTag.setVisibility(View.VISIBLE);
                        } else {
                            freeTag.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // False sends the pair to SimpleAdapter's own binding, which sets text on a
                    // TextView but throws IllegalStateException for a RelativeLayout, since that
                    // view is neither Checkable, TextView nor ImageView.
                    return false;
                }
                return true;
            case 1:
                // In mode 1 text views are never bound here, so their values fall through to the
                // adapter's default binding.
                if (view instanceof RelativeLayout) {
                    RelativeLayout layout = (RelativeLayout) view;
                    int checkFlag;
                    if (data instanceof Integer) {
                        checkFlag = (Integer) data;
                    } else if (data instanceof String) {
                        String text = (String) data;
                        checkFlag = 0;
                        try {
                            // "12" gives 12, while "abc" or an empty string fails to parse and
                            // leaves 0, which shows the row as locked.
                            checkFlag = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            // not a number: keep 0
                        }
                    } else if (data instanceof Double) {
                        double value1 = (Double) data;
                        // The cast truncates toward zero, so 99.9 becomes 99 and shows the free
                        // tag, and 0.5 becomes 0 and locks the row.
                        checkFlag = (int) value1;
                    } else {
                        // Null and any other type count as 0, so the row is shown as locked.
                        checkFlag = 0;
                    }
                    ImageView lockIcon = layout.findViewById(R.id.ivLock);
                    TextView freeTag = layout.findViewById(R.id.tvFree);
                    if (checkFlag == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources()
                                .getColor(R.color.colorPrimaryDark));
                        lockIcon.setVisibility(View.VISIBLE);
                        freeTag.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources()
                                .getColor(R.color.colorPrimary));
                        lockIcon.setVisibility(View.GONE);
                        if (checkFlag < 100) {
                            freeTag.setVisibility(View.VISIBLE);
                        } else {
                            freeTag.setVisibility(View.GONE);
                        }
                    }
                } else {
                    return false;
                }
                return true;
            // Same handling as mode 0.
            case 2:
                if (view instanceof TextView && data instanceof String) {
                    TextView tv = (TextView) view;
                    tv.setText((String) data);
                } else if (view instanceof RelativeLayout && data instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout) view;
                    value = (Integer) data;
                    ImageView lockIcon = layout.findViewById(R.id.ivLock);
                    TextView freeTag = layout.findViewById(R.id.tvFree);
                    if (value == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources()
                                .getColor(R.color.colorPrimaryDark));
                        lockIcon.setVisibility(View.VISIBLE);
                        freeTag.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources()
                                .getColor(R.color.colorPrimary));
                        lockIcon.setVisibility(View.GONE);
                        if (value < 100) {
                            freeTag.setVisibility(View.VISIBLE);
                        } else {
                            freeTag.setVisibility(View.GONE);
                        }
                    }
                } else {
                    return false;
                }
                return true;
            // Same handling as mode 0, and it also covers any mode value not listed above.
            default:
                if (view instanceof TextView && data instanceof String) {
                    TextView tv = (TextView) view;
                    tv.setText((String) data);
                } else if (view instanceof RelativeLayout && data instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout) view;
                    value = (Integer) data;
                    ImageView lockIcon = layout.findViewById(R.id.ivLock);
                    TextView freeTag = layout.findViewById(R.id.tvFree);
                    if (value == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources()
                                .getColor(R.color.colorPrimaryDark));
                        lockIcon.setVisibility(View.VISIBLE);
                        freeTag.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources()
                                .getColor(R.color.colorPrimary));
                        lockIcon.setVisibility(View.GONE);
                        if (value < 100) {
                            freeTag.setVisibility(View.VISIBLE);
                        } else {
                            freeTag.setVisibility(View.GONE);
                        }
                    }
                } else {
                    return false;
                }
                return true;
        }
    }
}
