/*
 * Fills the product information page: the book cover, title and author, a user and book id line,
 * the app name and version, policy links and a QR image. These come from MainApp state and the
 * local "/app/" folder. One ProductClickListener handles the policy and license rows, the two
 * policy texts, and the product and recommend rows when they are enabled. The QR image comes from
 * a cached file or is fetched by QrCodeDownloader when the file is missing. onRequestResult
 * handles replies tagged 102, 101 or 108 by starting a ResourceDownloader with the first string of
 * the array.
 */
package com.nordetor.mjxqyy.settings;

import app.core.RequestParams;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.QrCodeDownloader;
import com.nordetor.mjxqyy.utilitis.ResourceDownloader;

import java.io.File;

import app.main.ProductClickListener;

import org.json.JSONArray;

public class productInfo
extends BaseFragment {
    /**
     * Folder path ending in "/app/"; the cover and QR paths are built by appending file names to
     * it.
     */
    public String appDir;
    public ImageView policyArrow;
    public TextView policyText1;
    public TextView policyText2;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.pageKey = "ProductInfo";
        return layoutInflater.inflate(R.layout.fragment_productinfo, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.activity.setTitles(MainApp.adManager.bookTitle, "\u4ea7\u54c1\u4fe1\u606f");
        LinearLayout llPolicy = (LinearLayout)this.rootView.findViewById(R.id.llPolicy);
        LinearLayout linearLayout = (LinearLayout)this.rootView.findViewById(R.id.llLicense);
        LinearLayout linearLayout2 = (LinearLayout)this.rootView.findViewById(R.id.llProduct);
        LinearLayout linearLayout3 = (LinearLayout)this.rootView.findViewById(R.id.llRecommend);
        TextView tvVersion = (TextView)this.rootView.findViewById(R.id.tvVersion);
        this.policyText1 = (TextView)this.rootView.findViewById(R.id.tvPolicy_1);
        this.policyText2 = (TextView)this.rootView.findViewById(R.id.tvPolicy_2);
        this.policyArrow = (ImageView)this.rootView.findViewById(R.id.ivPolicyArrow);
        // If the folder is missing and cannot be created, the method returns early, leaving every
        // text, image and click listener unset.
        this.appDir = RequestParams.buildPath(new StringBuilder(), MainApp.filesDirPath, "/app/");
        File file = new File(this.appDir);
        if (!file.exists() && !file.mkdirs()) {
            return;
        }
        tvVersion.setText("\u7248\u672c\uff1a1.0.6(10000600)");
        // BitmapFactory.decodeFile returns null for a missing or unreadable cover file, so the
        // book image is then left empty.
        Bitmap bitmap = BitmapFactory.decodeFile(this.appDir + MainApp.adManager.coverUrl);
        ((ImageView)this.rootView.findViewById(R.id.ivBook)).setImageBitmap(bitmap);
        String bookText = "\u5f53\u524d\u8bfe\u672c\uff1a" + MainApp.adManager.bookTitle + " " + MainApp.adManager.author;
        ((TextView)this.rootView.findViewById(R.id.tvBook)).setText(bookText);
        // After its label, the id line reads like A5-B12 for user id 5 and book id 12.
        String userText = "\u7528\u6237ID\uff1aA" + MainApp.settings.userId + "-B" + MainApp.adManager.bookId;
        ((TextView)this.rootView.findViewById(R.id.tvUser)).setText(userText);
        ProductClickListener listener = new ProductClickListener(this);
        llPolicy.setOnClickListener(listener);
        linearLayout.setOnClickListener(listener);
        this.policyText1.setOnClickListener(listener);
        this.policyText2.setOnClickListener(listener);
        // underline the policy links
        this.policyText1.getPaint().setFlags(8);
        this.policyText1.getPaint().setAntiAlias(true);
        this.policyText2.getPaint().setFlags(8);
        this.policyText2.getPaint().setAntiAlias(true);
        ImageView ivProduct = (ImageView)this.rootView.findViewById(R.id.ivProduct);
        // A book id of 0 hides the product image, and the product row gets no click listener.
        if (MainApp.adManager.bookId == 0) {
            ivProduct.setVisibility(View.INVISIBLE);
        } else {
            ivProduct.setVisibility(View.VISIBLE);
            linearLayout2.setOnClickListener(listener);
        }
        // The recommend row is hidden only when ads are disabled and the ad manager has not
        // loaded; in every other case it is clickable.
        if (MainApp.adsDisabled && !MainApp.adManager.loaded) {
            linearLayout3.setVisibility(View.GONE);
        } else {
            linearLayout3.setOnClickListener(listener);
        }
        ((TextView)this.rootView.findViewById(R.id.tvAppname)).setText(this.getString(R.string.app_name));
        ImageView ivQRCode = (ImageView)this.rootView.findViewById(R.id.ivQRCode);
        // Stays hidden until an image exists: a cached file is shown at once, and otherwise the
        // downloader receives the target file and this view.
        ivQRCode.setVisibility(View.INVISIBLE);
        String qrPath = RequestParams.buildPath(new StringBuilder(), this.appDir, "img_appqcode.jpg");
        File qrFile = new File(qrPath);
        if (!qrFile.exists()) {
            new QrCodeDownloader(this, qrFile, ivQRCode).start();
        } else {
            ivQRCode.setImageURI(Uri.fromFile(qrFile));
            ivQRCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onRequestResult(int n, String string2, JSONArray jSONArray, String string3) {
        if (n == 102) {
            if (jSONArray != null) {
                string2 = jSONArray.optString(0, "");
                new ResourceDownloader(1, this.activity, string2).start();
            }
        } else if (n == 101) {
            if (jSONArray != null) {
                string2 = jSONArray.optString(0, "");
                new ResourceDownloader(2, this.activity, string2).start();
            }
        } else if (n == 108 && jSONArray != null) {
            string2 = jSONArray.optString(0, "");
            new ResourceDownloader(0, this.activity, string2).start();
        }
    }
}
