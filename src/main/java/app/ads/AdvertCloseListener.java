/*
 * A tap only sets the noDelay flag on the advert it was built with.
 */
package app.ads;

import android.view.View;

import com.nordetor.mjxqyy.Advert;

public final class AdvertCloseListener implements View.OnClickListener{

    public final Advert advert;

    public AdvertCloseListener(Advert advert) {
        this.advert = advert;
    }

    @Override
    public void onClick(View v) {
        advert.noDelay = true;
    }
}
