package adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.aaphfql_2;
import androidx.appcompat.app.eoxajqxdtd48w0b_2;
import androidx.appcompat.app.ou3007ou3007O_2;
import androidx.appcompat.view.menu.ILI1Li1L_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.app.home.Dictionary;
import com.nordetor.app.home.UnitItem;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.ExampleResult;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.LongClickListener;

import app.core.RequestParams;
import listeners.ScoreListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method casts target to a different type, so only the method matching the constructed object
 * can be called; any other throws ClassCastException.
 */
public final class LetterCallbackHolder implements ExamplesCallback, ScoreListener, LongClickListener {
    public final Object target;
    /**
     * Meaning depends on use: letter id, sort order, theme id, minimum version code or the
     * bottom-sheet argument.
     */
    public final int requestId;

    public LetterCallbackHolder(int index, Object[] objArray) {
        target = objArray;
        requestId = index;
    }

    public LetterCallbackHolder(int index, Object object) {
        target = object;
        requestId = index;
    }

    public LetterCallbackHolder(Context context) {
        // Theme 0 resolves to the context's default dialog theme.
        this(context, AlertDialog.resolveDialogTheme(context, 0));
    }

    // Holds dialog parameters for a context themed with the resolved dialog theme.
    public LetterCallbackHolder(Context context, int themeResId) {
        target = new ou3007ou3007O_2(new ContextThemeWrapper(context,
                AlertDialog.resolveDialogTheme(context, themeResId)));
        // The unresolved id is kept and later passed to the AlertDialog constructor.
        requestId = themeResId;
    }

