/*
 * Starts or pauses playback on a DtTextOnline screen, reading the action button's label as the
 * current state. On "播放", startIndex resets to 0 and playItem begins with autoplay on, at the
 * current item's index or at 0 when no item is set. Any other label calls pausePlayback.
 */
package com.nordetor.mjxqyy.tingxie;

import android.view.View;

import app.ads2.PriceInfo;

public final class TextOnlinePlayClickListener implements View.OnClickListener {
    public final DtTextOnline owner;

    public TextOnlinePlayClickListener(DtTextOnline dtTextOnline) {
        this.owner = dtTextOnline;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        DtTextOnline dtTextOnline = this.owner;
        if (dtTextOnline.btAction.getText().toString().equals("播放")) {
            dtTextOnline.startIndex = 0;
            PriceInfo textPlayback = dtTextOnline.currentItem;
            if (textPlayback == null) {
                DtTextOnline.playItem(dtTextOnline, 0, true);
                return;
            } else {
                DtTextOnline.playItem(dtTextOnline, textPlayback.index, true);
                return;
            }
        }
        DtTextOnline.pausePlayback(dtTextOnline);
    }
}
