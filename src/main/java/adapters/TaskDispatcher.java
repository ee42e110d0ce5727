package adapters;

import app.core.MultiHolder;
import app.core.RequestParams;

import app.ads.SplashCallbacks;

import listeners.BuyClickListener;
import adapter.LetterAudioClickListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.appcompat.app.d84tok5_2;
import androidx.appcompat.view.menu.lli1Lu4e28ll_2;
import androidx.appcompat.view.menu.u4e28llu4e281LLi_2;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.il1Iu4e28Iu4e28i_2;
import androidx.recyclerview.widget.lu4e28ll11_2;
import androidx.recyclerview.widget.u55a0u8cbau66f7_2;
import androidx.recyclerview.widget.u90ffu87ccu9f62u965du56dfu8f11u8499u54afu5c7fu85de_2;
import androidx.viewpager.widget.ViewPager;

import com.alipay.android.phone.mrpc.core.ab;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.SplashActivity;
import com.nordetor.mjxqyy.countdown.AbdcAudioListener;
import com.nordetor.mjxqyy.countdown.AbdcMain;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.app.home.BookOrder;
import com.nordetor.app.home.Dictionary;
import com.nordetor.app.home.goBuy;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;
import com.nordetor.mjxqyy.utilitis.ResultCallback;
import com.nordetor.player.video.PlayItem;
import com.nordetor.player.video.videoMain;
import com.nordetor.app.word.WordAudioListener;
import com.nordetor.app.word.WordMain;

import actionmode.ActionModeWrapper;
import actionmode.CompatActionMode;

import bridge.JsonCallback;

import collection.SimpleMap;

import common.BaseTask;
import common.DataUtils;
import common.WxUserInfo;

import evaluation.EvalCallback;

import files.FileUtil;

import graphics.InsetsValue;

import insets.ImageLoadCallback;
import insets.VideoItemData;

import prineRio.VideoItem;

import logging.LogUtil;

import model.ScoreRecorder;

import rpc.RpcManager;

import app.ads2.ReadingState;

import viewcompat.AnimatorCompatWrapper;
import viewcompat.CheckState;
import viewcompat.HttpPostTask;
import viewcompat.InsetsBuilderApi29;
import viewcompat.InsetsBuilderLegacy;
import viewcompat.InsetsListener;
import viewcompat.WindowInsetsWrapper;

