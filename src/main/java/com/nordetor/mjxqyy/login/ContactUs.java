/*
 * Builds a contact screen with three rows, each with an arrow icon, and fills them from server
 * replies. onViewCreated looks up the views into public fields, hides the report text and the
 * WeChat block, starts a request with funcid 98, and gives this fragment to a click listener on
 * each row. onRequestResult then switches on each reply's funcid. Reply 68 shows a service number,
 * 98 fills the WeChat id, email and QR image, and 109 shows report HTML. Replies write to the
 * fields set in onViewCreated, so they can only be handled after that method has run.
 */
package com.nordetor.mjxqyy.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import app.wechat.ContactToggleListener;
import app.wechat.ReportClickListener;
import app.wechat.ContactUsRevealListener;
import app.wechat.ShareWebpageListener;

import org.json.JSONArray;

public class ContactUs extends BaseFragment {

    /**
     * View fields are public and assigned in onViewCreated. The row listeners receive this
     * fragment, so they can reach these fields, and onRequestResult writes to them.
     */
    public ImageView contactArrow;
    public LinearLayout wxLayout;
    public ImageView wxCodeImage;
    public TextView wxCodeText;

    public ImageView serviceArrow;
    public TextView serviceText;

    public ImageView reportArrow;
    public TextView reportText;

