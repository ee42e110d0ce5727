/*
 * Builds list rows for three screens from one shared items list, with kind choosing the layout,
 * the holder class and the item type in each switch. getView reuses a recycled row by reading its
 * holder from the view tag. Otherwise it inflates a layout and caches the child views in a new
 * holder. Each branch then sets the row background from selectedPosition and fills the holder's
 * views from the item at that position. Kinds 0 and 1 share the item_video layout and the same
 * five-icon score row. The owner supplies the inflater, activity and resources, kind and items are
 * fixed at construction, and callers may change selectedPosition.
 */
package com.nordetor.player.video;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

import prineRio.ControlViews;
import prineRio.VideoItem;

import java.util.ArrayList;

/**
 * One adapter for three row kinds, chosen by kind. 0 expects owner to be a videoMain and items to
 * hold PlayItem. 1 expects a rhymeMain with prineRio.VideoItem. Any other value expects a
 * PayDataList.Owner with PayDataList.PayItem. If owner or the item type does not match kind,
 * getView throws ClassCastException.
 */
public final class ItemListAdapter extends BaseAdapter {
    /**
     * Fixed for the adapter's life, so a recycled view always carries the holder type that this
     * same kind created, and the getTag casts in getView line up.
     */
    public final int kind;
    public final Object owner;
    
    /**
     * Kept by reference from the constructor, not copied, so getCount reads the caller's current
     * size; changes reach the screen once the list is refreshed with notifyDataSetChanged.
     */
    public final ArrayList items;
    /**
     * Position drawn with the shape_wordquestion background; -1, or any value outside the list,
     * highlights no row, and a change shows only after the list redraws.
     */
    public int selectedPosition=-1;

    /**
     * Nothing is checked here; owner and the list elements are only cast later, when a row is
     * drawn.
     */
    public ItemListAdapter(Object owner, ArrayList list ,int kind) {
        this.kind=kind;
        this.owner=owner;
        items = list;
    }

