/*
 * Supplies rows for adapter views on many screens from one BaseAdapter. Each constructor overload
 * fixes a mode number in viewType, and getView switches on that mode to inflate that mode's row
 * layout, cache its child views in a holder stored as the row tag, and bind one element of the
 * shared items list. Most modes cast host to the concrete fragment their constructor took and read
 * its state (current index or item, started or active flags, cache directories). A row therefore
 * shows host state only as of its last bind. Unit and book covers are decoded from a local file
 * when a non-empty one exists; otherwise ImageLoadTask fetches them on
 * HttpPostTask.cachedExecutor. Modes 13 to 15 hand off to private builders for phonetic option,
 * follow and read rows, and mode 16 is served by the default branch.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.CallbackRouter;
import app.dorralin.ui.ListRowHolder;
import VeldaLix.MultiTypeHolder;
import app.ads2.AudioRecord;
import app.ads2.BookDetail;
import app.ads2.ChapterRecord;
import app.ads2.FlagRecord;
import app.ads2.PriceInfo;
import app.ads2.ShelfItem;
import app.ads2.TextBlock;
import app.ads2.UserProfile;
import app.phonetic.listeners.FollowPlayClickListener;
import app.phonetic.listeners.FollowRepeatClickListener;
import phonetics.FollowViewHolder;
import phonetics.ReadViewHolder;
import phonetics.RecordClickListener;
import phonetics.SelectHolder;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.AbdcUnit;
import com.nordetor.mjxqyy.countdown.AbdcUnitHolder;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.DianduUnit;
import com.nordetor.mjxqyy.diandu.UnitItemHolder;
import com.nordetor.mjxqyy.exercise.ExerUnitHolder;
import com.nordetor.mjxqyy.exercise.exerUnit;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.dorralin.hbHome;
import com.nordetor.mjxqyy.letter.LetterInduction;
import com.nordetor.mjxqyy.letter.LetterUnit;
import com.nordetor.mjxqyy.pindu.PDMain;
import com.nordetor.mjxqyy.phonetic.PhoneticExercise;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.phonetic.PhoneticRead;
import com.nordetor.mjxqyy.tingxie.DictationUnit;
import com.nordetor.mjxqyy.tingxie.DtTextOnline;
import com.nordetor.mjxqyy.tingxie.DtTextPaper;
import com.nordetor.mjxqyy.tingxie.DtWordOnline;
import com.nordetor.mjxqyy.tingxie.DtWordPaper;
import com.nordetor.mjxqyy.tingxie.ImageTextHolder;
import com.nordetor.mjxqyy.tingxie.ImageThreeTextHolder;
import com.nordetor.mjxqyy.tingxie.ImageTwoTextHolder;
import com.nordetor.mjxqyy.tingxie.ItemViewHolder;
import com.nordetor.mjxqyy.tingxie.PaperViewHolder;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;
import com.nordetor.player.video.ItemViewHolder2;
import com.nordetor.player.video.videoUnit;
import com.nordetor.mjxqyy.view.ColumnView;
import com.nordetor.app.word.WordUnit;
import com.nordetor.app.word.WordUnitHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class UnitListAdapter extends BaseAdapter {
    /**
     * Set only by the constructor and never changed, so every row one instance makes uses the same
     * layout. BaseAdapter's default of a single view type then means a recycled convertView
     * carries the holder class its branch expects, which is why the getTag casts hold. Values 0 to
     * 16 map to hosts as the constructors show.
     */
    public final int viewType;
    /**
     * Declared as BaseFragment but cast in getView to the concrete host of the mode. Each
     * constructor sets host and viewType together, so a branch never sees a host of another type.
     */
    public final BaseFragment host;
    /**
     * Raw list whose element class depends on mode: ChapterRecord for 0 and 16, TextBlock for 1,
     * BookInfo.UnitInfo for 2 to 5, 10 and 11, PriceInfo for 6 and 7, BookDetail for 8 and 9,
     * ShelfItem for 12, FlagRecord for 13, UserProfile for 14 and AudioRecord for 15. The
     * constructor keeps the caller's reference, so the caller's later changes to the list appear
     * on the next bind.
     */
    public final ArrayList items;
    /**
     * Built from the context or activity given to the constructor. Every row is inflated with
     * attachToRoot false, leaving the attaching to the adapter view.
     */
    public final LayoutInflater inflater;

    @Override // android.widget.Adapter
    public int getCount() {
        // Only mode 0 tolerates a null list, reporting zero rows; every other mode calls size
        // directly and so needs a non-null list.
        switch (this.viewType) {
            case 0:
                if (this.items != null) {
                    return this.items.size();
                }
                return 0;
            default:
                return this.items.size();
        }
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Every branch returns the element at position, so the switch adds no per-mode behaviour.
        // Position must lie in 0 to getCount() minus 1, or ArrayList throws
        // IndexOutOfBoundsException.
        switch (this.viewType) {
            case 0:
                return this.items.get(position);
            // Mode 10 (video units) returns the unit too: ItemClickRouter kind 18 reads it with
            // getItemAtPosition.
            case 10:
                return this.items.get(position);
            case 13:
                return this.items.get(position);
            default:
                return this.items.get(position);
        }
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Ids are just positions, so an id names a slot rather than an element and moves to
        // another element when the list is reordered or shrunk.
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // One branch per mode. Each either inflates a fresh row, looks up its child views once and
        // stores them in a holder as the row tag, or takes the holder from the recycled row. It
        // then rebinds every view it touches from the element at position, because a recycled row
        // still shows whatever was last bound to it.
        switch (this.viewType) {
            case 0:
                RowViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_letters, parent, false);
                    viewHolder = new RowViewHolder();
                    viewHolder.labelView = (TextView) convertView.findViewById(R.id.tv);
                    viewHolder.containerView = (LinearLayout) convertView.findViewById(R.id.ll);
                    // Storing the holder as the tag lets later reuse of this row skip every
                    // findViewById lookup.
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (RowViewHolder) convertView.getTag();
                }
                final ChapterRecord item = (ChapterRecord) this.items.get(position);
                // The ll container stays hidden for positions 0 to 2 and whenever adManager.loaded
                // or adsDisabled is set. It shows only from position 3 on, and only while both
                // flags are false.
                if (position < 3 || MainApp.adManager.loaded || MainApp.adsDisabled) {
                    viewHolder.containerView.setVisibility(View.GONE);
                } else {
                    viewHolder.containerView.setVisibility(View.VISIBLE);
                }
                viewHolder.labelView.setText(item.label);
                // The row whose index equals the host's currentIndex gets colorAccent. Every other
                // row gets -1, which as an ARGB int is opaque white, so a highlight left on a
                // recycled row is cleared.
                if (((LetterInduction) this.host).currentIndex == item.index) {
                    viewHolder.labelView.setBackgroundColor(((LetterInduction) this.host).getResources().getColor(R.color.colorAccent));
                } else {
                    viewHolder.labelView.setBackgroundColor(-1);
                }
                return convertView;
            case 1:
                adapter.ItemViewHolder viewHolder2 = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_smallunit, parent, false);
                    viewHolder2 = new adapter.ItemViewHolder();
                    viewHolder2.container = (LinearLayout) convertView.findViewById(R.id.llLock);
                    viewHolder2.icon = (ImageView) convertView.findViewById(R.id.ivUnitface);
                    viewHolder2.title = (TextView) convertView.findViewById(R.id.tvUnitname);
                    convertView.setTag(viewHolder2);
                } else {
                    viewHolder2 = (adapter.ItemViewHolder) convertView.getTag();
                }
                final TextBlock unit = (TextBlock) this.items.get(position);
                // The cover path is the host's unitPath with fileName appended directly. Unless
                // unitPath ends with a separator, the name is joined onto the last directory name.
                final String unitFacePath = ((LetterUnit) this.host).unitPath + unit.fileName;
                File imgFile = new File(unitFacePath);
                // A cached cover is used only when it exists, is a regular file and has non-zero
                // length, so a zero-length file counts as absent and is requested again. Decoding
                // runs synchronously inside getView.
                if (imgFile.exists() && imgFile.isFile() && imgFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(unitFacePath);
                    viewHolder2.icon.setImageBitmap(bitmap);
                } else {
                    // Otherwise the image is requested asynchronously on
                    // HttpPostTask.cachedExecutor with the remote url and the same local path that
                    // was checked above. The row is returned at once, and the CallbackRouter is
                    // handed this row's holder.
                    new ImageLoadTask(new CallbackRouter(10, viewHolder2)).executeOnExecutor(HttpPostTask.cachedExecutor, unit.url, unitFacePath);
                }
                // A lockLevel above zero hides the llLock container; zero or below shows it.
                if (unit.lockLevel > 0) {
                    viewHolder2.container.setVisibility(View.GONE);
                } else {
                    viewHolder2.container.setVisibility(View.VISIBLE);
                }
                // The title is bound after the image request starts, so the text shows even while
                // the cover is still loading.
                viewHolder2.title.setText(unit.title);
                return convertView;
            case 2:
                AbdcUnitHolder viewHolder3 = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_abdcunit, parent, false);
                    viewHolder3 = new AbdcUnitHolder();
                    viewHolder3.container = (FrameLayout) convertView.findViewById(R.id.flUnit);
                    viewHolder3.unitNameText = (TextView) convertView.findViewById(R.id.tvUnitName);
                    viewHolder3.unitIndexText = (TextView) convertView.findViewById(R.id.tvUnitIndex);
                    viewHolder3.unitTitleText = (TextView) convertView.findViewById(R.id.tvUnitTitle);
                    viewHolder3.unitCnText = (TextView) convertView.findViewById(R.id.tvUnitCn);
                    viewHolder3.freeText = (TextView) convertView.findViewById(R.id.tvFree);
                    viewHolder3.selectIcon = (ImageView) convertView.findViewById(R.id.ivSelectunit);
                    viewHolder3.wordInfoChart = (ColumnView) convertView.findViewById(R.id.cvWordinfo);
                    viewHolder3.wordInfoText = (TextView) convertView.findViewById(R.id.tvWordinfo);
                    viewHolder3.unitTypeText = (TextView) convertView.findViewById(R.id.tvUnittype);
                    convertView.setTag(viewHolder3);
                } else {
                    viewHolder3 = (AbdcUnitHolder) convertView.getTag();
                }
                // In modes 2 to 5, 10 and 11 the element is a BookInfo.UnitInfo, and the host cast
                // differs by mode.
                final BookInfo.UnitInfo unit2 = (BookInfo.UnitInfo) this.items.get(position);
                String uname = unit2.unitname;
                String uindex = "";
                // CommonUtils.splitName decides the parts. One part gives the name with no index;
                // two or three parts give the first as the name and the second as the index. Any
                // other count, zero included, keeps the whole unitname as the name with an empty
                // index.
                ArrayList splitName = CommonUtils.splitName(uname);
                if (splitName.size() == 1) {
                    uname = (String) splitName.get(0);
                    uindex = "";
                } else if (splitName.size() == 2 || splitName.size() == 3) {
                    uname = (String) splitName.get(0);
                    uindex = (String) splitName.get(1);
                }
                // Dashes are stripped from the index, so a part "3-4" shows as "34". An index made
                // only of dashes becomes empty, which hides the index view below.
                String uindex2 = uindex.replace("-", "");
                // A null or empty unittitle falls back to the full unitname, not to the split
                // name.
                String utitle = TextUtils.isEmpty(unit2.unittitle) ? unit2.unitname : unit2.unittitle;
                if ("".equals(uindex2)) {
                    viewHolder3.unitIndexText.setVisibility(View.GONE);
                } else {
                    viewHolder3.unitIndexText.setVisibility(View.VISIBLE);
                    viewHolder3.unitIndexText.setText(uindex2);
                }
                viewHolder3.unitNameText.setText(uname);
                viewHolder3.unitTitleText.setText(utitle);
                viewHolder3.unitCnText.setText(unit2.namecn);
                // A positive unittype shows the type label; otherwise its text is cleared and the
                // view leaves the layout, so a recycled row cannot keep an old label.
                if (unit2.unittype > 0) {
                    viewHolder3.unitTypeText.setText("小学基础词");
                    viewHolder3.unitTypeText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder3.unitTypeText.setText("");
                    viewHolder3.unitTypeText.setVisibility(View.GONE);
                }
                // A userType of zero or below marks the unit locked: ic_locked3 is drawn as the
                // tile's foreground and the checkbox is made invisible. A positive userType clears
                // the foreground and shows a checked or unchecked box according to ischecked.
                if (unit2.userType <= 0) {
                    viewHolder3.container.setForeground(((AbdcUnit) this.host).getResources().getDrawable(R.drawable.ic_locked3));
                    viewHolder3.selectIcon.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder3.container.setForeground(null);
                    if (unit2.ischecked) {
                        viewHolder3.selectIcon.setImageResource(R.drawable.ic_check_box);
                    } else {
                        viewHolder3.selectIcon.setImageResource(R.drawable.ic_check_box_u);
                    }
                    viewHolder3.selectIcon.setVisibility(View.VISIBLE);
                }
                int userType = unit2.userType;
                // The free label shows only for userType 1 to 99; 100 and above is unlocked
                // without it. INVISIBLE keeps the label's space, so rows line up whether or not it
                // shows.
                if (userType > 0 && userType < 100) {
                    viewHolder3.freeText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder3.freeText.setVisibility(View.INVISIBLE);
                }
                // The text is level3word out of wordcount, so 7 of 20 shows "7/20". Because
                // Locale.getDefault() is passed, the digits follow the device locale.
                String numberText = String.format(Locale.getDefault(), "%d/%d", Integer.valueOf(unit2.level3word), Integer.valueOf(unit2.wordcount));
                viewHolder3.wordInfoText.setText(numberText);
                float level3Ratio = 0.0f;
                // Each level's share is its count over wordcount, made a float division by the
                // 1.0f factor. A wordcount of zero leaves all three shares at 0 rather than
                // dividing by zero. Example: wordcount 20 with level counts 5, 3 and 2 gives 0.25,
                // 0.15 and 0.10.
                float level1Ratio = unit2.wordcount > 0 ? (unit2.level1word * 1.0f) / unit2.wordcount : 0.0f;
                float level2Ratio = unit2.wordcount > 0 ? (unit2.level2word * 1.0f) / unit2.wordcount : 0.0f;
                if (unit2.wordcount > 0) {
                    level3Ratio = (unit2.level3word * 1.0f) / unit2.wordcount;
                }
                ColumnView chart = viewHolder3.wordInfoChart;
                chart.level1Ratio = level1Ratio;
                chart.level2Ratio = level2Ratio;
                chart.level3Ratio = level3Ratio;
                // Segments left to right: remaining share, then level 1, level 2 and level 3 words
                float restRatio = 1.0f - level1Ratio - level2Ratio - level3Ratio;
                // Continuing with a viewWidth of 200, the rest share is 0.5: rest spans 0 to 100,
                // level 1 100 to 150, level 2 150 to 180 and level 3 180 to 200. With wordcount 0
                // the rest rect fills the width and the others have zero width. The rects use the
                // chart's current viewWidth and viewHeight fields as they stand at bind time.
                chart.restRect.set(0.0f, 0.0f, chart.viewWidth * restRatio, chart.viewHeight);
                chart.level1Rect.set(chart.viewWidth * restRatio, 0.0f, (chart.level1Ratio + restRatio) * chart.viewWidth, chart.viewHeight);
                float level2Start = chart.level1Ratio + restRatio;
                chart.level2Rect.set(level2Start * chart.viewWidth, 0.0f, (level2Start + chart.level2Ratio) * chart.viewWidth, chart.viewHeight);
                // The level 3 rect ends at the full width instead of a computed end, so float
                // rounding is absorbed by the last segment.
                chart.level3Rect.set((restRatio + chart.level1Ratio + chart.level2Ratio) * chart.viewWidth, 0.0f, chart.viewWidth, chart.viewHeight);
                // The ratios and rects were written straight into the chart's fields, so
                // invalidate is needed for it to redraw with them.
                chart.invalidate();
                return convertView;
            case 3:
                UnitItemHolder viewHolder4 = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_dianduunit, parent, false);
                    viewHolder4 = new UnitItemHolder();
                    viewHolder4.container = (LinearLayout) convertView.findViewById(R.id.llBase);
                    viewHolder4.lockIcon = (ImageView) convertView.findViewById(R.id.imgUnitface);
                    viewHolder4.freeLabel = (TextView) convertView.findViewById(R.id.tven);
                    viewHolder4.titleText = (TextView) convertView.findViewById(R.id.tvcn);
                    TextView titleStarText = (TextView) convertView.findViewById(R.id.tvFree);
                    viewHolder4.squareIcon = (ImageView) convertView.findViewById(R.id.imgdone);
                    viewHolder4.subtitleText = (TextView) convertView.findViewById(R.id.tvdone);
                    convertView.setTag(viewHolder4);
                } else {
                    viewHolder4 = (UnitItemHolder) convertView.getTag();
                }
                final BookInfo.UnitInfo unit3 = (BookInfo.UnitInfo) this.items.get(position);
                // A dddone above zero shows 已学 and sets image level 1 on the square icon;
                // otherwise the row shows 未学 with level 0. Both are set on every bind, so reuse
                // cannot carry a stale state.
                if (unit3.dddone > 0) {
                    viewHolder4.subtitleText.setText("已学");
                    viewHolder4.squareIcon.setImageLevel(1);
                } else {
                    viewHolder4.subtitleText.setText("未学");
                    viewHolder4.squareIcon.setImageLevel(0);
                }
                // The same cache rule as mode 1 applies under the host's unitDir. A usable file is
                // decoded and passed with userType, the lock icon and the container to
                // DianduUnit.bindUnitCell. Otherwise an ImageLoadTask is started with a
                // MultiTypeHolder built from this adapter, the unit, the holder and 8.
                final String unitFacePath2 = ((DianduUnit) this.host).unitDir + unit3.photo;
                File unitFaceFile = new File(unitFacePath2);
                if (unitFaceFile.exists() && unitFaceFile.isFile() && unitFaceFile.length() > 0) {
                    Bitmap bitmap2 = BitmapFactory.decodeFile(unitFacePath2);
                    DianduUnit.bindUnitCell((DianduUnit) this.host, bitmap2, unit3.userType, viewHolder4.lockIcon, viewHolder4.container);
                } else {
                    new ImageLoadTask(new MultiTypeHolder(this, unit3, viewHolder4, 8)).executeOnExecutor(HttpPostTask.cachedExecutor, unit3.photourl, unitFacePath2);
                }
                // Whatever the holder field names suggest, the tven view receives fullName and the
                // tvcn view receives namecn.
                viewHolder4.freeLabel.setText(unit3.fullName);
                viewHolder4.titleText.setText(unit3.namecn);
                return convertView;
            case 4:
                ExerUnitHolder viewHolder5 = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_exerunit, parent, false);
                    viewHolder5 = new ExerUnitHolder();
                    viewHolder5.container = (FrameLayout) convertView.findViewById(R.id.flUnit);
                    viewHolder5.unitNameText = (TextView) convertView.findViewById(R.id.tvUnitName);
                    viewHolder5.unitIndexText = (TextView) convertView.findViewById(R.id.tvUnitIndex);
                    viewHolder5.unitTitleText = (TextView) convertView.findViewById(R.id.tvUnitTitle);
                    viewHolder5.unitCnText = (TextView) convertView.findViewById(R.id.tvUnitCn);
                    viewHolder5.freeText = (TextView) convertView.findViewById(R.id.tvFree);
                    LinearLayout score = (LinearLayout) convertView.findViewById(R.id.llDone);
                    viewHolder5.doneIcon = (ImageView) convertView.findViewById(R.id.ivDone);
                    viewHolder5.doneText = (TextView) convertView.findViewById(R.id.tvDone);
                    viewHolder5.unitTypeText = (TextView) convertView.findViewById(R.id.tvUnittype);
                    convertView.setTag(viewHolder5);
                } else {
                    viewHolder5 = (ExerUnitHolder) convertView.getTag();
                }
                BookInfo.UnitInfo unit4 = (BookInfo.UnitInfo) this.items.get(position);
                // When the shared adManager's bookId is 125, the element's unitname is set to an
                // empty string in the list itself. The change outlives this bind, and both the
                // split and the title fallback below see the empty name.
                if (MainApp.adManager.bookId == 125) {
                    unit4.unitname = "";
                }
                String uname2 = unit4.unitname;
                String uindex3 = "";
                // The name splitting, dash stripping, title fallback and type label follow the
                // same rules as mode 2.
                ArrayList splitName2 = CommonUtils.splitName(uname2);
                if (splitName2.size() == 1) {
                    uname2 = (String) splitName2.get(0);
                    uindex3 = "";
                } else if (splitName2.size() == 2 || splitName2.size() == 3) {
                    uname2 = (String) splitName2.get(0);
                    uindex3 = (String) splitName2.get(1);
                }
                String uindex4 = uindex3.replace("-", "");
                String utitle2 = TextUtils.isEmpty(unit4.unittitle) ? unit4.unitname : unit4.unittitle;
                if ("".equals(uindex4)) {
                    viewHolder5.unitIndexText.setVisibility(View.GONE);
                } else {
                    viewHolder5.unitIndexText.setVisibility(View.VISIBLE);
                    viewHolder5.unitIndexText.setText(uindex4);
                }
                viewHolder5.unitNameText.setText(uname2);
                viewHolder5.unitTitleText.setText(utitle2);
                viewHolder5.unitCnText.setText(unit4.namecn);
                if (unit4.unittype > 0) {
                    viewHolder5.unitTypeText.setText("小学基础词");
                    viewHolder5.unitTypeText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder5.unitTypeText.setText("");
                    viewHolder5.unitTypeText.setVisibility(View.GONE);
                }
                // The lock overlay follows the same userType rule as mode 2, but this layout has
                // no checkbox to hide.
                if (unit4.userType <= 0) {
                    viewHolder5.container.setForeground(((exerUnit) this.host).getResources().getDrawable(R.drawable.ic_locked3));
                } else {
                    viewHolder5.container.setForeground(null);
                }
                int userType2 = unit4.userType;
                if (userType2 > 0 && userType2 < 100) {
                    viewHolder5.freeText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder5.freeText.setVisibility(View.INVISIBLE);
                }
                // A negative exerlastscore shows 未测. Zero or above shows the formatted score.
                if (unit4.exerlastscore < 0) {
                    viewHolder5.doneText.setText("未测");
                } else {
                    // The score is stored in tenths; the last digit becomes the decimal
                    String score2 = String.valueOf(unit4.exerlastscore);
                    String scoreShowed = "得分：";
                    // Worked values: 856 tenths shows "得分：85.6" and 10 shows "1.0", while 0 to 9
                    // show "0.0" to "0.9". Negative scores never reach this branch.
                    if (unit4.exerlastscore <= 9) {
                        scoreShowed = scoreShowed + "0." + score2;
                    } else {
                        // Cutting the decimal string before its last character gives the whole and
                        // tenths parts, so 1000 becomes "100.0".
                        scoreShowed = scoreShowed + score2.substring(0, score2.length() - 1) + "." + score2.substring(score2.length() - 1);
                    }
                    viewHolder5.doneText.setText(scoreShowed);
                }
                // The done icon gets image level 1 for any recorded score, zero included, and
                // level 0 when no score is stored.
                viewHolder5.doneIcon.setImageLevel(unit4.exerlastscore >= 0 ? 1 : 0);
                return convertView;
            case 5:
                PaperViewHolder viewHolder6 = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_exerunit, parent, false);
                    viewHolder6 = new PaperViewHolder();
                    viewHolder6.container = (FrameLayout) convertView.findViewById(R.id.flUnit);
                    viewHolder6.text1 = (TextView) convertView.findViewById(R.id.tvUnitName);
                    viewHolder6.text4 = (TextView) convertView.findViewById(R.id.tvUnitIndex);
                    viewHolder6.text6 = (TextView) convertView.findViewById(R.id.tvUnitTitle);
                    viewHolder6.text2 = (TextView) convertView.findViewById(R.id.tvUnitCn);
                    viewHolder6.text3 = (TextView) convertView.findViewById(R.id.tvFree);
                    viewHolder6.row = (LinearLayout) convertView.findViewById(R.id.llDone);
                    viewHolder6.text5 = (TextView) convertView.findViewById(R.id.tvUnittype);
                    convertView.setTag(viewHolder6);
                } else {
                    viewHolder6 = (PaperViewHolder) convertView.getTag();
                }
                // Mode 5 reuses the exercise layout but never binds a score, so the llDone row is
                // hidden on every bind.
                viewHolder6.row.setVisibility(View.GONE);
                final BookInfo.UnitInfo unit5 = (BookInfo.UnitInfo) this.items.get(position);
                // The name splitting, dash stripping, title fallback, type label, lock overlay and
                // free-label range match mode 4, bound here to the text1 to text6 fields.
                String uname3 = unit5.unitname;
                String uindex5 = "";
                ArrayList splitName3 = CommonUtils.splitName(uname3);
                if (splitName3.size() == 1) {
                    uname3 = (String) splitName3.get(0);
                    uindex5 = "";
                } else if (splitName3.size() == 2 || splitName3.size() == 3) {
                    uname3 = (String) splitName3.get(0);
                    uindex5 = (String) splitName3.get(1);
                }
                String uindex6 = uindex5.replace("-", "");
                String utitle3 = TextUtils.isEmpty(unit5.unittitle) ? unit5.unitname : unit5.unittitle;
                if ("".equals(uindex6)) {
                    viewHolder6.text4.setVisibility(View.GONE);
                } else {
                    viewHolder6.text4.setVisibility(View.VISIBLE);
                    viewHolder6.text4.setText(uindex6);
                }
                if (unit5.unittype > 0) {
                    viewHolder6.text5.setText("小学基础词");
                    viewHolder6.text5.setVisibility(View.VISIBLE);
                } else {
                    viewHolder6.text5.setText("");
                    viewHolder6.text5.setVisibility(View.GONE);
                }
                viewHolder6.text1.setText(uname3);
                viewHolder6.text6.setText(utitle3);
                viewHolder6.text2.setText(unit5.namecn);
                if (unit5.userType <= 0) {
                    viewHolder6.container.setForeground(((DictationUnit) this.host).getResources().getDrawable(R.drawable.ic_locked3));
                } else {
                    viewHolder6.container.setForeground(null);
                }
                int userType3 = unit5.userType;
                if (userType3 > 0 && userType3 < 100) {
                    viewHolder6.text3.setVisibility(View.VISIBLE);
                } else {
                    viewHolder6.text3.setVisibility(View.INVISIBLE);
                }
                return convertView;
            case 6:
                ItemViewHolder viewHolder7 = null;
                if (convertView == null) {
                    view = this.inflater.inflate(R.layout.item_dtonline, parent, false);
                    viewHolder7 = new ItemViewHolder();
                    viewHolder7.icon = (ImageView) view.findViewById(R.id.ivclickplay);
                    viewHolder7.titleView = (TextView) view.findViewById(R.id.tvShowen);
                    viewHolder7.subtitleView = (TextView) view.findViewById(R.id.tvTxtcn);
                    view.setTag(viewHolder7);
                } else {
                    viewHolder7 = (ItemViewHolder) convertView.getTag();
                    view = convertView;
                }
                final PriceInfo snt = (PriceInfo) this.items.get(position);
                // A row gets shape_textview_p only when the host has a currentItem whose index
                // equals this element's index. A null currentItem leaves every row with the plain
                // shape.
                if (((DtTextOnline) this.host).currentItem == null || snt.index != ((DtTextOnline) this.host).currentItem.index) {
                    view.setBackgroundResource(R.drawable.shape_textview);
                } else {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                }
                // The translation is shown from the start. The sentence text appears under it only
                // once the host's started flag is set, and until then that line is removed from
                // the layout.
                viewHolder7.titleView.setText(snt.translation);
                if (((DtTextOnline) this.host).started) {
                    viewHolder7.subtitleView.setText(snt.text);
                    viewHolder7.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder7.subtitleView.setVisibility(View.GONE);
                }
                // The ivclickplay icon shows only on elements whose playing flag is set, and it is
                // removed from the layout otherwise.
                if (snt.playing) {
                    viewHolder7.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder7.icon.setVisibility(View.GONE);
                }
                return view;
            case 7:
                ImageTextHolder viewHolder8 = null;
                if (convertView == null) {
                    view = this.inflater.inflate(R.layout.item_dttext, parent, false);
                    viewHolder8 = new ImageTextHolder();
                    viewHolder8.icon = (ImageView) view.findViewById(R.id.ivclickplay);
                    viewHolder8.titleText = (TextView) view.findViewById(R.id.tvShowen);
                    viewHolder8.subtitleText = (TextView) view.findViewById(R.id.tvPhonetic);
                    viewHolder8.detailText = (TextView) view.findViewById(R.id.tvTxtcn);
                    view.setTag(viewHolder8);
                } else {
                    viewHolder8 = (ImageTextHolder) convertView.getTag();
                    view = convertView;
                }
                final PriceInfo snt2 = (PriceInfo) this.items.get(position);
                // Same highlight rule as mode 6, using DtTextPaper's currentItem.
                if (((DtTextPaper) this.host).currentItem == null || snt2.index != ((DtTextPaper) this.host).currentItem.index) {
                    view.setBackgroundResource(R.drawable.shape_textview);
                } else {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                }
                // Unlike mode 6, text and translation are both shown with no gating on host state,
                // and the phonetic line is hidden on every bind.
                viewHolder8.titleText.setText(snt2.text);
                viewHolder8.subtitleText.setVisibility(View.GONE);
                viewHolder8.detailText.setText(snt2.translation);
                if (snt2.playing) {
                    viewHolder8.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder8.icon.setVisibility(View.GONE);
                }
                return view;
            case 8:
                ImageTwoTextHolder viewHolder9 = null;
                if (convertView == null) {
                    view = this.inflater.inflate(R.layout.item_dtonline, parent, false);
                    viewHolder9 = new ImageTwoTextHolder();
                    viewHolder9.icon = (ImageView) view.findViewById(R.id.ivclickplay);
                    viewHolder9.titleText = (TextView) view.findViewById(R.id.tvShowen);
                    viewHolder9.subtitleText = (TextView) view.findViewById(R.id.tvTxtcn);
                    view.setTag(viewHolder9);
                } else {
                    viewHolder9 = (ImageTwoTextHolder) convertView.getTag();
                    view = convertView;
                }
                final BookDetail snt3 = (BookDetail) this.items.get(position);
                // The highlight matches the host's currentWord by index; a null currentWord
                // highlights nothing.
                if (((DtWordOnline) this.host).currentWord == null || snt3.index != ((DtWordOnline) this.host).currentWord.index) {
                    view.setBackgroundResource(R.drawable.shape_textview);
                } else {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                }
                // The meaning is the line shown from the start in this mode.
                viewHolder9.titleText.setText(snt3.meaning);
                // The word itself is shown only while the host's active flag is set.
                if (((DtWordOnline) this.host).active) {
                    viewHolder9.subtitleText.setText(snt3.word);
                    viewHolder9.subtitleText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder9.subtitleText.setVisibility(View.GONE);
                }
                if (snt3.playing) {
                    viewHolder9.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder9.icon.setVisibility(View.GONE);
                }
                return view;
            case 9:
                ImageThreeTextHolder viewHolder10 = null;
                if (convertView == null) {
                    view = this.inflater.inflate(R.layout.item_dttext, parent, false);
                    viewHolder10 = new ImageThreeTextHolder();
                    viewHolder10.icon = (ImageView) view.findViewById(R.id.ivclickplay);
                    viewHolder10.titleText = (TextView) view.findViewById(R.id.tvShowen);
                    viewHolder10.subtitleText = (TextView) view.findViewById(R.id.tvPhonetic);
                    viewHolder10.detailText = (TextView) view.findViewById(R.id.tvTxtcn);
                    view.setTag(viewHolder10);
                } else {
                    viewHolder10 = (ImageThreeTextHolder) convertView.getTag();
                    view = convertView;
                }
                final BookDetail snt4 = (BookDetail) this.items.get(position);
                // Same highlight rule by currentWord index as mode 8.
                if (((DtWordPaper) this.host).currentWord == null || snt4.index != ((DtWordPaper) this.host).currentWord.index) {
                    view.setBackgroundResource(R.drawable.shape_textview);
                } else {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                }
                // The word, its phonetic and its meaning are all shown, with no gating on host
                // state.
                viewHolder10.titleText.setText(snt4.word);
                viewHolder10.subtitleText.setText(snt4.phonetic);
                viewHolder10.detailText.setText(snt4.meaning);
                if (snt4.playing) {
                    viewHolder10.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder10.icon.setVisibility(View.GONE);
                }
                return view;
            case 10:
                ItemViewHolder2 viewHolder11 = null;
                if (convertView == null) {
                    view = this.inflater.inflate(R.layout.item_unit, parent, false);
                    viewHolder11 = new ItemViewHolder2();
                    viewHolder11.icon = (ImageView) view.findViewById(R.id.imgUnitface);
                    viewHolder11.title = (TextView) view.findViewById(R.id.tven);
                    viewHolder11.duration = (TextView) view.findViewById(R.id.tvcn);
                    viewHolder11.thumbnail = (ImageView) view.findViewById(R.id.imgdone);
                    viewHolder11.subtitle = (TextView) view.findViewById(R.id.tvdone);
                    viewHolder11.status = (TextView) view.findViewById(R.id.tvFree);
                    view.setTag(viewHolder11);
                } else {
                    viewHolder11 = (ItemViewHolder2) convertView.getTag();
                    view = convertView;
                }
                final BookInfo.UnitInfo unit6 = (BookInfo.UnitInfo) this.items.get(position);
                // Cover handling matches mode 3. A usable cached file is decoded and passed to
                // videoUnit.bindUnitCell with the tvFree status text. Otherwise an ImageLoadTask
                // is started whose MultiTypeHolder is built with 15.
                final String unitFacePath3 = ((videoUnit) this.host).unitDir + unit6.photo;
                File unitFaceFile2 = new File(unitFacePath3);
                if (unitFaceFile2.exists() && unitFaceFile2.isFile() && unitFaceFile2.length() > 0) {
                    Bitmap bitmap3 = BitmapFactory.decodeFile(unitFacePath3);
                    videoUnit.bindUnitCell((videoUnit) this.host, bitmap3, unit6.userType, viewHolder11.icon, viewHolder11.status);
                } else {
                    new ImageLoadTask(new MultiTypeHolder(this, unit6, viewHolder11, 15)).executeOnExecutor(HttpPostTask.cachedExecutor, unit6.photourl, unitFacePath3);
                }
                viewHolder11.title.setText(unit6.fullName);
                viewHolder11.duration.setText(unit6.namecn);
                // The imgdone and tvdone views of this shared layout are hidden on every bind, so
                // they never show in mode 10.
                viewHolder11.thumbnail.setVisibility(View.GONE);
                viewHolder11.subtitle.setVisibility(View.GONE);
                return view;
            case 11:
                WordUnitHolder viewHolder12 = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_wordunit, parent, false);
                    viewHolder12 = new WordUnitHolder();
                    viewHolder12.container = (FrameLayout) convertView.findViewById(R.id.flBase);
                    viewHolder12.unitIcon = (ImageView) convertView.findViewById(R.id.ivUnitface);
                    viewHolder12.lockIcon = (ImageView) convertView.findViewById(R.id.ivLock);
                    viewHolder12.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
                    viewHolder12.englishText = (TextView) convertView.findViewById(R.id.tven);
                    viewHolder12.chineseText = (TextView) convertView.findViewById(R.id.tvcn);
                    viewHolder12.freeText = (TextView) convertView.findViewById(R.id.tvFree);
                    viewHolder12.doneCountText = (TextView) convertView.findViewById(R.id.tvDonecount);
                    viewHolder12.doneProgress = (ProgressBar) convertView.findViewById(R.id.pbDonecount);
                    viewHolder12.unitTypeText = (TextView) convertView.findViewById(R.id.tvUnittype);
                    convertView.setTag(viewHolder12);
                } else {
                    viewHolder12 = (WordUnitHolder) convertView.getTag();
                }
                final BookInfo.UnitInfo unit7 = (BookInfo.UnitInfo) this.items.get(position);
                // The tile remembers its unit, so a cover that lands after reuse is dropped.
                viewHolder12.unitIcon.setTag(unit7);
                final String facePath = ((WordUnit) this.host).unitDir + unit7.photo;
                File unitFaceFile3 = new File(facePath);
                if (unitFaceFile3.exists() && unitFaceFile3.isFile() && unitFaceFile3.length() > 0) {
                    Bitmap bitmap4 = BitmapFactory.decodeFile(facePath);
                    // A usable cached cover is decoded and passed to WordUnit.updateItemState
                    // together with the container, userType, unit icon, lock icon and free text.
                    WordUnit.updateItemState((WordUnit) this.host, viewHolder12.container, bitmap4, unit7.userType, viewHolder12.unitIcon, viewHolder12.lockIcon, viewHolder12.freeText);
                } else {
                    // Lock state and free label are drawn now; the cover follows the download.
                    WordUnit.updateItemState((WordUnit) this.host, viewHolder12.container, null, unit7.userType, viewHolder12.unitIcon, viewHolder12.lockIcon, viewHolder12.freeText);
                    // The MultiTypeHolder here takes the holder before the unit, unlike modes 3
                    // and 10, and is built with 17.
                    new ImageLoadTask(new MultiTypeHolder(this, viewHolder12, unit7, 17)).executeOnExecutor(HttpPostTask.cachedExecutor, unit7.photourl, facePath);
                }
                viewHolder12.titleText.setText(unit7.unitname);
                // unittitle and namecn must be non-null, since length() is called on them. An
                // empty value falls back to unitname for that line.
                if (unit7.unittitle.length() > 0) {
                    viewHolder12.englishText.setText(unit7.unittitle);
                } else {
                    viewHolder12.englishText.setText(unit7.unitname);
                }
                if (unit7.namecn.length() > 0) {
                    viewHolder12.chineseText.setText(unit7.namecn);
                } else {
                    viewHolder12.chineseText.setText(unit7.unitname);
                }
                if (unit7.unittype > 0) {
                    // This mode's type label is wrapped in full-width parentheses, unlike modes 2,
                    // 4 and 5.
                    viewHolder12.unitTypeText.setText("（小学基础词）");
                    viewHolder12.unitTypeText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder12.unitTypeText.setText("");
                    viewHolder12.unitTypeText.setVisibility(View.GONE);
                }
                // Progress reads donecount of wordcount, so 12 and 40 show "12/40" with the bar at
                // 12 of a maximum of 40.
                String format = String.format(Locale.getDefault(), "%d/%d", Integer.valueOf(unit7.donecount), Integer.valueOf(unit7.wordcount));
                viewHolder12.doneCountText.setText(format);
                // The maximum is set before the progress because ProgressBar clamps progress to
                // the current maximum. Reversed, a recycled bar with a maximum of 20 given
                // progress 30 of 40 would stick at 20.
                viewHolder12.doneProgress.setMax(unit7.wordcount);
                viewHolder12.doneProgress.setProgress(unit7.donecount);
                return convertView;
            case 12:
                ListRowHolder viewHolder13 = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_hbbook, parent, false);
                    viewHolder13 = new ListRowHolder();
                    viewHolder13.rowLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                    viewHolder13.iconView = (ImageView) convertView.findViewById(R.id.iv);
                    convertView.setTag(viewHolder13);
                } else {
                    viewHolder13 = (ListRowHolder) convertView.getTag();
                }
                final ShelfItem item2 = (ShelfItem) this.items.get(position);
                // The local cover path joins the host's bookDir and the item's path. The item's
                // cover is the remote url, used when that file is absent or empty.
                String coverPath = ((hbHome) this.host).bookDir + item2.path;
                File imgFile2 = new File(coverPath);
                if (imgFile2.exists() && imgFile2.isFile() && imgFile2.length() > 0) {
                    Bitmap bitmap5 = BitmapFactory.decodeFile(coverPath);
                    viewHolder13.iconView.setImageBitmap(bitmap5);
                } else {
                    // The request's callback is a HomeImageCallback built with 15 and the row
                    // holder.
                    new ImageLoadTask(new HomeImageCallback(15, viewHolder13)).executeOnExecutor(HttpPostTask.cachedExecutor, item2.cover, coverPath);
                }
                // Unlike modes 0 and 16, the lock_ll row shows from position 1 onward rather than
                // position 3, and only while both MainApp flags are false. Row 0 never shows it.
                if (position > 0 && !MainApp.adManager.loaded && !MainApp.adsDisabled) {
                    viewHolder13.rowLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder13.rowLayout.setVisibility(View.GONE);
                }
                return convertView;
            case 13:
                // Modes 13 to 15 hand off to private builders that follow the same
                // holder-and-rebind pattern.
                return getSelectOptionView(position, convertView, parent);
            case 14:
                return getPhoneticFollowView(position, convertView, parent);
            case 15:
                return getPhoneticReadView(position, convertView, parent);
            default:
                // Reached by mode 16, which the PDMain constructor sets and which has no case of
                // its own. It uses the same layout and ll container rule as mode 0, but the
                // highlight comes from the element's own selected flag instead of a host index.
                RowViewHolder viewHolder14 = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_letters, parent, false);
                    viewHolder14 = new RowViewHolder();
                    viewHolder14.labelView = (TextView) convertView.findViewById(R.id.tv);
                    viewHolder14.containerView = (LinearLayout) convertView.findViewById(R.id.ll);
                    convertView.setTag(viewHolder14);
                } else {
                    viewHolder14 = (RowViewHolder) convertView.getTag();
                }
                final ChapterRecord item3 = (ChapterRecord) this.items.get(position);
                if (position < 3 || MainApp.adManager.loaded || MainApp.adsDisabled) {
                    viewHolder14.containerView.setVisibility(View.GONE);
                } else {
                    viewHolder14.containerView.setVisibility(View.VISIBLE);
                }
                viewHolder14.labelView.setText(item3.label);
                if (item3.selected) {
                    viewHolder14.labelView.setBackgroundColor(((PDMain) this.host).getResources().getColor(R.color.colorAccent));
                } else {
                    viewHolder14.labelView.setBackgroundColor(-1);
                }
                return convertView;
        }
    }

    /**
     * Mode 0 serves LetterInduction, whose currentIndex drives the row highlight. Like modes 13,
     * 14 and 16, it builds its inflater from a plain Context.
     */
    public UnitListAdapter(LetterInduction letterInduction, Context context, ArrayList items) {
        this.viewType = 0;
        this.host = letterInduction;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Mode 1 serves LetterUnit, whose unitPath prefixes each cover file name.
     */
    public UnitListAdapter(LetterUnit letterUnit, FragmentActivity activity, ArrayList items) {
        this.viewType = 1;
        this.host = letterUnit;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(AbdcUnit abdcUnit, FragmentActivity activity, ArrayList items) {
        this.viewType = 2;
        this.host = abdcUnit;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(DianduUnit dianduUnit, FragmentActivity activity, ArrayList items) {
        this.viewType = 3;
        this.host = dianduUnit;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(exerUnit exerunit, FragmentActivity activity, ArrayList items) {
        this.viewType = 4;
        this.host = exerunit;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(DictationUnit dictationUnit, FragmentActivity activity, ArrayList items) {
        this.viewType = 5;
        this.host = dictationUnit;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * The paper hosts take modes 7 and 9 and the online hosts modes 6 and 8, so the mode numbers
     * do not follow the order of these constructors.
     */
    public UnitListAdapter(DtTextPaper dtTextPaper, FragmentActivity activity, ArrayList items) {
        this.viewType = 7;
        this.host = dtTextPaper;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(DtWordPaper dtWordPaper, FragmentActivity activity, ArrayList items) {
        this.viewType = 9;
        this.host = dtWordPaper;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(DtTextOnline dtTextOnline, FragmentActivity activity, ArrayList items) {
        this.viewType = 6;
        this.host = dtTextOnline;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(DtWordOnline dtWordOnline, FragmentActivity activity, ArrayList items) {
        this.viewType = 8;
        this.host = dtWordOnline;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(videoUnit videounit, FragmentActivity activity, ArrayList items) {
        this.viewType = 10;
        this.host = videounit;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(WordUnit wordUnit, FragmentActivity activity, ArrayList items) {
        this.viewType = 11;
        this.host = wordUnit;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public UnitListAdapter(hbHome hbhome, FragmentActivity activity, ArrayList items) {
        this.viewType = 12;
        this.host = hbhome;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Mode 13 rows read currentItem.showResult from this host, so the host needs a non-null
     * currentItem before the first bind.
     */
    public UnitListAdapter(PhoneticExercise phoneticExercise, Context context, ArrayList items) {
        this.viewType = 13;
        this.host = phoneticExercise;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public UnitListAdapter(PhoneticFollow phoneticFollow, Context context, ArrayList items) {
        this.viewType = 14;
        this.host = phoneticFollow;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public UnitListAdapter(PhoneticRead phoneticRead, FragmentActivity activity, ArrayList items) {
        this.viewType = 15;
        this.host = phoneticRead;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Mode 16 has no case in getView and is handled by its default branch.
     */
    public UnitListAdapter(PDMain pDMain, Context context, ArrayList items) {
        this.viewType = 16;
        this.host = pDMain;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Builds mode 15 rows from AudioRecord elements. Each row shows a title, an optional phonetic
     * line, and a play or pause icon that appears only when the element has both an audio file
     * name and a url.
     */
    private View getPhoneticReadView(int position, View view, ViewGroup parent) {
        View view2;
        AudioRecord snt;
        ReadViewHolder viewHolder = null;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_phonetic_read, parent, false);
            viewHolder = new ReadViewHolder();
            viewHolder.title = (TextView) view2.findViewById(R.id.tv1);
            viewHolder.phonetic = (TextView) view2.findViewById(R.id.tv2);
            viewHolder.icon = (ImageView) view2.findViewById(R.id.play_iv);
            view2.setTag(viewHolder);
        } else {
            view2 = view;
            viewHolder = (ReadViewHolder) view.getTag();
        }
        AudioRecord snt2 = (AudioRecord) this.items.get(position);
        // An element with an empty subtitle is drawn as a header: colorPrimaryBKLT background, the
        // title set as plain text, and the phonetic line INVISIBLE so the row keeps its height.
        // Otherwise the background is white and both title and subtitle are parsed as HTML.
        if (TextUtils.isEmpty(snt2.subtitle)) {
            view2.setBackgroundColor(((PhoneticRead) this.host).getResources().getColor(R.color.colorPrimaryBKLT));
            viewHolder.title.setText(snt2.title);
            // -65536 is 0xFFFF0000, opaque red, and the title gets it in both branches.
            viewHolder.title.setTextColor(-65536);
            viewHolder.phonetic.setVisibility(View.INVISIBLE);
            snt = snt2;
        } else {
            view2.setBackgroundColor(((PhoneticRead) this.host).getResources().getColor(R.color.colorWhite));
            viewHolder.phonetic.setVisibility(View.VISIBLE);
            viewHolder.title.setText(Html.fromHtml(snt2.title));
            viewHolder.title.setTextColor(-65536);
            snt = snt2;
            viewHolder.phonetic.setText(Html.fromHtml(snt2.subtitle));
        }
        // The icon is hidden when either fileName or url has three characters or fewer, so a
        // two-character fileName hides it. Both must be non-null, since length() is called on
        // them.
        if (snt.fileName.length() <= 3 || snt.url.length() <= 3) {
            viewHolder.icon.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
        }
        // The pause or play image is set even while the icon is hidden, so it is already correct
        // when a later bind shows it.
        if (snt.playing) {
            viewHolder.icon.setImageResource(R.drawable.ic_pausedd);
        } else {
            viewHolder.icon.setImageResource(R.drawable.ic_playdd);
        }
        return view2;
    }

    /**
     * Builds mode 14 rows from UserProfile elements. Each row has an HTML title, a star rating
     * once a recording has a score, and play and record buttons wired to the element.
     */
    private View getPhoneticFollowView(int position, View view, ViewGroup parent) {
        View view2;
        FollowViewHolder followViewHolder = null;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_phonetic_follow, parent, false);
            followViewHolder = new FollowViewHolder();
            followViewHolder.titleView = (TextView) view2.findViewById(R.id.tv1);
            followViewHolder.recordingText = (TextView) view2.findViewById(R.id.tvRecording);
            followViewHolder.star1 = (ImageView) view2.findViewById(R.id.iv_s1);
            followViewHolder.star2 = (ImageView) view2.findViewById(R.id.iv_s2);
            followViewHolder.star4 = (ImageView) view2.findViewById(R.id.iv_s4);
            followViewHolder.star5 = (ImageView) view2.findViewById(R.id.iv_s5);
            followViewHolder.star6 = (ImageView) view2.findViewById(R.id.iv_s6);
            followViewHolder.hfIcon = (ImageView) view2.findViewById(R.id.hf_iv);
            followViewHolder.starRow = (LinearLayout) view2.findViewById(R.id.ll2);
            followViewHolder.scoreLayout = (LinearLayout) view2.findViewById(R.id.score_ll);
            followViewHolder.playIcon = (ImageView) view2.findViewById(R.id.plays_iv);
            followViewHolder.recordIcon = (ImageView) view2.findViewById(R.id.fayin_iv);
            view2.setTag(followViewHolder);
        } else {
            view2 = view;
            followViewHolder = (FollowViewHolder) view.getTag();
        }
        UserProfile snt = (UserProfile) this.items.get(position);
        followViewHolder.titleView.setText(Html.fromHtml(snt.title));
        // With no audioUrl or a negative score, the stars become INVISIBLE, keeping their space,
        // and the score and hf views leave the layout. Otherwise all five stars are cleared first,
        // so a recycled row keeps none from its previous rating.
        if (snt.audioUrl == null || snt.score < 0) {
            followViewHolder.star1.setVisibility(View.INVISIBLE);
            followViewHolder.star2.setVisibility(View.INVISIBLE);
            followViewHolder.star4.setVisibility(View.INVISIBLE);
            followViewHolder.star5.setVisibility(View.INVISIBLE);
            followViewHolder.star6.setVisibility(View.INVISIBLE);
            followViewHolder.scoreLayout.setVisibility(View.GONE);
            followViewHolder.hfIcon.setVisibility(View.GONE);
        } else {
            followViewHolder.star1.setVisibility(View.GONE);
            followViewHolder.star2.setVisibility(View.GONE);
            followViewHolder.star4.setVisibility(View.GONE);
            followViewHolder.star5.setVisibility(View.GONE);
            followViewHolder.star6.setVisibility(View.GONE);
            // Exactly three stars show in each score band: 80 and above shows star4, star5 and
            // star6; 60 to 79 shows star4, star5 and star1; below 60 shows star4, star1 and star2.
            // A score of 72 therefore shows star4, star5 and star1.
            if (snt.score >= 80) {
                followViewHolder.star4.setVisibility(View.VISIBLE);
                followViewHolder.star5.setVisibility(View.VISIBLE);
                followViewHolder.star6.setVisibility(View.VISIBLE);
            } else if (snt.score >= 60) {
                followViewHolder.star4.setVisibility(View.VISIBLE);
                followViewHolder.star5.setVisibility(View.VISIBLE);
                followViewHolder.star1.setVisibility(View.VISIBLE);
            } else {
                followViewHolder.star4.setVisibility(View.VISIBLE);
                followViewHolder.star1.setVisibility(View.VISIBLE);
                followViewHolder.star2.setVisibility(View.VISIBLE);
            }
            followViewHolder.scoreLayout.setVisibility(View.VISIBLE);
            followViewHolder.hfIcon.setVisibility(View.VISIBLE);
            // The repeat listener is attached only in the scored branch and is given this element
            // and holder.
            followViewHolder.starRow.setOnClickListener(new FollowRepeatClickListener(this, snt, followViewHolder));
        }
        // isRecording swaps the record icon to the pause image and shows the recording text;
        // otherwise the record image returns and the text leaves the layout.
        if (snt.isRecording) {
            followViewHolder.recordIcon.setImageResource(R.drawable.ic_pause_accent);
            followViewHolder.recordingText.setVisibility(View.VISIBLE);
        } else {
            followViewHolder.recordIcon.setImageResource(R.drawable.ic_record_accent);
            followViewHolder.recordingText.setVisibility(View.GONE);
        }
        // The play and record listeners are created on every bind, so a recycled row acts on its
        // current element. The record listener is given the position rather than the element.
        followViewHolder.playIcon.setOnClickListener(new FollowPlayClickListener(this, snt, followViewHolder));
        followViewHolder.recordIcon.setOnClickListener(new RecordClickListener(this, position, followViewHolder));
        return view2;
    }

    /**
     * Builds mode 13 option rows from FlagRecord elements for PhoneticExercise. Translation and
     * marks are revealed only once the host's current item is showing its result.
     */
    private View getSelectOptionView(int position, View view, ViewGroup parent) {
        View view2;
        SelectHolder selectHolder = null;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_select_option, parent, false);
            selectHolder = new SelectHolder();
            selectHolder.container = (LinearLayout) view2.findViewById(R.id.iv_ll);
            selectHolder.text1 = (TextView) view2.findViewById(R.id.tvSelect);
            selectHolder.text2 = (TextView) view2.findViewById(R.id.tvSelect2);
            selectHolder.icon = (ImageView) view2.findViewById(R.id.ivSelect);
            view2.setTag(selectHolder);
        } else {
            view2 = view;
            selectHolder = (SelectHolder) view.getTag();
        }
        FlagRecord snt = (FlagRecord) this.items.get(position);
        // A null or empty text or translation becomes an empty string before HTML parsing;
        // non-empty values are trimmed first.
        String text1 = !TextUtils.isEmpty(snt.text) ? snt.text.trim() : "";
        String text2 = !TextUtils.isEmpty(snt.translation) ? snt.translation.trim() : "";
        selectHolder.text1.setText(Html.fromHtml(text1));
        selectHolder.text2.setText(Html.fromHtml(text2));
        // The host's currentItem must be non-null here, because its showResult flag is read on
        // every bind.
        if (((PhoneticExercise) this.host).currentItem.showResult) {
            selectHolder.text2.setVisibility(View.VISIBLE);
            // With the result shown, played and selected gives word_correct, played but not
            // selected gives word_error, and not played but selected also gives word_correct. If
            // neither flag is set, the icon container is INVISIBLE and keeps its space.
            if (snt.played) {
                if (snt.selected) {
                    selectHolder.icon.setImageResource(R.drawable.word_correct);
                } else {
                    selectHolder.icon.setImageResource(R.drawable.word_error);
                }
                selectHolder.container.setVisibility(View.VISIBLE);
            } else if (snt.selected) {
                selectHolder.icon.setImageResource(R.drawable.word_correct);
                selectHolder.container.setVisibility(View.VISIBLE);
            } else {
                selectHolder.container.setVisibility(View.INVISIBLE);
            }
        } else {
            // Before the result is shown, the translation and the icon container are removed from
            // the layout entirely, so the row shrinks to the option text.
            selectHolder.text2.setVisibility(View.GONE);
            selectHolder.container.setVisibility(View.GONE);
        }
        return view2;
    }
}