    public TextView emailText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ContactUs";
        // Inflate the layout for this fragment
        View contactUsFragment = inflater.inflate(R.layout.fragment_contactus, container, false);
        return contactUsFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call runs first, and the lookups below go through rootView rather than the view
        // parameter.
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "联系我们");

        LinearLayout contactLayout = (LinearLayout) rootView.findViewById(R.id.llContactus);
        contactArrow = (ImageView) rootView.findViewById(R.id.ivContactArrow);
        wxLayout = (LinearLayout)rootView.findViewById(R.id.llWX);
        wxCodeImage = (ImageView) rootView.findViewById(R.id.ivWXCode);
        wxCodeText =  (TextView)rootView.findViewById(R.id.tvWXCode);

        LinearLayout serviceLayout = (LinearLayout)rootView.findViewById(R.id.llService);
        serviceArrow = (ImageView) rootView.findViewById(R.id.ivServiceArrow);
        serviceText =  (TextView)rootView.findViewById(R.id.tvService);

        LinearLayout reportLayout = (LinearLayout)rootView.findViewById(R.id.llReport);
        reportArrow = (ImageView) rootView.findViewById(R.id.ivReportArrow);
        reportText = (TextView)rootView.findViewById(R.id.tvReport);

        emailText =  (TextView)rootView.findViewById(R.id.tvEmail);

        LinearLayout wxServiceLayout = (LinearLayout)rootView.findViewById(R.id.llWXService);
        // With ads disabled, the WeChat service row is removed from the layout entirely (GONE),
        // not just hidden.
        if(MainApp.adsDisabled){
            wxServiceLayout.setVisibility(View.GONE);
        }

        // The scrolling movement method lets long report HTML from a funcid 109 reply scroll
        // inside the TextView. The text stays hidden until that reply arrives.
        reportText.setMovementMethod(ScrollingMovementMethod.getInstance());
        reportText.setVisibility(View.GONE);
        wxLayout.setVisibility(View.GONE);
        // The tag works as a flag: it is 0 here, and only a funcid 68 reply with a positive number
        // sets it to 1.
        serviceText.setTag(0);

         HttpPostTask getQcodeTask = new HttpPostTask(activity);
        HashMap params_getqcode_62 = new HashMap();
        // funcid 98 is the value onRequestResult switches on, so this reply lands in case 98
        // there.
        params_getqcode_62.put("funcid", String.valueOf(98));
        params_getqcode_62.put("servtype", "1");

        getQcodeTask.addCommonParams(params_getqcode_62);
        getQcodeTask.requestMode = 1;
        getQcodeTask.url = "https://app.example/v3/Ufiles/getqcode";
        // Runs on HttpPostTask.cachedExecutor with no arguments, and the reply comes back through
        // onRequestResult.
        getQcodeTask.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);

        contactLayout.setOnClickListener(new ContactToggleListener(this));
        serviceLayout.setOnClickListener(new ContactUsRevealListener(this));
        reportLayout.setOnClickListener(new ReportClickListener(this));

    }

    @Override
    public void onRequestResult(int funcID, String funcName, JSONArray info, String respContent) {
        switch (funcID){
            case 68:
                // A missing or non-numeric first element yields -1. Zero and negatives leave the
                // row unchanged, while 5, for example, is shown as "5", sets the tag to 1 and
                // turns the arrow up.
                int serviceNum=info.optInt(0,-1);
                if(serviceNum>0){
                    serviceText.setText(String.valueOf(serviceNum));
                    serviceText.setTag(1);
                    serviceArrow.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case 98:
                String qNo=info.optString(0,"");//客服微信号
                String qFile=info.optString(1,"");//二维码图片文件名
                String qStr=info.optString(2,"");
                String fileuri=info.optString(3,"");
                String strmsg=info.optString(4,"");
                String qMail=info.optString(5,"");//客服邮箱

                wxCodeText.setText(qNo);
                emailText.setText(qMail);

                // The QR image is cached in the files directory under its file name. Once a file
                // of that name exists, it is decoded instead of regenerated, whatever qStr holds.
                String qrpath=MainApp.filesDirPath+"/"+qFile;
                Bitmap wxbmp = null;
                File qrqfile = new File(qrpath);
                if (!qrqfile.exists()){
                    try {
                        // createNewFile returns false if the file already appeared, and wxbmp then
                        // stays null.
                        if(qrqfile.createNewFile()){
                            // Encodes qStr at 240 by 240 pixels, black on white, and passes in the
                            // logo_bar drawable.
                            wxbmp = CommonUtils.createQrCode(qStr,240,240,"1",Color.BLACK, Color.WHITE,BitmapFactory.decodeResource(getResources(), R.drawable.logo_bar));
                            if(wxbmp!=null){
                                FileOutputStream fos = new FileOutputStream(qrqfile);
                                // Written as a JPEG at quality 100, so later replies with the same
                                // file name decode it from disk.
                                wxbmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                            }else {
                                // Generation returned null, so the empty file is removed. The next
                                // reply then retries instead of decoding an empty file.
                                qrqfile.delete();
                            }
                        }
                    } catch (IOException e) {
                        // The failure is logged and the partial file removed, and wxbmp keeps
                        // whatever it held. The section below is still shown.
                        e.printStackTrace();
                        qrqfile.delete();
                    }
                }else {
                    // BitmapFactory.decodeFile returns null when the file can't be decoded, for
                    // example when it is zero-length.
                    wxbmp=BitmapFactory.decodeFile(qrpath);
                }
                // wxbmp can be null at this point. The drawable then has no bitmap, and the image
                // view shows nothing.
                BitmapDrawable Qdrawable = new BitmapDrawable(getResources(), wxbmp);
                wxCodeImage.setImageDrawable(Qdrawable);
                // The share listener is attached unless ads are disabled and the ad manager hasn't
                // loaded. With ads disabled but loaded true, it is still attached.
                if(!MainApp.adsDisabled||MainApp.adManager.loaded){
                    wxCodeImage.setOnClickListener(new ShareWebpageListener(this));
                }
                contactArrow.setImageResource(R.drawable.ic_arrow_up);
                // The WeChat block, hidden in onViewCreated, is shown here with its arrow pointing
                // up.
                wxLayout.setVisibility(View.VISIBLE);
                break;
            case 109:
                // Only this case checks info for null before reading it.
                if(info!=null){
                    String s1=info.optString(0,"");
                    // The first string is parsed as HTML. An absent value gives empty text but
                    // still reveals the row.
                    reportText.setText(Html.fromHtml(s1));
                    reportText.setVisibility(View.VISIBLE);
                    reportArrow.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            default:
                break;
        }
    }

}