    @Override
    public final int getCount() {
        // All three kinds report the list size, so an empty list yields zero rows and getView is
        // never asked for one.
        switch(kind) {
        case 0:
            return items.size();
        case 1:
            return items.size();
        default:
            return items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        // Every kind returns null; row data is instead read from items by position inside getView.
        switch(kind) {
        case 0:
            return null;
        case 1:
            return null;
        default:
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        // The position itself serves as the id for every kind, so an id follows the slot, not the
        // item, when rows are inserted or removed.
        switch(kind) {
        case 0:
            return position;
        case 1:
            return position;
        default:
            return position;
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        switch(kind) {
        case 0: {
        	videoMain main=(videoMain)owner;
            ItemViewHolder viewHolder;
        	// A null view means there is no row to recycle: item_video is inflated without
        	// attaching to parent, because the ListView attaches it, and the nine child views are
        	// cached in the tag so later binds skip findViewById.
        	if (view == null) {
                view = main.inflater.inflate(R.layout.item_video, parent, false);
                viewHolder = new ItemViewHolder();
                viewHolder.scoreLayout = view.findViewById(R.id.llScore);
                viewHolder.englishView = view.findViewById(R.id.tven);
                viewHolder.chineseView = view.findViewById(R.id.tvcn);
                viewHolder.shield1 = view.findViewById(R.id.ivShield1);
                viewHolder.shield2 = view.findViewById(R.id.ivShield2);
                viewHolder.shield3 = view.findViewById(R.id.ivShield3);
                viewHolder.shield4 = view.findViewById(R.id.ivShield4);
                viewHolder.shield5 = view.findViewById(R.id.ivShield5);
                viewHolder.scoreView = view.findViewById(R.id.tvScore);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }
            // Both branches set a background because a recycled row may still carry the highlight
            // of the position it showed before; resource 0 clears it.
            if (selectedPosition == position)
            	view.setBackgroundResource(R.drawable.shape_wordquestion);
            else
                view.setBackgroundResource(0);
            // 设置数据
            PlayItem itemData = (PlayItem)items.get(position);
            

            // selected picks the _d indicator over the plain one; getDrawable may return null,
            // hence the check before sizing.
            Drawable d= itemData.selected? main.activity.getDrawable(R.drawable.ic_icon_indicator_d):main.activity.getDrawable(R.drawable.ic_icon_indicator);
            if (d!=null) {
                // 宽高
                d.setBounds(0,0,main.getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                                main.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                // setCompoundDrawables draws with the bounds set just above rather than the
                // drawable's intrinsic size, so the icon is App_size_dp24 on both sides.
                viewHolder.englishView.setCompoundDrawables(d, null, null, null);
                // 图标与文字的间距
                viewHolder.englishView.setCompoundDrawablePadding(main.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
            }
            
            // Both strings pass through Html.fromHtml, so tags in text and translation are
            // rendered as markup rather than shown literally.
            viewHolder.englishView.setText(Html.fromHtml(itemData.text));
            viewHolder.chineseView.setText(Html.fromHtml(itemData.translation));

            // displayMode 1 shows English only, 2 shows Chinese only, and any other value shows both.
            if (itemData.displayMode == 1) {
                viewHolder.chineseView.setVisibility(View.GONE);
                viewHolder.englishView.setVisibility(View.VISIBLE);
            } else if (itemData.displayMode == 2) {
                viewHolder.chineseView.setVisibility(View.VISIBLE);
                viewHolder.englishView.setVisibility(View.GONE);
            } else {
                viewHolder.chineseView.setVisibility(View.VISIBLE);
                viewHolder.englishView.setVisibility(View.VISIBLE);
            }
            
            // A negative shieldLevel hides the score row with INVISIBLE, which keeps its space, so
            // row height stays the same. Each of the five icons is set in both branches so a
            // recycled view keeps no old state. For example, 3 gives three _d icons then two _u; 5
            // or more fills all five.
            if (itemData.shieldLevel >= 0) {
                if (itemData.shieldLevel >= 1)
                    viewHolder.shield1.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.shield1.setImageResource(R.drawable.ic_shield_full_u);
                if (itemData.shieldLevel >= 2)
                    viewHolder.shield2.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.shield2.setImageResource(R.drawable.ic_shield_full_u);
                if (itemData.shieldLevel >= 3)
                    viewHolder.shield3.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.shield3.setImageResource(R.drawable.ic_shield_full_u);
                if (itemData.shieldLevel >= 4)
                    viewHolder.shield4.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.shield4.setImageResource(R.drawable.ic_shield_full_u);
                if (itemData.shieldLevel >= 5)
                    viewHolder.shield5.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.shield5.setImageResource(R.drawable.ic_shield_full_u);
                // String.concat throws NullPointerException on a null argument, so scoreValue must
                // be non-null whenever shieldLevel is zero or more.
                viewHolder.scoreView.setText("得分：".concat(itemData.scoreValue));
                viewHolder.scoreLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.scoreLayout.setVisibility(View.INVISIBLE);
            }
            break;
        }
        case 1: {
        	rhymeMain rmain=(rhymeMain)owner;
            ControlViews viewHolder;
            // Same layout and view ids as kind 0, held in a ControlViews: tven is titleView, tvcn
            // is timeView, the five shield images are recordButton, prevButton, nextButton,
            // replayButton and playButton in that order, and tvScore is durationView.
            if (view == null) {
                view = rmain.layoutInflater.inflate(R.layout.item_video, parent, false);
                viewHolder = new ControlViews();
                viewHolder.controlLayout = view.findViewById(R.id.llScore);
                viewHolder.titleView = view.findViewById(R.id.tven);
                viewHolder.timeView = view.findViewById(R.id.tvcn);
                viewHolder.recordButton = view.findViewById(R.id.ivShield1);
                viewHolder.prevButton = view.findViewById(R.id.ivShield2);
                viewHolder.nextButton = view.findViewById(R.id.ivShield3);
                viewHolder.replayButton = view.findViewById(R.id.ivShield4);
                viewHolder.playButton = view.findViewById(R.id.ivShield5);
                viewHolder.durationView = view.findViewById(R.id.tvScore);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ControlViews) view.getTag();
            }
            if (selectedPosition == position)
                view.setBackgroundResource(R.drawable.shape_wordquestion);
            else
                view.setBackgroundResource(0);

            // 设置数据
            VideoItem item = (VideoItem) items.get(position);

            // Same indicator logic as kind 0, driven by VideoItem.selected.
            Drawable d= item.selected? rmain.activity.getDrawable(R.drawable.ic_icon_indicator_d):rmain.activity.getDrawable(R.drawable.ic_icon_indicator);
            if (d != null) {
                // 宽高
                d.setBounds(0, 0, rmain.getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                		rmain.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                viewHolder.titleView.setCompoundDrawables(d, null, null, null);
                // 图标与文字的间距
                viewHolder.titleView.setCompoundDrawablePadding(rmain.getResources().
                        getDimensionPixelSize(R.dimen.App_size_dp2));
            }

            // subtitle fills the tven line and cover fills the tvcn line, both parsed as HTML.
            viewHolder.titleView.setText(Html.fromHtml(item.subtitle));
            viewHolder.timeView.setText(Html.fromHtml(item.cover));

            // index plays the part of displayMode in kind 0: 1 hides the tvcn line, 2 hides the
            // tven line, and any other value shows both.
            if (item.index == 1) {
                viewHolder.timeView.setVisibility(View.GONE);
                viewHolder.titleView.setVisibility(View.VISIBLE);
            } else if (item.index == 2) {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setVisibility(View.GONE);
            } else {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setVisibility(View.VISIBLE);
            }

            // Same shield scale as kind 0 (rhymeMain keeps the level in type): negative hides the
            // row, and the first type icons, at most five, get the _d image.
            if (item.type >= 0) {
                if (item.type >= 1)
                    viewHolder.recordButton.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.recordButton.setImageResource(R.drawable.ic_shield_full_u);
                if (item.type >= 2)
                    viewHolder.prevButton.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.prevButton.setImageResource(R.drawable.ic_shield_full_u);
                if (item.type >= 3)
                    viewHolder.nextButton.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.nextButton.setImageResource(R.drawable.ic_shield_full_u);
                if (item.type >= 4)
                    viewHolder.replayButton.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.replayButton.setImageResource(R.drawable.ic_shield_full_u);
                if (item.type >= 5)
                    viewHolder.playButton.setImageResource(R.drawable.ic_shield_full_d);
                else
                    viewHolder.playButton.setImageResource(R.drawable.ic_shield_full_u);
                // score must be non-null here for the same String.concat reason as in kind 0.
                viewHolder.durationView.setText("得分：".concat(item.score));
                viewHolder.controlLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.controlLayout.setVisibility(View.INVISIBLE);
            }
            break;
        }
        default: {
            PayDataList.ItemHolder holder;
            // Default kind: item_paydata with a PayDataList.ItemHolder of five views; owner must
            // be a PayDataList.Owner, whose inflater is used.
            if (view == null) {
                view = ((PayDataList.Owner) owner).inflater.inflate(R.layout.item_paydata, parent, false);
                holder = new PayDataList.ItemHolder();
                holder.selectButton = view.findViewById(R.id.rbSelect);
                holder.bookNameView = view.findViewById(R.id.tvBookName);
                holder.dayView = view.findViewById(R.id.tvDay);
                holder.gradeView = view.findViewById(R.id.tvGrade);
                holder.userIdView = view.findViewById(R.id.tvUserID);

                view.setTag(holder);
            } else {
                holder = (PayDataList.ItemHolder) view.getTag();
            }
            if (selectedPosition == position)
                view.setBackgroundResource(R.drawable.shape_wordquestion);
            else
                view.setBackgroundResource(0);

            // 设置数据
            PayDataList.PayItem payItem = (PayDataList.PayItem) items.get(position);
            // checked is copied to the radio button on each bind. For state 2 or more, the button
            // is then disabled unless ownerId equals the string form of MainApp.settings.userId;
            // for example, a userId of 42 matches only an ownerId of "42".
            holder.selectButton.setChecked(payItem.checked);
            // 他人的记录不可选
            if (payItem.state >= 2 && !String.valueOf(MainApp.settings.userId).equals(payItem.ownerId))
                holder.selectButton.setEnabled(false);
            // The last four fields are copied as plain text, with no HTML parsing.
            holder.userIdView.setText(String.valueOf(payItem.userId));
            holder.gradeView.setText(payItem.gradeName);
            holder.dayView.setText(payItem.dayText);
            holder.bookNameView.setText(payItem.bookName);
            break;
        }
        }

        // Every kind breaks out of the switch and returns the recycled or newly inflated row.
        return view;
    }
}
