/*
 * Handles a tap on an Advert. Nothing happens while MainApp.adsDisabled is set. Otherwise it sets
 * needRestart and reads the selected record's actionType: 0 opens the link in a viewer, 2 opens a
 * market details page, and any other type only sets the flag.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.ads2.NoteRecord;
import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.application.MainApp;

public final class AdvertClickListener implements View.OnClickListener{

    public final Advert advert;

    public AdvertClickListener(Advert advert) {
        this.advert = advert;
    }

    @Override
    public void onClick(View v) {
        if (MainApp.adsDisabled) {
            return;
        }
        advert.needRestart = true;
        NoteRecord selectedItem = advert.selectedAdvert;
        int type = selectedItem.actionType;
        if (type == 0) {
            Uri wehiteUri = Uri.parse(selectedItem.link);
            Intent weibolink = new Intent(Intent.ACTION_VIEW, wehiteUri);
            advert.startActivity(weibolink);
        } else if (type ==2) {
            try {
                Uri uri = Uri.parse("market://details?id=" + advert.selectedAdvert.link);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                advert.startActivity(it);
            } catch (Exception e) {
                Toast.makeText(advert, "您的手机没有安装Android应用市场。", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
