/*
 * Routes one AdapterView click callback to one of many list screens, picked by the integer kind
 * fixed at construction, with host cast to the screen type that kind expects. Most branches follow
 * one pattern: read the clicked item and check an access value (lockLevel, userType, a parsed
 * "UserType" map entry, or ad and book state). When access is refused they show BeforeMainDialog;
 * otherwise they call the activity's beforeBackNavigation, write the selection into static fields
 * on ApiCodes or MainApp.adManager, and call navigate last. Other branches start playback at the
 * clicked position, toggle selection state and refresh the adapter, or play a row's audio on the
 * host's shared MediaPlayer, preferring a cached file over a proxied stream. Any kind outside 0 to
 * 28 falls to the default audio branch.
 */
package adapter;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import appstate.ApiCodes;
import adapters.TaskDispatcher;
import app.tasks.ItemSelectListener;
import app.core.RequestParams;
import app.ads2.AudioRecord;
import app.ads2.FlagRecord;
import app.ads2.ShelfItem;
import app.ads2.TextBlock;
import app.ads2.UserProfile;
import app.phonetic.listeners.ImageStatePreparedListener;
import app.phonetic.listeners.PlayErrorListener;
import app.phonetic.listeners.PlayIconPreparedListener;
import app.phonetic.listeners.ReadCompletionListener;
import app.ads.BeforeMainDialog;
import wechat.DeviceAuthAdapter;
import app.wechat.DeviceRecord;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.AbdcUnit;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.DianduUnit;
import com.nordetor.mjxqyy.diandu.dianduPagesFragment;
import com.nordetor.mjxqyy.exercise.exerUnit;
import com.nordetor.mjxqyy.exercise.MediaErrorListener;
import com.nordetor.app.home.HomeFragment;
import com.nordetor.app.home.goBuy;
import com.nordetor.app.home.BookOrder;
import com.nordetor.app.home.BookInfo2;
import com.nordetor.mjxqyy.dorralin.hbHome;
import com.nordetor.mjxqyy.dorralin.hbWordList;
import com.nordetor.mjxqyy.letter.LetterInduction;
import com.nordetor.mjxqyy.letter.LetterUnit;
import com.nordetor.mjxqyy.letter.LetterWords;
import com.nordetor.mjxqyy.phonetic.PhoneticExercise;
import com.nordetor.mjxqyy.phonetic.PhoneticRead;
import com.nordetor.mjxqyy.phonetic.PhoneticSayfast;
import com.nordetor.mjxqyy.rhyme.rhymeHome;
import com.nordetor.mjxqyy.rhyme.rhymeList;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.tingxie.DictationTypeDialog;
import com.nordetor.mjxqyy.tingxie.DictationUnit;
import com.nordetor.mjxqyy.tingxie.DtTextOnline;
import com.nordetor.mjxqyy.tingxie.DtTextPaper;
import com.nordetor.mjxqyy.tingxie.DtWordOnline;
import com.nordetor.mjxqyy.tingxie.DtWordPaper;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;
import com.nordetor.player.video.favoriteList;
import com.nordetor.player.video.findVideo;
import com.nordetor.player.video.videoList;
import com.nordetor.player.video.videoMain;
import com.nordetor.player.video.videoUnit;
import com.nordetor.app.word.WordList;
import com.nordetor.app.word.WordUnit;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

// Routes list item clicks to the screen selected by kind.
public final class ItemClickRouter implements AdapterView.OnItemClickListener {
    /**
     * Selects the switch branch. Each value from 0 to 28 is paired with one host type, and any
     * other value takes the default branch, so a host of the wrong type fails with
     * ClassCastException at that branch's cast.
     */
    public final int kind;
    /**
     * The screen object whose fields and methods the chosen branch uses. It is typed Object and
     * cast separately in every case.
     */
    public final Object host;