import webpay.LocalWebPayManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskDispatcher implements InsetsListener, EvalCallback, LoginResultListener, ResultCallback, ExamplesCallback {
    private static final int TYPE_SET_CARD_PADDING = 3;
    private static final int TYPE_APPLY_INSETS = 5;
    private static final int TYPE_RESTART_PLAYBACK = 6;
    private static final int TYPE_CHECK_FULLY_VISIBLE = 11;
    private static final int TYPE_UPDATE_SCORE = 15;
    public static TaskDispatcher sInstance;
    public static DataReportResult lastReportResult;
    public final int type;
    public Object payload;
    public Object target;

    public TaskDispatcher(int initialCapacity) {
        this.type = initialCapacity;
    }

    public TaskDispatcher(Context context, String gatewayUrl) {
        this.type = 0;
        this.payload = null;
        this.target = null;
        ab config = new ab();
        config.a(gatewayUrl);
        h rpcFactory = new h(context);
        this.payload = (BugTrackMessageService) rpcFactory.a(BugTrackMessageService.class, config);
        this.target = (DataReportService) rpcFactory.a(DataReportService.class, config);
    }

    public TaskDispatcher(Object target, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    public TaskDispatcher(Object payload, Object target, int type, boolean payloadFirst) {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    public TaskDispatcher(u90ffu87ccu9f62u965du56dfu8f11u8499u54afu5c7fu85de_2 callback) {
        this.type = TYPE_CHECK_FULLY_VISIBLE;
        this.payload = callback;
        u55a0u8cbau66f7_2 boundFlags = new u55a0u8cbau66f7_2();
        boundFlags.III1i丨 = 0;
        this.target = boundFlags;
    }

    public TaskDispatcher(ArrayList intValues, ArrayList floatValues) {
        this.type = 2;
        int size = intValues.size();
        this.payload = new int[size];
        this.target = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.payload)[i] = (Integer) intValues.get(i);
            ((float[]) this.target)[i] = (Float) floatValues.get(i);
        }
    }

    public TaskDispatcher(int minCapacity, int maxCapacity) {
        this.type = 2;
        this.payload = new int[]{};
        this.target = new float[]{0.0f, 1.0f};
    }

    public TaskDispatcher(int startPosition, int endPosition, int step) {
        this.type = 2;
        this.payload = new int[]{};
        this.target = new float[]{0.0f, 0.5f, 1.0f};
    }

    public TaskDispatcher(ViewPager pager) {
        this.type = TYPE_APPLY_INSETS;
        this.target = pager;
        this.payload = new Rect();
    }

    public TaskDispatcher(CardView cardView) {
        this.type = TYPE_SET_CARD_PADDING;
        this.target = cardView;
    }

    public TaskDispatcher() {
        this.type = 9;
        this.payload = new SparseIntArray();
        this.target = new SparseIntArray();
    }

    // 按最大组大小统计所需的分组数
    public static int countGroups(int items, int maxGroupSize) {
        int currentGroupSize = 0;
        int totalGroups = 0;
        for (int i = 0; i < items; i++) {
            currentGroupSize++;
            if (currentGroupSize == maxGroupSize) {
                totalGroups++;
                currentGroupSize = 0;
            } else if (currentGroupSize > maxGroupSize) {
                totalGroups++;
                currentGroupSize = 1;
            }
        }
        return (currentGroupSize + 1) > maxGroupSize ? totalGroups + 1 : totalGroups;
    }

    public static void reportAndPruneLogs(TaskDispatcher context) throws JSONException {
        synchronized (context) {
            File logDir = (File) context.payload;
            if (logDir == null) {
                return;
            }
            // 检查日志目录有效性
            if (!logDir.exists() || !logDir.isDirectory() || logDir.list().length == 0) {
                return;
            }
            // 收集所有日志文件并排序
            ArrayList<String> logFiles = new ArrayList<>();
            String[] files = logDir.list();
            for (String file : files) {
                logFiles.add(file);
            }
            // 排序后排除当前正在写入的最新日志
            Collections.sort(logFiles);
            String latestLog = logFiles.get(logFiles.size() - 1);
            int logCount = logFiles.size();
            String todayLogName = new SimpleDateFormat("").format(Calendar.getInstance().getTime()) + ".log";
            if (latestLog.equals(todayLogName)) {
                if (logFiles.size() < 2) {
                    return;
                }
                latestLog = logFiles.get(logFiles.size() - 2);
                logCount--;
            }
            // 读取日志内容生成报告
            String logContent = WxUserInfo.readFile(logDir.getAbsolutePath(), latestLog);
            String jsonString = "";
            try {
                JSONObject json = new JSONObject();
                json.put("type", "");
                json.put("error", logContent);
                jsonString = json.toString();
            } catch (Exception e) {
            }
            // 调用远程日志收集服务
            TaskDispatcher rpcClient = RpcManager.sRpcClient;
            boolean success = false;
            if (!DataUtils.isBlank(jsonString)) {
                BugTrackMessageService service = (BugTrackMessageService) rpcClient.payload;
                if (service != null) {
                    String reportResult;
                    try {
                        reportResult = service.logCollect(DataUtils.encode(jsonString));
                    } catch (Throwable e) {
                        reportResult = null;
                    }
                    if (!DataUtils.isBlank(reportResult)) {
                        success = (Boolean) new JSONObject(reportResult).get("success");
                    }
                }
            }
            if (!success) {
                logCount--;
            }
            // 删除已处理的日志文件
            for (int i = 0; i < logCount; i++) {
                new File(logDir, logFiles.get(i)).delete();
            }
        }
    }

    public void unzipAndVerify() {
        LogUtil.log("LocalWebPayManager", "checkAndUpdateLocalData downloadListener onSuccess");
        LocalWebPayManager VideoPlayerView = (LocalWebPayManager) this.target;
        ScoreRecorder scoreRecorder = (ScoreRecorder) this.payload;
        if (scoreRecorder != null) {
            // 1. 获取SHA256校验值
            String dataSHA256 = scoreRecorder.sha256;
            LogUtil.log("LocalWebPayManager", "unzipAndCheckSHA256 dataSHA256:" + dataSHA256);
            // 2. 查找下载的压缩包
            try {
                File[] fileArr = new File(VideoPlayerView.downloadDir).listFiles();
                File file = null;
                for (int i = 0; i < fileArr.length; i++) {
                    if (fileArr[i].getName().endsWith(".zip")) {
                        file = fileArr[i];
                    }
                }
                // 3. 校验压缩包SHA256
                String fileSHA256 = DataUtils.fileSha256(file);
                LogUtil.log("LocalWebPayManager", "unzipAndCheckSHA256 fileSha256:" + fileSHA256);
                if (TextUtils.equals(fileSHA256, dataSHA256)) { // 保证压缩包未被篡改
                    LogUtil.log("LocalWebPayManager", "");
                    // 解压
                    WxUserInfo.unzip(file.getAbsolutePath(), VideoPlayerView.downloadDir);
                    // 重命名到正式目录
                    File localDir = new File(VideoPlayerView.localDir);
                    File unzipDir = new File(VideoPlayerView.downloadDir);
                    if (localDir.exists()) {
                        FileUtil.deleteDir(VideoPlayerView.localDir);
                    }
                    boolean resultReNameTo = unzipDir.renameTo(localDir);
                    LogUtil.log("LocalWebPayManager", "unzipAndCheckSHA256 resultReNameTo:" + resultReNameTo);
                }
            } catch (Throwable error) {
                LogUtil.printException(error);
                BaseTask.reportError(VideoPlayerView.context, "", "LocalWebPayManager.unzipAndCheckSHA256Error", error);
            }
        }
        ((LocalWebPayManager) this.target).updating = false;
    }

    public void deleteItems(int index, int count) {
        if (this.payload != null && index < ((int[]) this.payload).length) {
            int end = index + count;
            ensureCapacity(end);
            System.arraycopy((int[]) this.payload, end, (int[]) this.payload, index, ((int[]) this.payload).length - index - count);
            Arrays.fill((int[]) this.payload, ((int[]) this.payload).length - count, ((int[]) this.payload).length, -1);
            // 调整关联数据索引和移除目标项
            if (((ArrayList) this.target) != null) {
                for (int i2 = ((ArrayList) this.target).size() - 1; i2 >= 0; i2--) {
                    il1Iu4e28Iu4e28i_2 item = (il1Iu4e28Iu4e28i_2) ((ArrayList) this.target).get(i2);
                    int position = item.OOoO08;
                    if (position >= index) {
                        if (position < end) {
                            ((ArrayList) this.target).remove(i2);
                        } else {
                            item.OOoO08 = position - count;
                        }
                    }
                }
            }
        }
    }

    public void clearEntries() {
        ((SparseIntArray) this.payload).clear();
    }

    public void setCardPadding(int left, int top, int right, int bottom) {
        CardView cardView = (CardView) this.target;
        cardView.aaphfql.set(left, top, right, bottom);
        Rect contentPadding = cardView.麃幓谺鱟嵱裃犥姼;
        CardView.OOoO08(cardView, left + contentPadding.left, top + contentPadding.top, right + contentPadding.right, bottom + contentPadding.bottom);
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper insets) {
        switch (this.type) {
            case TYPE_APPLY_INSETS: {
                WindowInsets platformInsets = insets.toWindowInsets();
                if (platformInsets != null) {
                    WindowInsets appliedInsets = v.onApplyWindowInsets(platformInsets);
                    if (!appliedInsets.equals(platformInsets)) {
                        insets = new WindowInsetsWrapper(appliedInsets);
                    }
                }
                if (!insets.impl.isConsumed()) {
                    Rect vV = (Rect) this.payload;
                    vV.left = insets.getLeft();
                    vV.top = insets.getTop();
                    vV.right = insets.getRight();
                    vV.bottom = insets.getBottom();
                    ViewPager vP = (ViewPager) this.target;
                    int vCount = vP.getChildCount();
                    for (int i2 = 0; i2 < vCount; i2++) {
                        View vView = vP.getChildAt(i2);
                        WindowInsets childInsets = insets.toWindowInsets();
                        WindowInsetsWrapper childResult;
                        if (childInsets != null && !vView.dispatchApplyWindowInsets(childInsets).equals(childInsets)) {
                            childResult = new WindowInsetsWrapper(childInsets);
                        } else {
                            childResult = insets;
                        }
                        vV.left = Math.min(childResult.getLeft(), vV.left);
                        vV.top = Math.min(childResult.getTop(), vV.top);
                        vV.right = Math.min(childResult.getRight(), vV.right);
                        vV.bottom = Math.min(childResult.getBottom(), vV.bottom);
                    }
                    int left = vV.left;
                    int top = vV.top;
                    int right = vV.right;
                    int bottom = vV.bottom;
                    HttpPostTask b;
                    if (Build.VERSION.SDK_INT >= 29) {
                        b = new InsetsBuilderApi29(insets);
                    } else {
                        b = new InsetsBuilderLegacy(insets);
                    }
                    b.setSystemWindowInsets(InsetsValue.of(left, top, right, bottom));
                    insets = b.build();
                }
                return insets;
            }
            default: {
                ImageLoadCallback paddingCopy = new ImageLoadCallback();
                ImageLoadCallback initialPadding = (ImageLoadCallback) target;
                paddingCopy.left = initialPadding.left;
                paddingCopy.top = initialPadding.top;
                paddingCopy.right = initialPadding.right;
                paddingCopy.bottom = initialPadding.bottom;
                return ((VideoItemData) payload).onApplyWindowInsets(v, insets, paddingCopy);
            }
        }
    }

    @Override
    public void onDownloadComplete(String filePath) {
        String result = (String) this.payload;
        Dictionary dictionary = (Dictionary) this.target;
        if (!filePath.equals(result)) {
            Toast.makeText(dictionary.context, "Download error: " + filePath, 1).show();
        } else {
            dictionary.loadFile(result);
        }
    }

    public void ensureCapacity(int minCapacity) {
        int[] current = (int[]) this.payload;
        if (current == null) {
            int[] created = new int[Math.max(minCapacity, 10) + 1];
            this.payload = created;
            Arrays.fill(created, -1);
        } else if (minCapacity >= current.length) {
            int newLength = current.length;
            while (newLength <= minCapacity) {
                newLength *= 2;
            }
            int[] grown = new int[newLength];
            System.arraycopy(current, 0, grown, 0, current.length);
            this.payload = grown;
            Arrays.fill(grown, current.length, grown.length, -1);
        }
    }

    public boolean isSet() {
        return ((Boolean) this.target) != null;
    }

    public boolean isFullyVisible(View view) {
        u90ffu87ccu9f62u965du56dfu8f11u8499u54afu5c7fu85de_2 lm = (u90ffu87ccu9f62u965du56dfu8f11u8499u54afu5c7fu85de_2) this.payload;
        int boxStart = lm.麃幓谺鱟嵱裃犥姼();
        int boxEnd = lm.nfdnb();
        int start = lm.OOoO08(view);
        int end = lm.III1i丨(view);
        u55a0u8cbau66f7_2 boundFlags = (u55a0u8cbau66f7_2) this.target;
        boundFlags.OOoO08 = boxStart;
        boundFlags.nfdnb = boxEnd;
        boundFlags.麃幓谺鱟嵱裃犥姼 = start;
        boundFlags.aaphfql = end;
        boundFlags.III1i丨 = 24579;
        return boundFlags.III1i丨();
    }

    public View findFirstViewMatching(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        u90ffu87ccu9f62u965du56dfu8f11u8499u54afu5c7fu85de_2 lm = (u90ffu87ccu9f62u965du56dfu8f11u8499u54afu5c7fu85de_2) this.payload;
        int boxStart = lm.麃幓谺鱟嵱裃犥姼();
        int boxEnd = lm.nfdnb();
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        int i = fromIndex;
        while (i != toIndex) {
            View child;
            switch (lm.III1i丨) {
                case 0:
                    child = ((lu4e28ll11_2) lm.OOoO08).iL1I丨i(i);
                    break;
                default:
                    child = ((lu4e28ll11_2) lm.OOoO08).iL1I丨i(i);
                    break;
            }
            int childStart = lm.OOoO08(child);
            int childEnd = lm.III1i丨(child);
            u55a0u8cbau66f7_2 boundFlags = (u55a0u8cbau66f7_2) this.target;
            boundFlags.OOoO08 = boxStart;
            boundFlags.nfdnb = boxEnd;
            boundFlags.麃幓谺鱟嵱裃犥姼 = childStart;
            boundFlags.aaphfql = childEnd;
            if (preferredFlags != 0) {
                boundFlags.III1i丨 = preferredFlags;
                if (boundFlags.III1i丨()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.III1i丨 = acceptableFlags;
                if (boundFlags.III1i丨()) {
                    partiallyVisible = child;
                }
            }
            i += next;
        }
        return partiallyVisible;
    }

    public void finishActionMode(CompatActionMode mode) {
        MultiHolder multiHolder = (MultiHolder) this.payload;
        ActionModeWrapper wrappedMode = multiHolder.getActionModeWrapper(mode);
        ((ActionMode.Callback) multiHolder.callback).onDestroyActionMode(wrappedMode);
        d84tok5_2 pipActivity = (d84tok5_2) this.target;
        if (pipActivity.跲抺鷅雜饾呟劘馱绯 != null) {
            pipActivity.o〇o〇O.getDecorView().removeCallbacks(pipActivity.d84tok5_3);
        }
        if (pipActivity.ILI1Li1L != null) {
            AnimatorCompatWrapper previousAnimator = pipActivity.Il丨I丨丨l;
            if (previousAnimator != null) {
                previousAnimator.cancel();
            }
            AnimatorCompatWrapper fadeOut = CheckState.animate(pipActivity.ILI1Li1L);
            fadeOut.alpha(0.0F);
            pipActivity.Il丨I丨丨l = fadeOut;
            fadeOut.setListener(new androidx.appcompat.app.u82f5u7b25_2(2, this));
        }
        pipActivity.lli1L丨ll = null;
    }

    public void sendResponse(boolean success, JSONObject jsonObj, String cmd) {
        try {
            ((JsonCallback) payload).onResult(new JSONObject().put("success", success).put("random", (String) target).put("code", jsonObj).put("status", cmd));
        } catch (JSONException ignored) {
        }
    }

    public boolean onPrepareActionMode2(CompatActionMode modeNew, lli1Lu4e28ll_2 novo) {
        MultiHolder multiHolder = (MultiHolder) this.payload;
        ActionModeWrapper wrappedMode = multiHolder.getActionModeWrapper(modeNew);
        SimpleMap menus = (SimpleMap) multiHolder.menus;
        Menu menu = (Menu) menus.getOrDefault(novo, null);
        if (menu == null) {
            // 创建包装菜单
            menu = new u4e28llu4e281LLi_2((Context) multiHolder.context, novo);
            menus.put(novo, menu);
        }
        return ((ActionMode.Callback) multiHolder.callback).onPrepareActionMode(wrappedMode, menu);
    }

    public void insertItems(int index, int count) {
        // 扩展数组长度
        if (payload != null && index < ((int[]) payload).length) {
            ensureCapacity(index + count);
            // 移动后续数据
            System.arraycopy(payload, index, payload, index + count, ((int[]) payload).length - index - count);
            Arrays.fill((int[]) payload, index, index + count, -1);
            // 调整关联数据索引
            if (target != null) {
                for (int i = ((ArrayList) target).size() - 1; i >= 0; i--) {
                    il1Iu4e28Iu4e28i_2 item = ((ArrayList<il1Iu4e28Iu4e28i_2>) target).get(i);
                    if (item.OOoO08 >= index) {
                        item.OOoO08 += count;
                    }
                }
            }
        }
    }

    public void restartPlayback() {
        switch (this.type) {
            case TYPE_RESTART_PLAYBACK: {
                LetterAudioClickListener letterListener = (LetterAudioClickListener) target;
                LetterMain letterMain = letterListener.activity;
                letterMain.pendingPath = null;
                letterMain.playing = true;
                MediaPlayer mediaPlayer = letterMain.mediaPlayer;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.reset();
                        letterListener.activity.mediaPlayer.setDataSource((String) payload);
                        letterListener.activity.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    letterListener.activity.mediaPlayer.start();
                }
                return;
            }
            case 12: {
                AbdcAudioListener abdcListener = (AbdcAudioListener) target;
                AbdcMain abdcMain = abdcListener.activity;
                abdcMain.pendingPath = null;
                abdcMain.playing = true;
                MediaPlayer mediaPlayer = abdcMain.mediaPlayer;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.reset();
                        abdcListener.activity.mediaPlayer.setDataSource((String) payload);
                        abdcListener.activity.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    abdcListener.activity.mediaPlayer.start();
                }
                return;
            }
            default: {
                WordAudioListener wordListener = (WordAudioListener) target;
                WordMain wordMain = wordListener.activity;
                wordMain.pendingPath = null;
                wordMain.playing = true;
                MediaPlayer mediaPlayer = wordMain.mediaPlayer;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.reset();
                        wordListener.activity.mediaPlayer.setDataSource((String) payload);
                        wordListener.activity.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    wordListener.activity.mediaPlayer.start();
                }
                return;
            }
        }
    }

    @Override
    public void updateScoreDisplay(int rstCode, String audioFilePath, int stars, String errText) {
        switch (this.type) {
            case TYPE_UPDATE_SCORE: {
                videoMain videoActivity = (videoMain) this.target;
                // 1. 校验:索引有效性和文件匹配性
                if (videoActivity.currentIndex < 0 || videoActivity.currentIndex >= videoActivity.itemCount
                        || !((String) this.payload).equals(videoActivity.currentAudioPath)) {
                    return;
                }
                PlayItem sentence = (PlayItem) videoActivity.items.get(videoActivity.currentIndex);
                // 2. 评分结果和星级控件可见性
                if (rstCode == 0) {
                    // 3. 更新评分数据
                    sentence.stars = stars;
                    sentence.score = audioFilePath;
                    sentence.comment = errText;
                    // 4. 更新评分文本/星级
                    String txt = "".concat(audioFilePath) + " " + errText;
                    videoActivity.scoreText.setText(txt);
                    videoActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (stars >= 1) {
                        videoActivity.star1.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.star1.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 2) {
                        videoActivity.star2.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.star2.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 3) {
                        videoActivity.star3.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.star3.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 4) {
                        videoActivity.star4.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.star4.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 5) {
                        videoActivity.star5.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.star5.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    videoActivity.starLayout.setVisibility(View.VISIBLE);
                } else {
                    videoActivity.starLayout.setVisibility(View.INVISIBLE);
                }
                // 5. 重置录音按钮
                videoActivity.recordText.setText("");
                videoActivity.recordImage.setImageLevel(1);
                // 6. 重置回听按钮(当录音文件有有效内容时)
                File file = new File(sentence.recordPath);
                if (file.exists() && file.isFile() && file.length() > 0) {
                    videoActivity.playbackText.setText("");
                    videoActivity.playbackImage.setImageLevel(1);
                } else {
                    videoActivity.playbackText.setText("");
                    videoActivity.playbackImage.setImageLevel(0);
                }
                // 7. 重置评测状态
                videoActivity.evalState = 0;
                videoActivity.adapter.notifyDataSetChanged();
                break;
            }
            default: {
                rhymeMain rhymeActivity = (rhymeMain) this.target;
                // 1. 校验:索引的有效性、文件匹配性以及是否正在播放
                if (rhymeActivity.isPlaying || rhymeActivity.currentIndex < 0 || rhymeActivity.currentIndex >= rhymeActivity.itemCount
                        || !((String) this.payload).equals(rhymeActivity.currentAudioPath)) {
                    return;
                }
                VideoItem sentence1 = (VideoItem) rhymeActivity.items.get(rhymeActivity.currentIndex);
                // 2. 评分结果和星级控件可见性
                if (rstCode == 0) {
                    // 3. 更新评分数据
                    sentence1.stars = stars;
                    sentence1.score = audioFilePath;
                    sentence1.comment = errText;
                    // 4. 更新评分文本/星级
                    String txt = "".concat(audioFilePath) + " " + errText;
                    rhymeActivity.scoreText.setText(txt);
                    rhymeActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (stars >= 1) {
                        rhymeActivity.star1.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.star1.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 2) {
                        rhymeActivity.star2.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.star2.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 3) {
                        rhymeActivity.star3.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.star3.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 4) {
                        rhymeActivity.star4.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.star4.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 5) {
                        rhymeActivity.star5.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.star5.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    rhymeActivity.starLayout.setVisibility(View.VISIBLE);
                } else {
                    rhymeActivity.starLayout.setVisibility(View.INVISIBLE);
                }
                // 5. 重置录音按钮
                rhymeActivity.recordText.setText("");
                rhymeActivity.recordImage.setImageLevel(1);
                // 6. 重置回听按钮(当录音文件有有效内容时)
                File file = new File(sentence1.recordPath);
                if (file.exists() && file.isFile() && file.length() > 0) {
                    rhymeActivity.playbackText.setText("");
                    rhymeActivity.playbackImage.setImageLevel(1);
                } else {
                    rhymeActivity.playbackText.setText("");
                    rhymeActivity.playbackImage.setImageLevel(0);
                }
                // 7. 重置评测状态
                rhymeActivity.evalState = 0;
                rhymeActivity.adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void startDownloadOrExit(boolean VideoPlayerView) {
        SplashActivity splashActivity = (SplashActivity) this.target;
        if (VideoPlayerView) {
            File file = new File(splashActivity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MainApp.settings.fileName);
            if (file.exists()) {
                file.delete();
            }
            String mch = CommonUtils.randomString(6);
            HashMap params = RequestParams.mapOf("appid", "");
            params.put("userid", String.valueOf(MainApp.settings.userId));
            params.put("filename", MainApp.settings.fileName);
            params.put("nonce", mch);
            params.put("appversion", MainApp.appVersion);
            params.put("api", "3");
            params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
            params.put("funcid", String.valueOf(97));
            String params_md5;
            try {
                params_md5 = CommonUtils.encodeParams(params, 1);
            } catch (Exception e) {
                e.printStackTrace();
                params_md5 = "";
            }
            String url = RequestParams.appendQuery("https://app.service.example/v3/Ufiles/download", params_md5);
            DownloadTask download_api = new DownloadTask(splashActivity, url, MainApp.settings.fileName);
            splashActivity.downloadTask = download_api;
            download_api.listener = new SplashCallbacks(splashActivity);
            SplashActivity.downloadId = download_api.start();
            splashActivity.progressHandler = new Handler();
            splashActivity.progressHandler.postDelayed(splashActivity.progressRunnable, 200L);
            splashActivity.progressBar.setVisibility(View.VISIBLE);
            splashActivity.progressText.setVisibility(View.VISIBLE);
        } else if (MainApp.settings.updateMode == 2) {
            splashActivity.finish();
        } else {
            splashActivity.proceed((JSONArray) this.payload);
        }
    }

    @Override
    public void onNavigate(int status, int action) {
        if (action == 8 && status == 1) {
            ReadingState.save(MainApp.instance, ((BookOrder) this.payload).info);
            MainApp.refresh();
            Intent intent = new Intent(MainApp.instance, Advert.class);
            intent.putExtra("hasadv", 0);
            ((goBuy) ((BuyClickListener) this.target).activity).startActivity(intent);
        }
    }
}
