/*
 * Builds list rows for five different screens, chosen by the kind value fixed at construction:
 * word rows with meaning and an optional picture (0), scaled page thumbnails with a done badge and
 * page label (1), app cards with an image pager, three buttons and a QR code (2), word rows with
 * three score stars and a play button (3), and, for any other value, word rows with a play button
 * and an optional star row. Each branch casts host to its own fragment class and reads inflaters,
 * directories and listeners from it, so kind and host must match or getView throws
 * ClassCastException. Rows are recycled through a holder object stored in the row's tag. Images
 * come from a local file when it exists and is non-empty; otherwise an ImageLoadTask on
 * HttpPostTask.cachedExecutor gets the remote URL and the local target path.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.RequestParams;
import VeldaLix.MultiTypeHolder;
import app.ads2.BookData;
import app.ads2.StatementArgs;
import app.wordbook.listener.ItemViewHolder;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.danci.WordBook;
import com.nordetor.mjxqyy.diandu.PageItemHolder;
import com.nordetor.mjxqyy.diandu.ViewPagerAdapter;
import com.nordetor.mjxqyy.diandu.dianduPagesFragment;
import com.nordetor.app.home.AppMarket;
import com.nordetor.app.home.DownloadClickListener;
import com.nordetor.app.home.HomeItem;
import com.nordetor.app.home.HomeViews;
import com.nordetor.app.home.MarketClickListener;
import com.nordetor.app.home.PageChangeListener;
import com.nordetor.app.home.QrCodeClickListener;
import com.nordetor.mjxqyy.letter.LetterWords;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;
import com.nordetor.mjxqyy.utilitis.PagerIndicator;
import com.nordetor.app.word.WordList;
import com.nordetor.app.word.WordListViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One adapter class whose every override switches on kind, so adding a row type means adding a
 * case to getCount, getItem, getItemId and getView together.
 */
public final class MultiTypeListAdapter extends BaseAdapter {
    /**
     * Picks the branch in every override; values 0 to 3 have their own case and every other value
     * falls to default.
     */
    public final int kind;
    /**
     * Cast in getView to a different fragment class per kind, so it must be the class that matches
     * kind.
     */
    public final BaseFragment host;
    /**
     * Raw list whose elements are BookData for kinds 0, 3 and default, StatementArgs for kind 1
     * and HomeItem for kind 2; the adapter keeps the caller's reference, not a copy, and only
     * reads it.
     */
    public final ArrayList items;

    /**
     * Stores the three arguments with no checks; a null list is tolerated by getCount only outside
     * kind 2.
     */
    public MultiTypeListAdapter(BaseFragment host, ArrayList items, int kind) {
        this.kind = kind;
        this.host = host;
        this.items = items;
    }

    /**
     * Row count is the list size; all kinds except 2 return 0 for a null list, while kind 2 calls
     * size directly and so expects a non-null list.
     */
    @Override
    public final int getCount() {
        switch (this.kind) {
            case 0: {
                ArrayList list = this.items;
                return list != null ? list.size() : 0;
            }
            case 1: {
                ArrayList list = this.items;
                return list != null ? list.size() : 0;
            }
            case 2:
                return this.items.size();
            case 3: {
                ArrayList list = this.items;
                return list != null ? list.size() : 0;
            }
            default: {
                ArrayList list = this.items;
                return list != null ? list.size() : 0;
            }
        }
    }

    /**
     * Returns the list element for kinds 0, 1 and 3 and null for kind 2 and the default kind; an
     * index outside the list throws IndexOutOfBoundsException from ArrayList.
     */
    @Override
    public final Object getItem(int i) {
        switch (this.kind) {
            case 0:
                return this.items.get(i);
            case 1:
                return this.items.get(i);
            case 2:
                return null;
            case 3:
                return this.items.get(i);
            default:
                return null;
        }
    }

