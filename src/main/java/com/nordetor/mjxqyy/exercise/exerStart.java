/*
 * Loads and presents one unit's exercise set. If the unit already has a session list,
 * onViewCreated reuses it. Otherwise it shows a loading popup, disables Start and posts a funcid
 * 127 request. onRequestResult parses each row with parseItem and queues picture and audio
 * downloads into the book's img and audio folders, counting them in totalCount. finishStart runs
 * once doneCount has caught up, closes the popup and fills in the per-type counts and button
 * states. The menu listener and the result page also use openItem.
 */
package com.nordetor.mjxqyy.exercise;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;

import android.widget.PopupWindow;
import app.callbacks.CallbackRouter;

/**
 * Start page of one unit's exercises: loads the unit's items (funcid 127) and their pictures and
 * audio, shows how many items of each type there are, and starts, resets or finishes the session.
 */
public class exerStart extends BaseFragment {
    /**
     * Read when the fragment is created; every later step works on this unit.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    /**
     * Replaced, not appended to, by the session list or by each 127 reply.
     */
    public ArrayList<ExerciseItem> exerciseList = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * canReset is true when the session list has items; allAnswered is true when each of them has
     * stars.
     */
    public boolean canReset;
    public boolean allAnswered;
    public boolean dataReady;
    public boolean audioReady;
    /**
     * totalCount counts queued downloads; onRequestResult compares doneCount with it to decide
     * whether finishStart runs at once.
     */
    public int doneCount;
    public int totalCount;
    public TextView countView;
    public Button startButton;
    public Button checkButton;
    public Button resetButton;

    /** Screen names of the types, as on the 错题本 page. */
    public static String typeName(int type) {
        // Types 9, 11 and 13 share a name, and unknown types give "", which becomes its own group
        // in finishStart's counts.
        switch (type) {
            case 1: return "选择题";
            case 2: return "选图题";
            case 3: return "排序题";
            case 4: return "听力选择题";
            case 5: return "匹配题";
            case 6: return "图片匹配题";
            case 7: return "填空题";
            case 8: return "语音测评题";
            case 9:
            case 11:
            case 13: return "提示填空题";
            case 14: return "单词填空题";
            case 15: return "阅读理解题";
            case 16: return "完形填空题";
            default: return "";
        }
    }

    /**
     * Opens the screen for item index of the unit by the item's type. Types 11 and 13 share one
     * screen; an unknown type navigates nowhere.
     */
    public static void openItem(MainActivity activity, BookInfo.UnitInfo unit, int index) {
        // Throws IndexOutOfBoundsException when index is outside m_exerlist, so the list must hold
        // the index first.
        switch (unit.m_exerlist.get(index).type) {
            case 1: activity.navController.navigate(R.id.id_exertype1); break;
            case 2: activity.navController.navigate(R.id.id_exertype2); break;
            case 3: activity.navController.navigate(R.id.id_exertype3); break;
            case 4: activity.navController.navigate(R.id.id_exertype4); break;
            case 5: activity.navController.navigate(R.id.id_exertype5); break;
            case 6: activity.navController.navigate(R.id.id_exertype6); break;
            case 7: activity.navController.navigate(R.id.id_exertype7); break;
            case 8: activity.navController.navigate(R.id.id_exertype8); break;
            case 9: activity.navController.navigate(R.id.id_exertype9); break;
            case 11:
            case 13: activity.navController.navigate(R.id.id_exertype11); break;
            case 14: activity.navController.navigate(R.id.id_exertype14); break;
            case 15: activity.navController.navigate(R.id.id_exertype15); break;
            case 16: activity.navController.navigate(R.id.id_exertype16); break;
            default: break;
        }
    }

    /** Opens the first item of the session (Start and Reset). */
    public static void startExercise(exerStart fragment) {
        // Needs a non-empty m_exerlist, because openItem reads item 0.
        openItem(fragment.activity, fragment.unitInfo, 0);
    }

    /** Text and icon of the add/remove button: the 错题本 unit (-400) removes, others add. */
    public static void styleAddButton(Button button, int unitId) {
        Drawable drawableTop;
        if (unitId == -400) {
            button.setText("移出错题本");
            drawableTop = button.getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            button.setText("加入错题本");
            drawableTop = button.getResources().getDrawable(R.drawable.ic_add_word);
        }
        // The icon is sized to a 24dp square; setCompoundDrawables uses these bounds as set.
        int width = button.getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        drawableTop.setBounds(0, 0, width, width);
        button.setCompoundDrawables(null, drawableTop, null, null);
    }