    @Override
    public void onScoreResult(int i, String str, int j, String str2) {
        LetterMain letterMain = (LetterMain) target;

        // Scores that arrive after the activity finishes or the screen is destroyed are dropped.
        if (!letterMain.activity.isFinishing()) {
            if (!letterMain.destroyed) {
                int currentId = letterMain.currentLetter.letterId;
                int index = requestId;

                // A score for a letter that is no longer current is ignored.
                if (index == currentId) {
                    letterMain.scoreText.setText("得分：".concat(str));
                    letterMain.commentText.setText(str2);
                    letterMain.recordingFlag = true;

                    // Restores the record prompt, with index as the seconds count, and disables
                    // replay.
                    if (letterMain.unusedFlag) {
                        letterMain.recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", letterMain.index));
                        letterMain.recordButton.setImageResource(R.drawable.ic_record);
                        BaseFragment.disableView(letterMain.playRecordButton);
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ((BottomSheetBehavior) target).鋔煥郈唪(requestId);
        // Returning true consumes the long click.
        return true;
    }

    public boolean isVersionOutdated() {
        // Strictly lower only; an equal version code is not outdated.
        return ((PackageInfo) target).versionCode < requestId;
    }

    @Override
    public void onExamplesLoaded(ExampleResult result) {
        Dictionary lookup = (Dictionary) target;
        if (!lookup.destroyed) {
            // Counted on every callback, even when parsing fails or nothing is added, so the
            // showEntry threshold below still advances.
            lookup.lookupMode++;

            if (MainApp.adManager.unitData != null) {
                if (result != null && !TextUtils.isEmpty(result.json)) {
                    JSONArray outerArray;
                    int sortOrder;
                    try {
                        outerArray = new JSONArray(result.json);
                    } catch (JSONException parseErr) {
                        // Bad JSON leaves the unit list unchanged.
                        Toast.makeText(lookup.context, "解析数据错误。", Toast.LENGTH_LONG).show();
                        return;
                    }

                    JSONObject wrapperObj = outerArray.optJSONObject(0);
                    JSONArray exampleArray = wrapperObj.optJSONArray("examples");

                    if (exampleArray != null) {
                        // An empty examples array adds no group and skips showEntry.
                        sortOrder = exampleArray.length();
                        if (sortOrder > 0) {
                            UnitItem grouped = new UnitItem("【例句】", true);
                            grouped.sortOrder = requestId;

                            // At most five examples; the first one also gets an audio line.
                            for (int idx = 0; idx < Math.min(sortOrder, 5); ++idx) {
                                JSONObject item = exampleArray.optJSONObject(idx);
                                String srcCtx = item.optString("sourcePrefix");
                                String srcEntry = item.optString("sourceTerm");
                                String srcTail = item.optString("sourceSuffix");
                                String tgtCtx = item.optString("targetPrefix");
                                String tgtEntry = item.optString("targetTerm");
                                String tgtTail = item.optString("targetSuffix");
                                // Eight random characters plus ".mp3" name the audio file for the
                                // first example.
                                String audioFileName = CommonUtils.randomString(8) + ".mp3";
                                // Prefix "I ", term "run" and suffix " fast" give "I <u>run</u>
                                // fast".
                                String combinedSrc = srcCtx + "<u>" + srcEntry + "</u>" + srcTail;
                                String combinedTgt = tgtCtx + "<u>" + tgtEntry + "</u>" + tgtTail;
                                grouped.addLine(combinedSrc);

                                // The "##" audio line follows the non-Chinese sentence: the source
                                // line here, the target line below. The request gets that sentence
                                // without the underline tags.
                                if (idx == 0 && !lookup.isChineseSource) {
                                    grouped.addLine("##" + audioFileName);
                                    StringBuilder pathBuild = new StringBuilder();
                                    Dictionary.requestTranslation(lookup, lookup.apiUrl, lookup.secondaryField, RequestParams.buildPath(pathBuild, lookup.audioDir, audioFileName), srcCtx + srcEntry + srcTail);
                                }

                                grouped.addLine(combinedTgt);

                                if (idx == 0 && lookup.isChineseSource) {
                                    grouped.addLine("##" + audioFileName);
                                    StringBuilder pathBuild = new StringBuilder();
                                    Dictionary.requestTranslation(lookup, lookup.apiUrl, lookup.secondaryField, RequestParams.buildPath(pathBuild, lookup.audioDir, audioFileName), tgtCtx + tgtEntry + tgtTail);
                                }
                            }

                            int listSize = MainApp.adManager.unitData.units.size();
                            int location = 0;

                            // Insert the group right after the entry with the same sort order.
                            while (location < listSize && requestId != ((UnitItem) MainApp.adManager.unitData.units.get(location)).sortOrder) {
                                ++location;
                            }

                            // A match before the last entry gets the group right after it; a match
                            // on the last entry or no match appends, which for a last-entry match
                            // is the same place.
                            if (location < --listSize) {
                                ArrayList units = MainApp.adManager.unitData.units;
                                units.add(location + 1, grouped);
                            } else {
                                MainApp.adManager.unitData.units.add(grouped);
                            }

                            // The list is shown only once lookupMode reaches sourceType.
                            if (lookup.lookupMode >= lookup.sourceType) {
                                lookup.showEntry(MainApp.adManager.unitData);
                            }
                        }
                    }
                } else {
                    // Null or empty JSON shows the no-examples toast.
                    Toast.makeText(lookup.context, "没有例句。", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds the dialog from the stored parameters and the theme id in requestId.
     */
    public AlertDialog createAlertDialog() {
        ou3007ou3007O_2 params = (ou3007ou3007O_2) target;
        AlertDialog dialog = new AlertDialog(params.III1i丨, requestId);
        View customView = params.aaphfql;
        AlertController controller = dialog.mAlert;

        // A custom title view replaces both the title text and the icon.
        if (customView != null) {
            controller.mCustomTitleView = customView;
        } else {
            CharSequence title = params.麃幓谺鱟嵱裃犥姼;
            Drawable icon;
            TextView titleView;
            ImageView iconView;

            if (title != null) {
                controller.mTitle = title;
                titleView = controller.mTitleView;
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            icon = params.nfdnb;
            if (icon != null) {
                controller.mIcon = icon;
                iconView = controller.mIconView;
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    controller.mIconView.setImageDrawable(icon);
                }
            }
        }

        String message = params.o〇o〇O;
        if (message != null) {
            controller.mMessage = message;
            TextView messageView = controller.mMessageView;
            if (messageView != null) {
                messageView.setText(message);
            }
        }

        String text = params.eoxajqxdtd48w0b;
        if (text != null) {
            // -1 is DialogInterface.BUTTON_POSITIVE.
            controller.nfdnb(-1, text, params.〇〇08O8〇);
        }

        text = params.t0bfhuu;
        if (text != null) {
            // -2 is DialogInterface.BUTTON_NEGATIVE.
            controller.nfdnb(-2, text, params.IiiLiI);
        }

        int layoutRes;

        if (params.Ii1l丨l != null) {
            layoutRes = controller.mListLayout;
            AlertController$RecycleListView listView = (AlertController$RecycleListView) params.OOoO08.inflate(layoutRes, null);

            // Single-choice lists use the single-choice row layout and the matching choice mode
            // below.
            if (params.lli1L丨ll) {
                layoutRes = controller.mSingleChoiceItemLayout;
            } else {
                layoutRes = controller.mListItemLayout;
            }

            Object adapter = params.Ii1l丨l;
            if (adapter == null) {
                adapter = new eoxajqxdtd48w0b_2(params.III1i丨, layoutRes, android.R.id.text1, null);
            }

            controller.mAdapter = (ListAdapter) adapter;
            controller.mCheckedItem = params.ILI1Li1L;
            if (params.苵笥 != null) {
                listView.setOnItemClickListener(new aaphfql_2(params, controller));
            }

            if (params.lli1L丨ll) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            }

            controller.mListView = listView;
        }

        dialog.setCancelable(params.a0dq6ahpqra);
        // Touching outside cancels the dialog only when it is cancelable.
        if (params.a0dq6ahpqra) {
            dialog.setCanceledOnTouchOutside(true);
        }

        // Cancel and dismiss listeners are always cleared; only the key listener is carried over.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        ILI1Li1L_2 keyListener = params.O0oO8;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }
}