    /**
     * Every kind uses the position itself as the id, so ids follow positions and change when items
     * are reordered.
     */
    @Override
    public final long getItemId(int i) {
        switch (this.kind) {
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

    /**
     * Inflates a row only when no recycled view is passed, otherwise reuses the holder from its
     * tag, then binds the element at position i for the current kind and returns the row before
     * any background image load finishes.
     */
    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        switch (this.kind) {
            case 0: {
                LetterWords letterWords = (LetterWords) this.host;
                View itemView;
                ItemViewHolder2 letterHolder;
                // A new row gets its holder stored in the tag so later recycled calls skip the
                // findViewById lookups.
                if (view == null) {
                    itemView = letterWords.layoutInflater.inflate(R.layout.item_letterwords, viewGroup, false);
                    letterHolder = new ItemViewHolder2();
                    letterHolder.titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                    letterHolder.subtitleView = (TextView) itemView.findViewById(R.id.tvcn);
                    letterHolder.iconView = (ImageView) itemView.findViewById(R.id.ivWordface);
                    itemView.setTag(letterHolder);
                } else {
                    letterHolder = (ItemViewHolder2) view.getTag();
                    itemView = view;
                }

                BookData bookData = (BookData) this.items.get(i);
                letterHolder.titleView.setText(bookData.word);
                // Pipes and line-break tags become spaces before extra is appended and the text is
                // parsed as HTML, so "a|b<br>c" becomes "a b c" followed by extra.
                String meaning = bookData.meaning.replace("|", " ").replace("<br>", " ") + bookData.extra;
                letterHolder.subtitleView.setText(Html.fromHtml(meaning));
                // A row with no image name or no image URL clears the picture so a recycled row
                // does not keep a previous word's image.
                if (TextUtils.isEmpty(bookData.imageName) || TextUtils.isEmpty(bookData.imageUrl)) {
                    letterHolder.iconView.setImageDrawable(null);
                    return itemView;
                }
                // The path is plain concatenation with no separator added, so imagePath must
                // already end with one.
                String imagePath = new StringBuilder(String.valueOf(letterWords.imagePath)).append(bookData.imageName).toString();
                File file = new File(imagePath);
                // A zero-length file counts as missing and goes to the download branch instead of
                // being decoded.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    letterHolder.iconView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    return itemView;
                }
                // Downloads imageUrl into imagePath in the background; the callback, not this
                // method, later sets the ImageView.
                new ImageLoadTask(new BitmapImageCallback(letterHolder.iconView, 0)).executeOnExecutor(HttpPostTask.cachedExecutor, new String[]{bookData.imageUrl, imagePath});
                return itemView;
            }
            case 1: {
                dianduPagesFragment pagesFragment = (dianduPagesFragment) this.host;
                View itemView;
                PageItemHolder pageItemHolder;
                if (view == null) {
                    itemView = pagesFragment.layoutInflater.inflate(R.layout.item_pages, viewGroup, false);
                    pageItemHolder = new PageItemHolder();
                    pageItemHolder.thumb = (ImageView) itemView.findViewById(R.id.imgPage);
                    pageItemHolder.label = (TextView) itemView.findViewById(R.id.tvPageName);
                    itemView.setTag(pageItemHolder);
                } else {
                    pageItemHolder = (PageItemHolder) view.getTag();
                    itemView = view;
                }

                final StatementArgs statementArgs = (StatementArgs) this.items.get(i);
                final ImageView imageView = pageItemHolder.thumb;
                // Unlike the other kinds, this path inserts a slash between the directory and the
                // file name.
                String pagePath = new StringBuilder(String.valueOf(pagesFragment.pageDir)).append("/").append(statementArgs.fileName).toString();
                File pageFile = new File(pagePath);
                if (pageFile.exists() && pageFile.isFile() && pageFile.length() > 0) {
                    Bitmap decodeFile = BitmapFactory.decodeFile(pagePath);
                    // decodeFile returns null for an unreadable file, and in that case the
                    // thumbnail is left as it was.
                    if (decodeFile != null) {
                        int width = decodeFile.getWidth();
                        int height = decodeFile.getHeight();
                        // thumbnail size for a three-column grid
                        int thumbWidth = (int) Math.round((((double) MainApp.screenWidth) / 3.0d) - 36.0d);
                        // With screenWidth 1080, thumbWidth is 1080 / 3 − 36 = 324 and
                        // thumbHeight is round(324 × 1.3875) = 450. screenWidth must exceed 108
                        // for thumbWidth to be positive.
                        int thumbHeight = (int) Math.round(((double) thumbWidth) * 1.3875d);
                        Matrix matrix = new Matrix();
                        // Each axis is scaled on its own, so the aspect ratio is not kept; a 648
                        // by 900 page scaled to 324 by 450 gives factors 0.5 and 0.5, while a 648
                        // by 648 page would be stretched taller.
                        matrix.postScale(((float) thumbWidth) / ((float) width), ((float) thumbHeight) / ((float) height));
                        // Passing true filters the scaled pixels, giving a smoother thumbnail than
                        // nearest-neighbour sampling.
                        Bitmap scaledBitmap = Bitmap.createBitmap(decodeFile, 0, 0, width, height, matrix, true);
                        // A page with done above zero gets a square badge whose side is thumbWidth
                        // / 8 in integer division, so 324 gives 40.
                        if (statementArgs.done > 0) {
                            Bitmap createDrawableBitmap = CommonUtils.createDrawableBitmap(pagesFragment.activity, R.drawable.ic_done_d, thumbWidth / 8, thumbWidth / 8, false);
                            if (createDrawableBitmap != null) {
                                // Canvas can draw only into a mutable bitmap, so an immutable
                                // result of createBitmap is first copied as ARGB_8888.
                                if (!scaledBitmap.isMutable()) {
                                    scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                Paint paint = new Paint();
                                // The badge sits 4 pixels in from the thumbnail's top-left corner.
                                new Canvas(scaledBitmap).drawBitmap(createDrawableBitmap, 4.0f, 4.0f, paint);
                            }
                        }
                        imageView.setImageBitmap(scaledBitmap);
                    }
                } else {
                    // A missing or empty page file starts a download of url to pagePath;
                    // MultiTypeHolder receives the adapter, the page data and the target view so
                    // the thumbnail can be built after the download.
                    new ImageLoadTask(new MultiTypeHolder(this, statementArgs, imageView, 10)).executeOnExecutor(HttpPostTask.cachedExecutor,
                            new String[]{statementArgs.url, pagePath});
                }

                // The label is rebuilt on every bind from pageNo between two fixed characters,
                // whether the page image is cached or still downloading.
                pageItemHolder.label.setText(new StringBuilder("第").append(statementArgs.pageNo).append("页").toString());
                return itemView;
            }
            case 2: {
                final AppMarket appMarket = (AppMarket) this.host;
                View itemView;
                HomeViews homeViews;
                if (view == null) {
                    itemView = appMarket.inflater.inflate(R.layout.item_marketapp, viewGroup, false);
                    homeViews = new HomeViews();
                    homeViews.titleView = (TextView) itemView.findViewById(R.id.tvAppTitle);
                    homeViews.pager = (ViewPager) itemView.findViewById(R.id.vpAppImg);
                    homeViews.pagerIndicator = (PagerIndicator) itemView.findViewById(R.id.piAppImg);
                    homeViews.leftButton = (Button) itemView.findViewById(R.id.btBrowser);
                    homeViews.moreButton = (Button) itemView.findViewById(R.id.btLocal);
                    homeViews.rightButton = (Button) itemView.findViewById(R.id.btMarket);
                    homeViews.subtitleView = (TextView) itemView.findViewById(R.id.tvQcode);
                    itemView.setTag(homeViews);
                } else {
                    homeViews = (HomeViews) view.getTag();
                    itemView = view;
                }
                HomeItem homeItem = (HomeItem) this.items.get(i);
                // A fresh list of ImageViews, one per image name, is built on every bind; each
                // bitmap is decoded synchronously from appDirectory plus the name.
                final ArrayList arrayList = new ArrayList();
                for (String imageName : homeItem.images) {
                    final ImageView pageImage = new ImageView(appMarket.activity);
                    // Both dimensions are -1, which is MATCH_PARENT, so every image fills the
                    // pager page and FIT_XY stretches it to fit.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                    pageImage.setLayoutParams(layoutParams);
                    pageImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    pageImage.setImageBitmap(BitmapFactory.decodeFile(new StringBuilder(String.valueOf(appMarket.appDirectory)).append(imageName).toString()));
                    arrayList.add(pageImage);
                }
                // A new pager adapter replaces whatever pages a recycled row showed, and the
                // listener and setCurrentItem reset it to the first page.
                homeViews.pager.setAdapter(new ViewPagerAdapter(arrayList));
                homeViews.pager.setOnPageChangeListener(new PageChangeListener(0, homeViews.pagerIndicator));
                homeViews.pager.setCurrentItem(0);
                PagerIndicator pagerIndicator = homeViews.pagerIndicator;
                // The indicator gets one dot per image and is redrawn with invalidate, because
                // setting its fields alone does not repaint it.
                pagerIndicator.count = homeItem.images.length;
                pagerIndicator.dotSize = 30;
                pagerIndicator.invalidate();
                homeViews.titleView.setText(homeItem.title);
                // One DownloadClickListener serves both the local button and the left button;
                // their tags, the local path and the URL, tell the clicks apart.
                final View.OnClickListener downloadClickListener = new DownloadClickListener(this);
                homeViews.moreButton.setTag(homeItem.localPath);
                homeViews.moreButton.setOnClickListener(downloadClickListener);
                // The market button's tag carries the package name that MarketClickListener reads
                // when clicked.
                homeViews.rightButton.setTag(homeItem.packageName);
                final View.OnClickListener marketClickListener = new MarketClickListener(this);
                homeViews.rightButton.setOnClickListener(marketClickListener);
                homeViews.leftButton.setTag(homeItem.url);
                homeViews.leftButton.setOnClickListener(downloadClickListener);
                homeViews.subtitleView.setText("扫码下载（点击放大）");
                // A new six-character nonce and the current time are put into the request on every
                // bind, so the signed query and QR code change each time the row is bound.
                String nonce = CommonUtils.randomString(6);
                final String commonUrl = "https://downloads.example/v3/Ufiles/download";
                final HashMap newParams = RequestParams.newParams("appid", "YOUR_APP_ID");
                newParams.put("userid", String.valueOf(MainApp.settings.userId));
                newParams.put("filename", homeItem.filename);
                newParams.put("nonce", nonce);
                newParams.put("appversion", MainApp.appVersion);
                newParams.put("api", "3");
                // The time is whole seconds since the epoch, cast to int.
                newParams.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
                newParams.put("funcid", String.valueOf(97));
                // Stays an empty string if signing throws, and the QR code then encodes the base
                // path with an empty query.
                String buildSignedQuery = "";
                try {
                    buildSignedQuery = CommonUtils.buildSignedQuery(newParams, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This bitmap is passed to createQrCode together with the foreground and
                // transparent background colours.
                final Bitmap mainBitmap = BitmapFactory.decodeResource(appMarket.getResources(), R.drawable.ic_app_boy);
                // The QR code is generated at 400 by 400 from the download path plus the signed
                // query on every bind, which costs time on the UI thread for each row shown.
                final Bitmap qrCode = CommonUtils.createQrCode(RequestParams.buildPath(commonUrl,
                        buildSignedQuery), 400, 400, "1", appMarket.getResources().getColor(R.color.colorPrimaryDark), appMarket.getResources().getColor(android.R.color.transparent), mainBitmap);
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(appMarket.getResources(), qrCode);
                // setCompoundDrawables draws a drawable at its bounds, so the QR drawable is sized
                // here to a 72 dp square.
                bitmapDrawable.setBounds(0, 0, appMarket.getResources().getDimensionPixelSize(R.dimen.App_size_dp72),
                        appMarket.getResources().getDimensionPixelSize(R.dimen.App_size_dp72));
                homeViews.subtitleView.setCompoundDrawables(null, null, null, bitmapDrawable);
                // The click listener receives the same drawable shown under the text.
                final View.OnClickListener qrCodeClickListener = new QrCodeClickListener(this, bitmapDrawable);
                homeViews.subtitleView.setOnClickListener(qrCodeClickListener);
                return itemView;
            }
            case 3: {
                final WordList wordList = (WordList) this.host;
                View itemView;
                WordListViewHolder wordListViewHolder;
                if (view == null) {
                    itemView = wordList.layoutInflater.inflate(R.layout.item_wordlist, viewGroup, false);
                    wordListViewHolder = new WordListViewHolder();
                    wordListViewHolder.playButton = (ImageView) itemView.findViewById(R.id.ivclickplay);
                    wordListViewHolder.wordView = (TextView) itemView.findViewById(R.id.tvWord);
                    wordListViewHolder.meaningView = (TextView) itemView.findViewById(R.id.tvWordcn);
                    wordListViewHolder.star1 = (ImageView) itemView.findViewById(R.id.ivStar1);
                    wordListViewHolder.star2 = (ImageView) itemView.findViewById(R.id.ivStar2);
                    wordListViewHolder.star3 = (ImageView) itemView.findViewById(R.id.ivStar3);
                    wordListViewHolder.wordImage = (ImageView) itemView.findViewById(R.id.ivWord);
                    itemView.setTag(wordListViewHolder);
                } else {
                    wordListViewHolder = (WordListViewHolder) view.getTag();
                    itemView = view;
                }
                BookData bookData = (BookData) this.items.get(i);
                wordListViewHolder.wordView.setText(bookData.word);
                // The phonetic text is placed before the meaning, after pipes and line-break tags
                // have been turned into spaces.
                String meaning = bookData.meaning.replace("|", " ");
                wordListViewHolder.meaningView.setText(Html.fromHtml(bookData.phonetic + meaning.replace("<br>", " ")));
                // A recycled row drops the previous word's image; the tag lets a late load for
                // that word be ignored.
                wordListViewHolder.wordImage.setImageBitmap(null);
                wordListViewHolder.wordImage.setTag(null);
                if (!TextUtils.isEmpty(bookData.imageName) && !TextUtils.isEmpty(bookData.imageUrl)) {
                    String imagePath = new StringBuilder(String.valueOf(wordList.imageDir)).append(bookData.imageName).toString();
                    // The tag holds the path of the image this row expects, set before any
                    // download starts.
                    wordListViewHolder.wordImage.setTag(imagePath);
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() && imageFile.isFile() && imageFile.length() > 0) {
                        wordListViewHolder.wordImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    } else {
                        new ImageLoadTask(new BitmapImageCallback(wordListViewHolder.wordImage, 2)).executeOnExecutor(HttpPostTask.cachedExecutor, new String[]{bookData.imageUrl, imagePath});
                    }
                }
                // The first star is lit when readscore5 is at least 3, the second when writescore5
                // is at least 3.
                if (bookData.readscore5 >= 3) {
                    wordListViewHolder.star1.setImageResource(R.drawable.ic_star_on);
                } else {
                    wordListViewHolder.star1.setImageResource(R.drawable.ic_star_off);
                }
                if (bookData.writescore5 >= 3) {
                    wordListViewHolder.star2.setImageResource(R.drawable.ic_star_on);
                } else {
                    wordListViewHolder.star2.setImageResource(R.drawable.ic_star_off);
                }

                // When both extra scores are -1 the third star needs read and write both at least
                // 3; otherwise each extra score must be negative or at least 3, so ex1 -1 with ex2
                // 4 lights it, ex1 2 leaves it off, and ex1 -2 with ex2 -1 lights it.
                if (bookData.ex1score5 == -1 && bookData.ex2score5 == -1) {
                    if (bookData.readscore5 >= 3 && bookData.writescore5 >= 3) {
                        wordListViewHolder.star3.setImageResource(R.drawable.ic_star_on);
                    } else {
                        wordListViewHolder.star3.setImageResource(R.drawable.ic_star_off);
                    }
                } else if (bookData.ex1score5 < 0 || bookData.ex1score5 >= 3) {
                    if (bookData.ex2score5 < 0 || bookData.ex2score5 >= 3) {
                        wordListViewHolder.star3.setImageResource(R.drawable.ic_star_on);
                    } else {
                        wordListViewHolder.star3.setImageResource(R.drawable.ic_star_off);
                    }
                } else {
                    wordListViewHolder.star3.setImageResource(R.drawable.ic_star_off);
                }
                // All play buttons share the host's wordController, which tells rows apart by the
                // audio path in the button's tag.
                wordListViewHolder.playButton.setOnClickListener(wordList.wordController);
                wordListViewHolder.playButton.setTag(new StringBuilder(String.valueOf(wordList.audioDir)).append(bookData.audioFile).toString());
                BaseFragment.applyClickStyle(wordListViewHolder.playButton);
                return itemView;
            }
            default: {
                final WordBook wordBook = (WordBook) this.host;
                View itemView;
                ItemViewHolder itemViewHolder;
                if (view == null) {
                    // Uses the same row layout as kind 3 but a different holder, binding the star
                    // container as a whole instead of three stars.
                    itemView = wordBook.inflater.inflate(R.layout.item_wordlist, viewGroup, false);
                    itemViewHolder = new ItemViewHolder();
                    itemViewHolder.icon = (ImageView) itemView.findViewById(R.id.ivclickplay);
                    itemViewHolder.title = (TextView) itemView.findViewById(R.id.tvWord);
                    itemViewHolder.subtitle = (TextView) itemView.findViewById(R.id.tvWordcn);
                    itemViewHolder.container = (LinearLayout) itemView.findViewById(R.id.llStar);
                    itemViewHolder.statusIcon = (ImageView) itemView.findViewById(R.id.ivWord);
                    itemView.setTag(itemViewHolder);
                } else {
                    itemViewHolder = (ItemViewHolder) view.getTag();
                    itemView = view;
                }
                BookData bookData = (BookData) this.items.get(i);
                itemViewHolder.title.setText(bookData.word);
                itemViewHolder.subtitle.setText(Html.fromHtml(bookData.phonetic + bookData.meaning.replace("<br>", " ").replace("|", " ")));
                // Same as kind 3: clear the recycled image and tag the row with its own path.
                itemViewHolder.statusIcon.setImageBitmap(null);
                itemViewHolder.statusIcon.setTag(null);
                if (!TextUtils.isEmpty(bookData.imageName) && !TextUtils.isEmpty(bookData.imageUrl)) {
                    String imagePath = new StringBuilder(String.valueOf(wordBook.imageDir)).append(bookData.imageName).toString();
                    itemViewHolder.statusIcon.setTag(imagePath);
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() && imageFile.isFile() && imageFile.length() > 0) {
                        // Decodes from a path rebuilt from the same parts as imagePath, so both
                        // name the same file.
                        itemViewHolder.statusIcon.setImageBitmap(BitmapFactory.decodeFile(new StringBuilder(String.valueOf(wordBook.imageDir)).append(bookData.imageName).toString()));
                    } else {
                        new ImageLoadTask(new BitmapImageCallback(itemViewHolder.statusIcon, 4)).executeOnExecutor(HttpPostTask.cachedExecutor, new String[]{bookData.imageUrl, imagePath});
                    }
                }
                // The star container is hidden only when the ad manager's current unit id is -100;
                // this branch never makes it visible again.
                if (MainApp.adManager.currentUnit._id == -100) {
                    itemViewHolder.container.setVisibility(View.GONE);
                }
                // Every row's icon shares the host's audioPlayListener, and the tag holds the
                // audio file path built from audioDir and the item's audio file name.
                itemViewHolder.icon.setOnClickListener(wordBook.audioPlayListener);
                itemViewHolder.icon.setTag(new StringBuilder(String.valueOf(wordBook.audioDir)).append(bookData.audioFile).toString());
                BaseFragment.applyClickStyle(itemViewHolder.icon);
                return itemView;
            }
        }
    }
}