    /** Toast for the reply of addexercise (132); message "OK" means success. */
    public static void showBookResult(MainActivity activity, int unitId, String message) {
        String verb = unitId == -400 ? "移出" : "添加";
        // Any message other than "OK", including null, shows the failure text; calling equals on
        // the literal avoids a null dereference.
        String msg = "OK".equals(message) ? verb + "错题本成功。" : String.format(Locale.CHINESE, "未能正确%s错题本，请稍后再试。", verb);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /** Result icon level: 2 unanswered, 1 for 3 stars or more, 0 otherwise. */
    public static int resultLevel(ExerciseItem item) {
        // Example: score -1 gives 2, score 3 gives 1, score 2 gives 0.
        if (item.score < 0) return 2;
        return item.score >= 3 ? 1 : 0;
    }

    /** One 14-column row of getexerbook / unitexercise as an item (the layout exerBook reads). */
    public static ExerciseItem parseItem(JSONArray data, int index) {
        ExerciseItem item = new ExerciseItem();
        // optInt and optString return the given fallback when a column is missing or can't be
        // converted, so a short row still yields an item. Columns 4 and 7, the download links, are
        // read in onRequestResult instead.
        item.id = data.optInt(0, 0);
        item.type = data.optInt(1, 0);
        item.question = data.optString(2, "");
        item.names = data.optString(3, "");
        item.answer = data.optString(5, "");
        item.fileName = data.optString(6, "");
        item.option1 = data.optString(8, "");
        item.option2 = data.optString(9, "");
        item.option3 = data.optString(10, "");
        item.answerIndex = data.optInt(11, -1);
        item.score = data.optInt(12, -1);
        item.extra = data.optString(13, "-1");
        // index is the item's position in the list being built, so index 0 is titled 第1题.
        item.index = index;
        item.title = "第" + (index + 1) + "题";
        return item;
    }

    /**
     * Canonical paths resolve ".." and links, so a name pointing outside dir is refused. The added
     * separator stops a sibling such as img2 from matching img. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** Queues one download unless the file is already there or would land outside dir. */
    public final void queueDownload(String url, String dir, String name) {
        // Links of two characters or fewer and blank names queue nothing.
        if (url == null || url.length() <= 2 || name == null || name.trim().length() == 0) return;
        String filePath = dir + name;
        if (!isInsideDir(dir, filePath)) return;
        File file = new File(filePath);
        // A non-empty existing file is kept, so only missing or zero-length files are fetched and
        // counted.
        if (file.exists() && file.length() > 0) return;
        // Counted before the task starts, so the progress maximum set after parsing includes every
        // queued file.
        totalCount++;
        new DownloadTask(0, new CallbackRouter(25, this)).executeOnExecutor(HttpPostTask.cachedExecutor, url, filePath);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerStart";
        return inflater.inflate(R.layout.fragment_exerstart, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The loading popup hangs on the activity's decor view, not on this fragment's views, so
        // it is dismissed here when the page goes away.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(MainApp.adManager.bookTitle, "同步练习");
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(unitInfo.fullName != null ? unitInfo.fullName : unitInfo.unitname);
        countView = rootView.findViewById(R.id.tvExerCount);
        TextView lastScore = rootView.findViewById(R.id.tvLastScore);
        // The server keeps the last score in tenths; -1 means the unit was never tested.
        if (unitInfo.exerlastscore >= 0) {
            // Example: 855 shows 上次成绩：85.5分.
            lastScore.setText(String.format(Locale.CHINESE, "上次成绩：%.1f分", unitInfo.exerlastscore / 10.0f));
        } else {
            lastScore.setText("尚未测验");
        }
        startButton = rootView.findViewById(R.id.btStart);
        checkButton = rootView.findViewById(R.id.btCheck);
        resetButton = rootView.findViewById(R.id.btReset);
        startButton.setOnClickListener(new ExerStartInitListener(this));
        checkButton.setOnClickListener(new ExerStartFinishListener(this));
        resetButton.setOnClickListener(new ResetExerciseClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerStartMenuListener(this));
        rootView.findViewById(R.id.ivBack).setOnClickListener(v -> activity.handleBackNavigation());

        // Coming back from an item keeps the session's list; otherwise the unit's items are loaded.
        if (unitInfo.m_exerlist != null && unitInfo.m_exerlist.size() > 0) {
            exerciseList = unitInfo.m_exerlist;
            dataReady = true;
            audioReady = true;
            // No downloads are queued on this path, so both ready flags are set and the page is
            // finished at once.
            finishStart();
            return;
        }
        // Start stays disabled until finishStart finds at least one item.
        startButton.setEnabled(false);
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // Not focusable or touchable, so it only shows progress and takes no taps.
        popupWindow.setTouchable(false);
        View loadingView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        progressBar = loadingView.findViewById(R.id.pbLoading);
        progressBar.setProgress(0);
        popupWindow.setContentView(loadingView);
        // Shown in a posted runnable, after the view is attached; the check skips it if the page
        // was torn down or detached first.
        rootView.post(() -> {
            if (popupWindow != null && getActivity() != null)
                popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        });

        HttpPostTask task = new HttpPostTask(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", String.valueOf(127));
        params.put("unitid", String.valueOf(unitInfo._id));
        task.addCommonParams(params);
        task.requestMode = 1;
        task.url = "https://app.nordetor.cn/v3/exerdata/unitexercise";
        // onRequestResult takes the reply and ignores any request code but 127.
        task.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
    }

    /** Runs once the item list and every queued download are in. */
    public final void finishStart() {
        // Safe to reach with no popup, as on the cached-session path.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        startButton.setEnabled(exerciseList.size() > 0);
        // Counts per type, in the order the types first appear.
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        for (ExerciseItem item : exerciseList) {
            String name = typeName(item.type);
            Integer n = counts.get(name);
            counts.put(name, n == null ? 1 : n + 1);
        }
        if (exerciseList.size() > 0) {
            // Example: three 选择题 and two 排序题 give 本单元共5题。其中： followed by one line per type, in
            // first-seen order.
            StringBuilder text = new StringBuilder(String.format(Locale.CHINESE, "本单元共%d题。其中：", exerciseList.size()));
            for (String name : counts.keySet()) {
                text.append("\n    ").append(name).append(counts.get(name)).append("题；");
            }
            countView.setText(text.toString());
        } else {
            countView.setText("本单元还没有练习题。");
        }
        // Session state comes from unitInfo.m_exerlist, not exerciseList. After a fresh load it
        // may be null or empty, and then Check and Reset are both disabled.
        ArrayList<ExerciseItem> session = unitInfo.m_exerlist;
        canReset = session != null && session.size() > 0;
        allAnswered = canReset;
        if (session != null) {
            for (ExerciseItem item : session) {
                // An item counts as answered when score or, for type 8, shieldCount holds stars,
                // the same test exerFinish uses.
                if (item.score < 0 && item.shieldCount < 0) {
                    allAnswered = false;
                    break;
                }
            }
        }
        checkButton.setEnabled(allAnswered);
        resetButton.setEnabled(canReset);
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        if (requestCode != 127) return;
        exerciseList = new ArrayList<>();
        totalCount = 0;
        doneCount = 0;
        // Files go under filesDirPath/book<bookId>/img/ and /audio/; mkdirs creates the folders
        // when missing.
        String bookBasePath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId;
        String imageDir = bookBasePath + "/img/";
        String audioDir = bookBasePath + "/audio/";
        new File(imageDir).mkdirs();
        new File(audioDir).mkdirs();
        if (arrays != null) {
            for (int i = 0; i < arrays.length(); i++) {
                JSONArray data = arrays.optJSONArray(i);
                // Rows that aren't arrays are skipped, and the index comes from the list size, so
                // indexes stay consecutive.
                if (data == null) continue;
                ExerciseItem item = parseItem(data, exerciseList.size());
                exerciseList.add(item);
                String urls = data.optString(4, "");
                String mediaUrl = data.optString(7, "");
                // Pictures of types 2 and 6 come as parallel "\r\n" lists in [3] and [4]; the
                // media file [6]/[7] is a picture for types 1 and 15 and audio otherwise.
                if ((item.type == 2 || item.type == 6) && item.names.length() > 0) {
                    String[] names = item.names.split("\r\n");
                    String[] links = urls.split("\r\n");
                    // Only as many name and link pairs as the shorter list holds are used, so
                    // extra entries on either side are dropped.
                    for (int j = 0; j < names.length && j < links.length; j++) {
                        queueDownload(links[j], imageDir, names[j]);
                    }
                }
                // A type 2 or 6 item therefore queues its pictures and its media file too.
                if (item.type == 1 || item.type == 15) {
                    queueDownload(mediaUrl, imageDir, item.fileName);
                } else {
                    queueDownload(mediaUrl, audioDir, item.fileName);
                }
            }
        }
        // At least 1, so a load with nothing to download still gets a nonzero maximum.
        if (progressBar != null) progressBar.setMax(Math.max(totalCount, 1));
        dataReady = true;
        audioReady = true;
        // With nothing queued, both counts are 0 and the page finishes at once; otherwise
        // finishStart is not called here.
        if (doneCount >= totalCount) {
            finishStart();
        }
    }
}
