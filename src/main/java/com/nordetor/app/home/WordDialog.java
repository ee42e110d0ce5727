/*
 * A ListView adapter that builds one of several row kinds, chosen by the final type field. Type 0
 * shows order rows with covers, type 1 shows three-text word rows, type 3 shows single-title rows,
 * and type 2 and every other value show titled rows with a lock marker. Each branch inflates its
 * layout once, keeps a holder in the view's tag and reuses that holder when the list recycles the
 * row. Every element of items must be the class its branch casts to, or getView throws
 * ClassCastException.
 */
package com.nordetor.app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;

import java.io.File;
import java.util.ArrayList;

public final class WordDialog extends BaseAdapter {
    /**
     * Row data, cast per type in getView.
     */
    public ArrayList items;
    public LayoutInflater inflater;

    // Selects which kind of list row this adapter builds.
    public final int type;

    /**
     * Leaves items and inflater null; the caller must set both public fields before the list asks
     * for rows.
     */
    public WordDialog(int type) {
        this.type = type;
    }

    /**
     * Type 1 shows app.ads2.BookRecord rows.
     */
    public WordDialog(Context context, ArrayList arrayList) {
        // Overload resolution picks this constructor only when the argument's static type is a
        // Context other than FragmentActivity; a FragmentActivity argument goes to the type 4
        // constructor.
        this.type = 1;
        this.items = arrayList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Type 4 falls to the default branches: app.ads2.TextBlock rows with SimpleUnitList holders.
     */
    public WordDialog(FragmentActivity activity, ArrayList items) {
        this.type = 4;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getCount() {
        // Only type 1 treats a null list as empty and reports 0 rows; every other type calls
        // size() directly and throws NullPointerException on null items.
        switch (type) {
        case 0:
            return this.items.size();
        case 1:
            ArrayList<app.ads2.BookRecord> arrayList = this.items;
            return arrayList != null ? arrayList.size() : 0;
        case 2:
            return this.items.size();
        case 3:
            return this.items.size();
        default:
            return this.items.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        // Each type returns the raw list element, so callers must cast it to the class that type's
        // getView uses.
        switch (type) {
        case 0:
            return this.items.get(i);
        case 1:
            return this.items.get(i);
        case 2:
            return this.items.get(i);
        case 3:
            return this.items.get(i);
        default:
            return this.items.get(i);
        }
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id for each type, so a row's id shifts when items are
        // inserted or removed before it.
        switch (type) {
        case 0:
            return (long) i;
        case 1:
            return (long) i;
        case 2:
            return (long) i;
        case 3:
            return (long) i;
        default:
            return (long) i;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {

        // Recycled views can be trusted to carry this branch's holder because type is final, so
        // one adapter never mixes row layouts.
        switch (type) {
        case 0:
            OrderViewHolder viewHolder;
            if (view == null) {
                // attachToRoot is false because the ListView adds the returned row itself.
                view = this.inflater.inflate(R.layout.item_orderlist, viewGroup, false);
                viewHolder = new OrderViewHolder();
                viewHolder.cover = (ImageView) view.findViewById(R.id.imgBook);
                viewHolder.name = (TextView) view.findViewById(R.id.tvBookname);
                viewHolder.payDate = (TextView) view.findViewById(R.id.tvPaydate);
                viewHolder.validDate = (TextView) view.findViewById(R.id.tvValiddate);
                viewHolder.tradeNo = (TextView) view.findViewById(R.id.tvTradeno);
                viewHolder.userType = (TextView) view.findViewById(R.id.tvUsertype);
                view.setTag(viewHolder);
            } else {
                viewHolder = (OrderViewHolder) view.getTag();
            }
            // Cover cache path is filesDir/book<bookId>/face/<orderNo>; for example, bookId 7 and
            // orderNo 42 give .../book7/face/42.
            BookOrder order = (BookOrder) this.items.get(i);

            String path= MainApp.filesDirPath+"/book"+order.bookId+"/face/"+order.orderNo;
            File file=new File(path);
            // A reused row drops the result of the download started for its previous item.
            Object previousTask = viewHolder.cover.getTag(R.id.imgBook);
            if (previousTask instanceof ImageLoadTask) {
                ((ImageLoadTask) previousTask).cancel(false);
            }
            // The tag is cleared before the branch so that a row served from disk keeps no
            // reference to an old task.
            viewHolder.cover.setTag(R.id.imgBook, null);
            // Download the cover when no usable local copy exists.
            if(!file.exists()||!file.isFile()||file.length()<=0) {
                // The image is blanked so a recycled row doesn't show the previous order's cover
                // while the download runs.
                viewHolder.cover.setImageDrawable(null);
                ImageLoadTask imageLoadTask = new ImageLoadTask(new app.callbacks.CallbackRouter(29, viewHolder));
                // The task is stored under R.id.imgBook so the next reuse of this row can find and
                // cancel it.
                viewHolder.cover.setTag(R.id.imgBook, imageLoadTask);
                imageLoadTask.executeOnExecutor(HttpPostTask.cachedExecutor, order.remark,path);

            }else{
                // decodeFile returns null for a file it can't decode, which leaves the image
                // empty.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                viewHolder.cover.setImageBitmap(bitmap);

            }
            // Every text field is set on each call so a recycled row never keeps values from the
            // previous order.
            viewHolder.name.setText(order.title);
            viewHolder.payDate.setText("付款时间：" + order.amount);
            viewHolder.validDate.setText("有效期：" + order.status);
            viewHolder.tradeNo.setText("单号：" + order.createTime);
            viewHolder.userType.setText("支付方式：" + order.payType);
            return view;
        case 1:
            app.dorralin.ui.TextRowHolder textRowHolder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_wordlist_simple, viewGroup, false);
                textRowHolder = new app.dorralin.ui.TextRowHolder();
                textRowHolder.firstText = (TextView) view.findViewById(R.id.tv);
                textRowHolder.secondText = (TextView) view.findViewById(R.id.tv2);
                textRowHolder.thirdText = (TextView) view.findViewById(R.id.tv3);
                view.setTag(textRowHolder);
            } else {
                textRowHolder = (app.dorralin.ui.TextRowHolder) view.getTag();
            }
            // Type 1 items must be app.ads2.BookRecord; its word, phonetic and meaning fill the
            // three text views in order.
            app.ads2.BookRecord bookRecord = (app.ads2.BookRecord) this.items.get(i);
            textRowHolder.firstText.setText(bookRecord.word);
            textRowHolder.secondText.setText(bookRecord.phonetic);
            textRowHolder.thirdText.setText(bookRecord.meaning);
            return view;
        case 2:
            prineRio.ItemViews itemViews;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_simpleunit, viewGroup, false);
                itemViews = new prineRio.ItemViews();
                itemViews.titleView = (TextView) view.findViewById(R.id.tvUnitName);
                itemViews.containerLayout = (LinearLayout) view.findViewById(R.id.llLock);
                view.setTag(itemViews);
            } else {
                itemViews = (prineRio.ItemViews) view.getTag();
            }
            // Type 2 items must be app.ads2.TextBlock.
            app.ads2.TextBlock textBlock = (app.ads2.TextBlock) this.items.get(i);
            itemViews.titleView.setText(textBlock.title);
            // A lockLevel of 0 or below shows llLock and any positive value hides it; for example,
            // 2 hides it. Both branches set visibility because a recycled row may carry the other
            // state.
            if (textBlock.lockLevel <= 0) {
                itemViews.containerLayout.setVisibility(View.VISIBLE);
            } else {
                itemViews.containerLayout.setVisibility(View.GONE);
            }
            return view;
        case 3:
            app.phonetic.listeners.TextViewHolder textViewHolder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_sayfast, viewGroup, false);
                textViewHolder = new app.phonetic.listeners.TextViewHolder();
                textViewHolder.textView = (TextView) view.findViewById(R.id.tv);
                ImageView imageView = (ImageView) view.findViewById(R.id.play_iv);
                view.setTag(textViewHolder);
            } else {
                textViewHolder = (app.phonetic.listeners.TextViewHolder) view.getTag();
            }

            // Type 3 items must be app.ads2.UserProfile; only its title is shown.
            app.ads2.UserProfile unit = (app.ads2.UserProfile)this.items.get(i);
            textViewHolder.textView.setText(unit.title);

            return view;
        default:
            // Used for type 4 and any other unlisted value. Same layout and rules as type 2, but
            // with prineRio.ItemViews holders.
            prineRio.ItemViews itemViews2;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_simpleunit, viewGroup, false);
                itemViews2 = new prineRio.ItemViews();
                itemViews2.titleView = (TextView) view.findViewById(R.id.tvUnitName);
                itemViews2.containerLayout = (LinearLayout) view.findViewById(R.id.llLock);
                view.setTag(itemViews2);
            } else {
                itemViews2 = (prineRio.ItemViews) view.getTag();
            }
            // Any type not listed above, including 4, must hold app.ads2.TextBlock items.
            app.ads2.TextBlock textBlock2 = (app.ads2.TextBlock) this.items.get(i);
            itemViews2.titleView.setText(textBlock2.title);
            if (textBlock2.lockLevel <= 0) {
                itemViews2.containerLayout.setVisibility(View.VISIBLE);
            } else {
                itemViews2.containerLayout.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
