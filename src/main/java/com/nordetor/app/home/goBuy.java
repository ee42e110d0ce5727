/*
 * Runs the book purchase screen. onViewCreated wires the views and payment buttons and requests
 * the book's details, and onRequestResult handles each server reply according to its funcId: 5
 * fills in the prices, description and content rows, 6 and 8 pass server-built payment parameters
 * to the WeChat SDK, 10 and 11 start a worker thread with the returned result, and 7 fills the
 * order-history list. Whether the book counts as bought is read from MainApp.adManager.loaded, and
 * it is read again on every resume. priceText carries the formatted original price from reply 5 to
 * later resumes.
 */
package com.nordetor.app.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import app.ads.BeforeMainDialog;
import app.core.RequestParams;
import app.dispatch.UiHandler;
import app.tasks.MultiTaskRunnable;
import adapter.ItemClickRouter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class goBuy extends BaseFragment {

    public TableLayout contentTable;
    public TextView bookDetailText, oldPriceText;
    public ScrollView scrollView;
    public ListView orderList;
    /**
     * Formatted original-price label, such as "原价：19.90". It is empty until reply 5 arrives, so a
     * resume before that shows an empty old price.
     */
    public String priceText;

    public Button wxPayButton, aliPayButton, codePayButton;
    /**
     * Despite its name, this holds the current price taken from index 2 of reply 5, not the
     * crossed-out one.
     */
    public int originalPrice;
    /**
     * Replaced by a new handler on every funcId 10 or 11 reply, before the worker thread starts.
     */
    public UiHandler payHelper;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "GoBuy";
        return inflater.inflate(R.layout.fragment_gobuy, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed and cleared here so it does not stay on screen after the view is
        // gone.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs on every resume, so the screen matches MainApp.adManager.loaded whenever it
        // returns. A purchased book hides both payment buttons and reuses the code-pay button for
        // rating.
        if (MainApp.adManager.loaded) {
            // ANDing with the inverted flag clears only the strike-through and leaves the other
            // paint flags unchanged.
            oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            oldPriceText.setText("本书您已购买");
            wxPayButton.setVisibility(View.INVISIBLE);
            aliPayButton.setVisibility(View.INVISIBLE);
            codePayButton.setVisibility(View.VISIBLE);
            codePayButton.setText("打分支持");
        } else {
            oldPriceText.getPaint().setFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.setText(priceText);
            wxPayButton.setVisibility(View.VISIBLE);
            aliPayButton.setVisibility(View.VISIBLE);
            codePayButton.setVisibility(View.VISIBLE);
            codePayButton.setText("扫码支付");
        }
        // Posting runs each resize later on the UI thread, after the text and visibility set above
        // have taken effect.
        wxPayButton.post(new ViewUpdateRunnable(this, 0));
        aliPayButton.post(new ViewUpdateRunnable(this, 1));
        codePayButton.post(new ViewUpdateRunnable(this, 2));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "激活使用");

        HttpPostTask task = new HttpPostTask(activity);
        // Requests book details (funcid 5) for the current book id; the reply comes back through
        // onRequestResult with funcId 5.
        HashMap data = RequestParams.newParams("funcid", String.valueOf(5));
        data.put("bookid", String.valueOf(MainApp.adManager.bookId));
        task.addCommonParams(data);
        task.requestMode = 1;
        task.url = "https://api.example/v3/bookdata/bookdetail";
        task.executeOnExecutor(HttpPostTask.cachedExecutor);

        contentTable = rootView.findViewById(R.id.tbContentlist);

        bookDetailText = rootView.findViewById(R.id.tvBookDetail);

        scrollView = rootView.findViewById(R.id.svBuy);

        orderList = rootView.findViewById(R.id.lvOrderlist);
        // The order list starts hidden, and tab 0 is selected below.
        orderList.setVisibility(View.GONE);
        TabLayout buyTabs = rootView.findViewById(R.id.tbLayout);
        TabLayout.Tab buyTab = buyTabs.getTabAt(0);
        TabLayout.Tab orderTab = buyTabs.getTabAt(1);
        if (buyTab != null) {
            buyTab.setText("付费购买");
        }
        if (orderTab != null) {
            orderTab.setText("历史订单");
        }
        buyTabs.addOnTabSelectedListener(new TabSelectListener(1, this));
        TabLayout.Tab tab = buyTabs.getTabAt(0);
        if (tab != null) {
            tab.select();
        }

        // The cover is decoded from the app's files directory only when a cover name is set.
        // decodeFile returns null for a missing or unreadable file, which leaves the image empty.
        if (MainApp.adManager.coverUrl.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(MainApp.filesDirPath + "/app/" + MainApp.adManager.coverUrl);
            ImageView imageView = rootView.findViewById(R.id.ivBookface);
            imageView.setImageBitmap(bitmap);
        }
        TextView titleText = rootView.findViewById(R.id.tvBuybook);
        titleText.setText(MainApp.adManager.bookTitle);

        TextView subTitleText = rootView.findViewById(R.id.tvBuybooksub);
        subTitleText.setText(MainApp.adManager.author);
        priceText = "";

        oldPriceText = rootView.findViewById(R.id.tvOldprice);
        // The old price is struck through by default because it is shown as a crossed-out price
        // next to the current one.
        oldPriceText.getPaint().setFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        wxPayButton = rootView.findViewById(R.id.btWXBuy);
        aliPayButton = rootView.findViewById(R.id.btAliBuy);
        codePayButton = rootView.findViewById(R.id.btCodePay);
        wxPayButton.setText("微信支付");
        wxPayButton.setOnClickListener(new WeChatPayClickListener(this));
        aliPayButton.setText("支付宝支付");
        aliPayButton.setOnClickListener(new AliPayClickListener(this));
        codePayButton.setText("扫码支付");
        codePayButton.setOnClickListener(new BuyOrMarketClickListener(this));
    }

    @Override
    public final void onRequestResult(int funcId, String message, JSONArray params, String successMsg) {
        // The reply array for funcId 5 holds: 0 a flag, 1 the old price, 2 the new price, 3 the
        // detail HTML, 4 the content lines, 5 the paid amount, 6 the pay time and 7 the end date.
        if (funcId == 5) {
            // A null array means the request failed, so the screen returns to home.
            if (params == null) {
                Toast.makeText(activity.getApplicationContext(), "获取书本信息出错。", Toast.LENGTH_LONG).show();
                activity.navController.navigate(R.id.id_home);
                return;
            }
            // A flag of 0, or a missing flag, shows BeforeMainDialog and returns to home before
            // anything is filled in.
            if (params.optInt(0, 0) == 0) {
                new BeforeMainDialog(activity).show();
                activity.navController.navigate(R.id.id_home);
                return;
            }
            // Missing prices default to 9999, which the formatting below shows as 99.99.
            int oldPrice = params.optInt(1, 9999);
            int newPrice = params.optInt(2, 9999);
            originalPrice = newPrice;
            String bookDetail = params.optString(3, "");
            String bookContent = params.optString(4, "");

            int wxPayAmount = params.optInt(5, -1);
            String orderPayTime = params.optString(6, "");
            String orderEndTime = params.optString(7, "");

            bookDetailText.setText(Html.fromHtml(bookDetail));

            // Amounts are integers in hundredths; the last two digits become the decimals.
            String text;
            // Example: 1990 gives "19" as the integer part and "90" as the decimals, so the label
            // reads "原价：19.90".
            if (oldPrice >= 100) {
                priceText = String.valueOf(oldPrice);
                text = priceText;
                text = text.substring(0, text.length() - 2);
                priceText = priceText.substring(priceText.length() - 2);
                priceText = "原价：" + text + "." + priceText;
            } else {
                // For values from 0 to 99, adding 100 gives three digits, so the last two keep
                // their leading zero: 5 becomes "105", then "05", then "原价：0.05".
                priceText = String.valueOf(oldPrice + 100);
                text = priceText;
                text = text.substring(text.length() - 2);
                priceText = "原价：0." + text;
            }
            TextView newPriceText = rootView.findViewById(R.id.tvNewprice);
            String[] contentLines;
            // For a bought book, the content rows become the payment summary instead of the book's
            // content lines.
            if (MainApp.adManager.loaded) {
                oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                oldPriceText.setText("本书您已购买");
                newPriceText.setVisibility(View.INVISIBLE);
                // Same hundredths formatting as above. The default of -1, used when index 5 is
                // missing, is shown as ￥0.00.
                if (wxPayAmount >= 100) {
                    text = String.valueOf(wxPayAmount);
                    text = "￥" + text.substring(0, text.length() - 2) + "." + text.substring(text.length() - 2);
                } else {
                    if (wxPayAmount >= 0) {
                        text = String.valueOf(wxPayAmount + 100);
                        text = text.substring(text.length() - 2);
                        text = "￥0." + text;
                    } else {
                        text = "￥0.00";
                    }
                }
                contentLines = new String[3];
                contentLines[0] = RequestParams.buildPath("支付金额：", text);
                contentLines[1] = RequestParams.buildPath("支付时间：", orderPayTime);
                contentLines[2] = RequestParams.buildPath("有效日期：", orderEndTime);
            } else {
                // The old price is shown only when it exceeds the new price by more than 50
                // hundredths. For example, 1990 against 1900 is shown, but 1990 against 1940 is
                // hidden.
                if (oldPrice > (newPrice + 50)) {
                    oldPriceText.getPaint().setFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldPriceText.setText(priceText);
                    oldPriceText.setVisibility(View.VISIBLE);
                } else {
                    oldPriceText.setVisibility(View.GONE);
                }
                newPriceText.setVisibility(View.VISIBLE);
                if (newPrice >= 100) {
                    text = String.valueOf(newPrice);
                    text = "￥" + text.substring(0, text.length() - 2) + "." + text.substring(text.length() - 2);
                } else {
                    text = String.valueOf(newPrice + 100);
                    text = "￥0." + text.substring(text.length() - 2);
                }
                newPriceText.setText(text);
                // The content is split on CRLF; empty pieces are skipped in the loop below.
                contentLines = bookContent.split("\r\n");
            }

            // Rows are appended to whatever the table already holds.
            for (String content : contentLines) {
                if (content.length() <= 0) continue;
                TableRow tr = new TableRow(activity);
                TextView tv = new TextView(activity);
                tv.setLineSpacing(0f, 1.2f);
                tv.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                        0, getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tv.setText(content);
                tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                Drawable drawable = getResources().getDrawable(R.drawable.ic_icon_indicator);
                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must
                // be set first or the icon is drawn at zero size.
                drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp28), getResources().getDimensionPixelSize(R.dimen.App_size_dp28));
                tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                tv.setCompoundDrawables(drawable, null, null, null);
                tr.addView(tv);
                contentTable.addView(tr);
            }
        } else if (funcId == 6 || funcId == 8) {
            // The reply array holds: 0 a result code, 1 the text "success", 2 the trade number and
            // 3 a JSON object of payment parameters. Only code 0 together with "success" goes on.
            int resultCode = params.optInt(0, -1);
            String resultText = params.optString(1, "");
            if (resultCode == 0 && resultText.equals("success")) {
                // The trade number is stored before the payment call, so it is kept even if the
                // WeChat checks below fail.
                MainApp.settings.tradeNo = params.optString(2, "");
                JSONObject jsonObject = params.optJSONObject(3);
                if (jsonObject != null) {
                    // Both return_code and result_code must be "SUCCESS". A missing key defaults
                    // to "SUCCESS", so an absent field passes the check.
                    String return_code = jsonObject.optString("return_code", "SUCCESS");
                    if (return_code.equals("SUCCESS")) {
                        return_code = jsonObject.optString("result_code", "SUCCESS");
                        if (return_code.equals("SUCCESS")) {
                            String appId = jsonObject.optString("appid");
                            String nonceStr = jsonObject.optString("noncestr");
                            String packageValue = jsonObject.optString("package");
                            String partnerId = jsonObject.optString("partnerid");
                            String prepayId = jsonObject.optString("prepayid");
                            String timeStamp = jsonObject.optString("timestamp");
                            String sign = jsonObject.optString("sign");
                            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, appId);
                            wxapi.registerApp(appId);
                            // The payment request is sent only when
                            // CommonUtils.checkWeChatAvailable accepts the registered API object;
                            // otherwise this reply has no visible effect.
                            if (CommonUtils.checkWeChatAvailable(wxapi)) {
                                PayReq req = new PayReq();
                                req.appId = appId;
                                req.nonceStr = nonceStr;
                                req.packageValue = packageValue;
                                req.partnerId = partnerId;
                                req.prepayId = prepayId;
                                req.timeStamp = timeStamp;
                                req.sign = sign;
                                wxapi.sendReq(req);
                            }
                        } else {
                            String text = jsonObject.optString("err_code_des", "微信支付失败。");
                            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String text = jsonObject.optString("return_msg", "微信支付调用返回错误。");
                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (funcId == 10 || funcId == 11) {
            payHelper = new UiHandler(this);
            // A missing result defaults to "FAIL". Any other value stores the order id as the
            // trade number and is handed, together with 7, to a MultiTaskRunnable on a new thread.
            String orderId = params.optString(0, "");
            String result = params.optString(1, "FAIL");
            if (!result.equals("FAIL")) {
                MainApp.settings.tradeNo = orderId;
                MultiTaskRunnable runnable = new MultiTaskRunnable(this, result, 7);
                Thread payThread = new Thread(runnable);
                payThread.start();
            }
        } else if (funcId == 7) {
            try {
                ArrayList<BookOrder> orders = new ArrayList<>();
                if (params != null) {
                    JSONArray arr;
                    for (int i = 0; i < params.length(); i++) {
                        // Each element must itself be an array; getJSONArray throws otherwise, and
                        // the catch below then drops the whole list.
                        arr = params.getJSONArray(i);
                        String bookName = arr.optString(0, "");
                        String bookSubName = arr.optString(1, "");
                        String orderNumber = arr.optString(2, "");
                        String createDate = arr.optString(3, "");
                        String orderAmount = arr.optString(4, "");
                        String orderState = arr.optString(5, "");
                        int wxPayAmount = arr.optInt(6, -1);
                        int aliPayAmount = arr.optInt(7, 0);
                        int payWay = arr.optInt(8, 0);
                        int bookId = arr.optInt(9, 0);
                        String orderRemark = arr.optString(10, "");
                        String facePath = MainApp.filesDirPath + "/book" + bookId + "/face/";
                        File file = new File(facePath);
                        // An order is kept only if its book's face directory exists or can be
                        // created; otherwise that row is silently left out.
                        if (file.exists() || file.mkdirs()) {
                            BookOrder order = new BookOrder();
                            order.title = bookName + " " + bookSubName;
                            order.orderNo = orderNumber;
                            order.createTime = createDate;
                            order.amount = orderAmount;
                            order.status = orderState;
                            // Pay-way codes map to labels: 0 WeChat pay, 1 Alipay, 2 WeChat scan,
                            // 3 Alipay scan, 99 created by hand by support, 101 verification code,
                            // and any other value unknown.
                            if (payWay == 0) {
                                order.payType = "微信支付";
                            } else if (payWay == 1) {
                                order.payType = "支付宝支付";
                            } else if (payWay == 2) {
                                order.payType = "微信扫码";
                            } else if (payWay == 3) {
                                order.payType = "支付宝扫码";
                            } else if (payWay == 99) {
                                order.payType = "客服手动生成";
                            } else if (payWay == 101) {
                                order.payType = "验证码";
                            } else {
                                order.payType = "未知";
                            }
                            order.bookId = bookId;
                            order.remark = orderRemark;
                            orders.add(order);
                        }
                    }
                }
                // The list is shown only when at least one order survived the filter above;
                // otherwise a toast says there are no past orders.
                if (orders.size() > 0) {
                    FragmentActivity activity = getActivity();
                    WordDialog adapter = new WordDialog(0);
                    adapter.items = orders;
                    adapter.inflater = LayoutInflater.from(activity);
                    orderList.setAdapter(adapter);
                    orderList.setOnItemClickListener(new ItemClickRouter(8, this));
                } else {
                    Toast.makeText(activity, "您没有任何历史订单。", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any exception while reading the orders skips the adapter and the toast, and is
                // only logged.
                e.printStackTrace();
            }
            // The popup is dismissed after every order-history reply, including one that threw
            // above.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

    }

}
