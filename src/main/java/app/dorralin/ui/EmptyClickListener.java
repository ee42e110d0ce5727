/*
 * A click listener whose onClick does nothing, so clicks on its view are absorbed.
 */
package app.dorralin.ui;

import android.view.View;

/**
 * Empty click listener.
 */
public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

    }
}
