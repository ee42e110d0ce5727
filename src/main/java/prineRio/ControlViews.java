/*
 * Plain field holder with no behaviour that groups a playback control row with its image buttons
 * and text views.
 */
package prineRio;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ControlViews {

    public LinearLayout controlLayout;
    public ImageView prevButton;
    public ImageView playButton;
    public ImageView replayButton;
    public ImageView nextButton;

    public TextView timeView;
    public ImageView recordButton;
    public TextView titleView;
    public TextView durationView;
}