    /**
     * Stores both values without checking them, so matching kind to the right host type is left to
     * the caller.
     */
    public ItemClickRouter(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Runs on the UI thread for each row click. position is the adapter position of the row, and
     * id is never read.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Each case ends in break, so exactly one branch runs per click.
        switch (kind) {
            case 0: {
                // Passes the raw position to playLetter with no null or range check.
                LetterInduction $this = (LetterInduction) host;
                $this.playLetter(position);
                break;
            }
            case 1: {
                LetterUnit $this = (LetterUnit) host;
                // getItemAtPosition may return null, and a null row is ignored with no feedback.
                TextBlock unit = (TextBlock) parent.getItemAtPosition(position);
                if (unit != null) {
                    // A lockLevel of zero or less blocks navigation and shows BeforeMainDialog
                    // instead.
                    if (unit.lockLevel <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        // Each branch calls beforeBackNavigation, then stores the selection in shared
                        // static fields, and navigates last.
                        $this.activity.beforeBackNavigation();
                        // The numeric code is stored as text, so code 12 becomes "12".
                        ApiCodes.unitId = String.valueOf(unit.code);
                        ApiCodes.unitTitle = unit.title;
                        $this.activity.navController.navigate(R.id.id_letterwords);
                    }
                }
                break;
            }
            case 2: {
                LetterWords $this = (LetterWords) host;
                // Clicks are ignored while the screen's popup window exists. The full word list
                // and the clicked index are stored so the next screen can start at that word.
                if ($this.popupWindow == null) {
                    $this.activity.beforeBackNavigation();
                    ApiCodes.LETTERS = $this.wordItems;
                    ApiCodes.START_INDEX = position;
                    $this.activity.navController.navigate(R.id.id_lettermain);
                }
                break;
            }
            case 3: {
                AbdcUnit $this = (AbdcUnit) host;
                // Same access check as the other unit lists, but a permitted click only toggles
                // the row's selection and stays on this screen.
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if (unit != null) {
                    if (unit.userType <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        // Looks up the checkbox image inside the clicked row view, so only that
                        // row's icon changes immediately.
                        ImageView imageView = view.findViewById(R.id.ivSelectunit);

                        // Flips ischecked and shows the matching icon: a row that was false
                        // becomes true with ic_check_box, and a row that was true becomes false
                        // with ic_check_box_u.
                        boolean ischoose = unit.ischecked;
                        unit.ischecked = !ischoose;
                        if (!ischoose) {
                            imageView.setImageResource(R.drawable.ic_check_box);
                        } else {
                            imageView.setImageResource(R.drawable.ic_check_box_u);
                        }

                        // Any single toggle unticks the "all units" box without running its
                        // listener, then the selected word count is recomputed.
                        $this.allUnitsCheck.setOnCheckedChangeListener(null);
                        $this.allUnitsCheck.setChecked(false);
                        $this.allUnitsCheck.setOnCheckedChangeListener(new com.nordetor.mjxqyy.countdown.UnitCheckListener($this, 0));
                        // Runs after the flag flip, so the recount sees the new state of this
                        // unit.
                        AbdcUnit.countSelectedWords($this);
                    }
                }
                break;
            }
            case 4: {
                DianduUnit $this = (DianduUnit) host;
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if (unit != null) {
                    if (unit.userType <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        // Stores the unit and its row index, so clicking the third row stores
                        // lineSpacing 2.
                        MainApp.adManager.currentUnit = unit;
                        MainApp.adManager.lineSpacing = position;
                        $this.activity.navController.navigate(R.id.id_diandupages);
                    }
                }
                break;
            }
            case 5: {
                dianduPagesFragment $this = (dianduPagesFragment) host;
                $this.activity.beforeBackNavigation();
                // Has no null check, so MainApp.adManager.currentUnit must already be set, as case
                // 4 does, before this list is clicked. The clicked index is written onto that unit
                // before navigating.
                MainApp.adManager.currentUnit.dianduPosition = position;
                $this.activity.navController.navigate(R.id.id_tracks);
                break;
            }
            case 6: {
                exerUnit $this = (exerUnit) host;
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if (unit != null) {
                    if (unit.userType <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        MainApp.adManager.currentUnit = unit;
                        MainApp.adManager.lineSpacing = position;
                        // Same stores as case 4, but the destination is the exercise start screen.
                        $this.activity.navController.navigate(R.id.id_exerstart);
                    }
                }
                break;
            }
            case 7: {
                HomeFragment $this = (HomeFragment) host;
                // Reads from the host's own items list rather than the adapter, so a position
                // outside that list throws IndexOutOfBoundsException.
                BookInfo2 book = (BookInfo2) $this.items.get(position);
                if (book != null) {
                    // While bookId is 0, every book shows the dialog instead of opening.
                    if (MainApp.adManager.bookId == 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        // Records the clicked index on the activity before navigating. The book's
                        // price field is then passed to navigate as the destination id.
                        $this.activity.extraFlag = position;
                        $this.activity.beforeBackNavigation();
                        $this.activity.navController.navigate(book.price);
                    }
                }
                break;
            }
            case 8: {
                // Guards against a null parent. A row is handled only when its bookId is positive;
                // rows with bookId 0 or less do nothing.
                if (parent != null) {
                    goBuy $this = (goBuy) host;
                    BookOrder order = (BookOrder) parent.getItemAtPosition(position);
                    if (order != null && order.bookId > 0) {
                        // Asks for confirmation before switching. The message is built from the
                        // order's title, the label and the value 8 are passed as given, and the
                        // confirmed action is delegated to a TaskDispatcher holding this screen,
                        // the order and code 14.
                        ConfirmDialog dialog = new ConfirmDialog(
                                $this.getContext(),
                                RequestParams.buildPath(
                                        new StringBuilder("确定切换到课本“"), order.title, "”吗？"
                                ),
                                "切换课本",
                                8,
                                new TaskDispatcher($this, order, 14)
                        );
                        dialog.show();
                    }
                }
                break;
            }
            case 9: {
                DictationUnit $this = (DictationUnit) host;
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if (unit != null) {
                    if (unit.userType <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        // The listener receives this router, the unit and its position, so the
                        // choice made in the dialog can be tied back to the clicked unit.
                        DictationTypeDialog dialog = new DictationTypeDialog(
                                $this.activity,
                                new ItemSelectListener(this, unit, position)
                        );
                        // The dialog is shown only when both it and its window exist. Otherwise
                        // the click has no visible effect after beforeBackNavigation.
                        if (dialog.dialog != null && dialog.dialog.getWindow() != null) {
                            dialog.dialog.getWindow().setContentView(dialog.rootView);
                            // Width is 0.88 times MainApp.screenWidth, truncated: 1000 gives
                            // 880. The height of -2 is WRAP_CONTENT.
                            dialog.dialog.getWindow().setLayout((int) (0.88 * MainApp.screenWidth), -2);
                            dialog.dialog.show();
                        }
                    }
                }
                break;
            }
            case 10: {
                DtTextOnline $this = (DtTextOnline) host;
                // Resets startIndex to 0 before playing, so playback starts from the clicked item
                // rather than a saved offset.
                $this.startIndex = 0;
                DtTextOnline.playItem($this, position, true);
                break;
            }
            case 11: {
                DtTextPaper $this = (DtTextPaper) host;
                // Resets playIndex to 0 and then plays the clicked entry. The next three cases
                // follow the same reset-then-play order for their own hosts.
                $this.playIndex = 0;
                DtTextPaper.playAt($this, position);
                break;
            }
            case 12: {
                DtWordOnline $this = (DtWordOnline) host;
                $this.playIndex = 0;
                DtWordOnline.playWord($this, position, true);
                break;
            }
            case 13: {
                DtWordPaper $this = (DtWordPaper) host;
                $this.playIndex = 0;
                DtWordPaper.playWord($this, position);
                break;
            }
            case 14: {
                // Cases 14, 15 and 16 share the same logic and differ only in host type. Each row
                // is a HashMap whose "UserType" entry is turned into a number.
                HashMap item = (HashMap) parent.getItemAtPosition(position);
                if (item != null) {
                    // String.valueOf turns a missing entry into the text "null", which parseInt
                    // rejects, so the flag becomes 0 and the dialog is shown.
                    String userType = String.valueOf(item.get("UserType"));
                    int flag;
                    try {
                        // For example "3" gives 3 and opens the video, while "abc" or "-1" gives a
                        // value of zero or less and shows the dialog.
                        flag = Integer.parseInt(userType);
                    } catch (NumberFormatException e) {
                        flag = 0;
                    }
                    favoriteList $this = (favoriteList) host;
                    if (flag <= 0) {
                        new BeforeMainDialog($this.activity).show();
                        // This inner break leaves the whole switch, just like the outer one.
                        break;
                    } else {
                        $this.activity.beforeBackNavigation();
                        // Stores the clicked row index on the host's unitInfo as the video to
                        // start with.
                        $this.unitInfo.StudyingIndex = position;
                        $this.activity.navController.navigate(R.id.id_videomain);
                        break;
                    }
                }
                break;
            }
            case 15: {
                HashMap item = (HashMap) parent.getItemAtPosition(position);
                if (item != null) {
                    String userType = String.valueOf(item.get("UserType"));
                    int flag;
                    try {
                        flag = Integer.parseInt(userType);
                    } catch (NumberFormatException e) {
                        flag = 0;
                    }
                    findVideo $this = (findVideo) host;
                    if (flag <= 0) {
                        new BeforeMainDialog($this.activity).show();
                        break;
                    } else {
                        $this.activity.beforeBackNavigation();
                        // Same as case 14, with findVideo as the host.
                        $this.unitInfo.StudyingIndex = position;
                        $this.activity.navController.navigate(R.id.id_videomain);
                        break;
                    }
                }
                break;
            }
            case 16: {
                HashMap item = (HashMap) parent.getItemAtPosition(position);
                if (item != null) {
                    String userType = String.valueOf(item.get("UserType"));
                    int flag;
                    try {
                        flag = Integer.parseInt(userType);
                    } catch (NumberFormatException e) {
                        flag = 0;
                    }
                    videoList $this = (videoList) host;
                    if (flag <= 0) {
                        new BeforeMainDialog($this.activity).show();
                        break;
                    } else {
                        $this.activity.beforeBackNavigation();
                        // Same as case 14, with videoList as the host.
                        $this.unitInfo.StudyingIndex = position;
                        $this.activity.navController.navigate(R.id.id_videomain);
                        break;
                    }
                }
                break;
            }
            case 17: {
                videoMain $this = (videoMain) host;
                // Plays the sentence at the clicked index with no gate and no navigation.
                videoMain.playSentence($this, position);
                break;
            }
            case 18: {
                videoUnit $this = (videoUnit) host;
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if (unit != null) {
                    if (unit.userType <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        // The unit is stored before the video count is checked, so it stays set
                        // even when no navigation follows.
                        MainApp.adManager.currentUnit = unit;
                        int videocount = unit.videocount;
                        // More than one video opens the list. Exactly one opens the player at
                        // index 0. Zero or fewer navigates nowhere, even though beforeBackNavigation
                        // has already run.
                        if (videocount > 1) {
                            $this.activity.navController.navigate(R.id.id_videolist);
                        } else if (videocount == 1) {
                            // With a single video, the start index is forced to 0 because the list
                            // screen is skipped.
                            unit.StudyingIndex = 0;
                            $this.activity.navController.navigate(R.id.id_videomain);
                        }
                    }
                }
                break;
            }
            case 19: {
                WordList $this = (WordList) host;
                if ($this.popupWindow == null) {
                    // Clicks are ignored while a popup window is showing. Otherwise mode selection
                    // by position is handed to WordList.
                    WordList.navigateToMode($this, position);
                }
                break;
            }
            case 20: {
                WordUnit $this = (WordUnit) host;
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if (unit != null) {
                    if (unit.userType <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        MainApp.adManager.currentUnit = unit;
                        MainApp.adManager.lineSpacing = position;
                        $this.activity.navController.navigate(R.id.id_wordlist);
                    }
                }
                break;
            }
            case 21: {
                hbHome $this = (hbHome) host;
                ShelfItem item = (ShelfItem) parent.getItemAtPosition(position);
                if (item != null) {
                    // Position 0 is never gated. Any other row shows the dialog only while the ad
                    // is not loaded and ads are not disabled: position 2 with loaded false and
                    // adsDisabled false shows the dialog, but with adsDisabled true it opens.
                    if (position > 0 && !MainApp.adManager.loaded && !MainApp.adsDisabled) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        // Stores the shelf item's id and name before the preference write and
                        // navigation.
                        ApiCodes.bookId = item.id;
                        ApiCodes.category = item.name;
                        // Opens an editor for the "YSMJFiles" preferences with mode 0, which is
                        // MODE_PRIVATE.
                        SharedPreferences.Editor editer = RequestParams.getPreferences($this.activity, "YSMJFiles", 0);
                        // The key is suffixed with the activity's extraFlag, so extraFlag 3 writes
                        // "ItemStudied3", and the stored text includes the item name.
                        editer.putString("ItemStudied" + $this.activity.extraFlag,
                                "您学习了绘本 " + item.name);
                        // apply writes asynchronously, so navigation is not held up by disk I/O.
                        editer.apply();

                        $this.activity.navController.navigate(R.id.id_huibenmain);
                    }
                }
                break;
            }
            case 22: {
                hbWordList $this = (hbWordList) host;
                $this.activity.beforeBackNavigation();
                // Stores the index and the host's word list together, so the next screen can open
                // at the clicked word.
                ApiCodes.wordIndex = position;
                ApiCodes.wordList = $this.words;
                $this.activity.navController.navigate(R.id.id_huibenwordmain);
                break;
            }
            case 23: {
                rhymeHome $this = (rhymeHome) host;
                TextBlock block = (TextBlock) parent.getItemAtPosition(position);
                if (block != null) {
                    if (block.lockLevel <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        // Same gate-then-store pattern as case 1, but written to the selectedUnit
                        // fields.
                        ApiCodes.selectedUnitName = block.title;
                        ApiCodes.selectedUnitId = String.valueOf(block.code);
                        $this.activity.navController.navigate(R.id.id_rhymelist);
                    }
                }
                break;
            }
            case 24: {
                HashMap item = (HashMap) parent.getItemAtPosition(position);
                if (item != null) {
                    String userType = String.valueOf(item.get("UserType"));
                    int flag;
                    try {
                        flag = Integer.parseInt(userType);
                    } catch (NumberFormatException e) {
                        flag = 0;
                    }
                    rhymeList $this = (rhymeList) host;
                    if (flag <= 0) {
                        new BeforeMainDialog($this.activity).show();
                    } else {
                        $this.activity.beforeBackNavigation();
                        // Stores the index, the row's "VideoName" value, which must be a String or
                        // null for the cast to succeed, and the host's section list.
                        ApiCodes.startIndex = position;
                        ApiCodes.titleText = (String) item.get("VideoName");
                        ApiCodes.rhymeList = $this.sectionList;
                        $this.activity.navController.navigate(R.id.id_rhymemain);
                    }
                }
                break;
            }
            case 25: {
                rhymeMain $this = (rhymeMain) host;
                // Plays the track at the clicked index with no gate.
                rhymeMain.playTrack($this, position);
                break;
            }
            case 26: {
                DeviceAuthAdapter $this = (DeviceAuthAdapter) host;
                // the list view has a header row, so item indices start one lower
                int index = position - 1;
                // Both bounds are needed. Clicking the header gives -1, and a footer row would
                // give an index equal to the list size; both are ignored.
                if (index < $this.deviceList.size() && index >= 0) {
                    // The adapter's highlight index is set before the device check, so it changes
                    // even when the selection is then refused.
                    $this.adapter.selectedPosition = index;
                    DeviceRecord $that = (DeviceRecord) $this.deviceList.get(index);
                    // A record with level 2 or more that belongs to a different device is refused
                    // with a long toast and left unselected. A lower level, or the current
                    // device's own id, proceeds.
                    if ($that.level >= 2 && !MainApp.getDeviceUniqueId().equals($that.deviceId)) {
                        Toast.makeText($this.activity, "本应用按设备授权，您已经在太多设备上重新登录此账号，请使用您购买本应用的设备登录。", Toast.LENGTH_LONG).show();
                    } else {
                        String strEndDate = $that.expireDate;
                        final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
                        // Dates are compared at day precision: today is formatted and parsed again
                        // to drop the time of day.
                        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault());
                        Boolean lastDay = false;
                        try {
                            Date endDate = sdf.parse(strEndDate);
                            String strNowDate = sdf.format(new Date());
                            Date nowDate = sdf.parse(strNowDate);
                            // Only a strictly earlier date counts as expired. An expiry of
                            // yesterday warns, while an expiry of today does not.
                            if (endDate.before(nowDate)) {
                                lastDay = true;
                            }
                        } catch (ParseException e) {
                            // An unparseable expiry leaves lastDay false, so no warning appears
                            // and selection still goes ahead.
                            e.printStackTrace();
                        }
                        // The expiry warning is shown but does not block the selection below.
                        if (lastDay) {
                            Toast.makeText($this.activity, "记录已超过有效期，您登录后可能需要重新购买。", Toast.LENGTH_LONG).show();
                        }

                        // Keeps single selection: every record is cleared, then only the clicked
                        // one is marked and stored as selected, and the adapter redraws all rows.
                        for (int i = 0; i < $this.deviceList.size(); i++) {
                            ((DeviceRecord) $this.deviceList.get(i)).checked = false;
                        }
                        $that.checked = true;
                        $this.selected = $that;
                        $this.adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 27: {
                PhoneticExercise $this = (PhoneticExercise) host;
                // Has no null check, and a null item would throw on the next line.
                FlagRecord flagRecord = (FlagRecord) parent.getItemAtPosition(position);
                // Marks the option as checked. Whether it is the answer decides the right or wrong
                // sound.
                flagRecord.played = true;
                // Sets the current question's showResult so the list shows the outcome after the
                // adapter refresh below.
                $this.currentItem.showResult = true;
                boolean audioChecked = flagRecord.selected;
                if (audioChecked) {
                    $this.activity.playCorrect();
                } else {
                    $this.activity.playWrong();
                }
                // Redraws all options, so the played and result flags are displayed.
                $this.adapter.notifyDataSetChanged();
                break;
            }
            case 28: {
                AudioRecord audioRecord = (AudioRecord) parent.getItemAtPosition(position);
                if (audioRecord != null) {
                    // Rows whose fileName or url is 3 characters or shorter are ignored silently.
                    if (audioRecord.fileName.length() > 3 && audioRecord.url.length() > 3) {
                        ImageView imageView = view.findViewById(R.id.play_iv);
                        PhoneticRead $this = (PhoneticRead) host;
                        // Only one record is flagged as playing at a time: the previous dataHolder
                        // is cleared before the new one is set and the list redraws.
                        if ($this.dataHolder != null) {
                            $this.dataHolder.playing = false;
                        }
                        audioRecord.playing = true;
                        $this.dataHolder = audioRecord;
                        $this.adapter.notifyDataSetChanged();
                        // play the cached file if present, otherwise stream through the proxy
                        String path = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + audioRecord.fileName;
                        File file = new File(path);
                        if (!file.exists() || file.length() <= 0) {
                            path = MainApp.getProxyServer().getProxyUrl(
                                    audioRecord.url + "&filename=" + audioRecord.fileName);
                        }
                        // One MediaPlayer per host is reused. reset returns it to the idle state
                        // so a new data source can be set.
                        if (null == $this.mediaPlayer) {
                            $this.mediaPlayer = new MediaPlayer();
                        } else {
                            $this.mediaPlayer.reset();
                        }
                        try {
                            $this.mediaPlayer.setDataSource(path);
                            // Preparation runs asynchronously. The prepared, completion and error
                            // listeners are attached to the player here, after prepareAsync is
                            // called.
                            $this.mediaPlayer.prepareAsync();
                            $this.mediaPlayer.setOnPreparedListener(
                                    new ImageStatePreparedListener(imageView, 1));
                            $this.mediaPlayer.setOnCompletionListener(
                                    new ReadCompletionListener($this, imageView, audioRecord));
                            $this.mediaPlayer.setOnErrorListener(
                                    new PlayErrorListener($this, audioRecord, 1));
                        } catch (IOException ioe) {
                            // On a data-source failure the playing flag is cleared, the list
                            // redraws and a short toast is shown.
                            ioe.printStackTrace();
                            audioRecord.playing = false;
                            $this.adapter.notifyDataSetChanged();
                            Toast.makeText($this.activity, "音频播放失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            default: {
                // Has no null check on the row item, and it must be a UserProfile.
                UserProfile userProfile = (UserProfile) parent.getItemAtPosition(position);
                // play the cached file if present, otherwise stream through the proxy
                String path = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + userProfile.fileName;
                File file = new File(path);
                if (!file.exists() || file.length() <= 0) {
                    path = MainApp.getProxyServer().getProxyUrl(
                            userProfile.url + "&filename=" + userProfile.fileName);
                }

                // Icon of the clicked row, handed to the listeners below.
                ImageView imageView = view.findViewById(R.id.play_iv);

                PhoneticSayfast $this = (PhoneticSayfast) host;

                // Restores the previously playing icon before the new clip starts. The hf_iv icon
                // gets ic_playdd, any other gets ic_play_accent, and the field is then cleared.
                if ($this.imageView != null) {
                    if ($this.imageView.getId() == R.id.hf_iv) {
                        $this.imageView.setImageResource(R.drawable.ic_playdd);
                    } else {
                        $this.imageView.setImageResource(R.drawable.ic_play_accent);
                    }

                    $this.imageView = null;
                }

                // Reuses the host's player as in case 28, resetting it when one already exists.
                if (null == $this.mediaPlayer) {
                    $this.mediaPlayer = new MediaPlayer();
                } else {
                    $this.mediaPlayer.reset();
                }

                try {
                    $this.mediaPlayer.setDataSource(path);
                    $this.mediaPlayer.prepareAsync();

                    // The listeners get the clicked row's icon and the codes 2, 9 and 10, which
                    // select their behaviour.
                    $this.mediaPlayer.setOnPreparedListener(
                            new PlayIconPreparedListener($this, imageView, 2));
                    $this.mediaPlayer.setOnCompletionListener(
                            new MediaCompletionListener($this, imageView, 9));
                    $this.mediaPlayer.setOnErrorListener(
                            new MediaErrorListener(10, $this));

                } catch (IOException ioe) {
                    // Unlike case 28, a failure here only logs and shows a toast. No row state is
                    // reset.
                    ioe.printStackTrace();
                    Toast.makeText($this.activity, "音频播放失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
