/*
 * Serves two callbacks, and the constructor's target decides which one can work. The four-argument
 * onResult casts the target to LetterMain and shows a score and comment, but only if requestId
 * still equals the current letter's id. The ExampleResult onResult casts the target to Dictionary
 * and parses the response's JSON. It builds a "【例句】" group of at most five examples and starts an
 * audio request for the first one. It then inserts the group into the shared home section's item
 * list next to the entry whose sortOrder equals requestId.
 */
package adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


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

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LetterCallbackHolder implements ExamplesCallback, LongClickListener {
    /**
     * Each callback casts this to its own type, so a callback fired with a target of another type
     * throws ClassCastException.
     */
    public final Object target;
    /**
     * Compared with currentLetter.id in the score callback, and used as both the new group's
     * sortOrder and the search key for its insert position in the examples callback.
     */
    public final int requestId;
    /** For a Dictionary target: the query tag current when the examples request was sent. */
    public final String queryTag;

    /**
     * With this constructor queryTag stays null.
     */
    public LetterCallbackHolder(int index, Object[] objArray) {
        target = objArray;
        requestId = index;
        queryTag = null;
    }

    /**
     * Records the Dictionary's requestTag now, so the examples callback can tell whether the query
     * changed while the request was pending; other targets get null.
     */
    public LetterCallbackHolder(int index, Object object) {
        target = object;
        requestId = index;
        queryTag = object instanceof Dictionary ? ((Dictionary) object).requestTag : null;
    }

    /**
     * Drops the result if the activity is finishing, the fragment is destroyed, or the user has
     * moved to another letter; the ids must match exactly.
     */
    @Override
    public void onResult(int i, String str, int j, String str2) {
        LetterMain letterMain = (LetterMain) target;

        if (!letterMain.activity.isFinishing()) {
            if (!letterMain.destroyed) {
                int currentId = letterMain.currentLetter.id;
                int index = requestId;

                if (index == currentId) {
                    letterMain.scoreText.setText("得分：".concat(str));
                    letterMain.commentText.setText(str2);
                    letterMain.recordingFlag = true;

                    if (letterMain.unusedFlag) {
                        // letterMain.index fills the seconds count in the prompt before the record
                        // and play icons are reset.
                        letterMain.recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", letterMain.index));
                        letterMain.recordButton.setImageResource(R.drawable.ic_record);
                        BaseFragment.resetPlayIcon(letterMain.playRecordButton);
                    }
                }
            }
        }
    }


    @Override
    public void onResult(ExampleResult result) {
        Dictionary lookup = (Dictionary) target;
        if (!lookup.destroyed) {
            // Incremented before the tag check and before parsing, so stale, empty and unparsable
            // responses still count toward the sourceType threshold below.
            lookup.lookupMode++;

            // Examples for an earlier query are not put into the current entry.
            if (MainApp.adManager.homeSection != null && TextUtils.equals(queryTag, lookup.requestTag)) {
                if (result != null && !TextUtils.isEmpty(result.responseText)) {
                    JSONArray outerArray;
                    int sortOrder;
                    try {
                        // On a parse error a toast is shown and the method returns with the
                        // counter already advanced and no redraw.
                        outerArray = new JSONArray(result.responseText);
                    } catch (JSONException parseErr) {
                        Toast.makeText(lookup.activity, "解析数据错误。", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only the first element of the outer array is read; if it is not an object or
                    // lacks an "examples" array, nothing is added and no message is shown.
                    JSONObject wrapperObj = outerArray.optJSONObject(0);
                    JSONArray exampleArray = wrapperObj != null ? wrapperObj.optJSONArray("examples") : null;

                    if (exampleArray != null) {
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
                                // The same random eight-character name goes into the "##" marker
                                // line and the saved audio path, which ties the line to its file.
                                String audioFileName = CommonUtils.randomString(8) + ".mp3";
                                // The term is wrapped in underline tags, e.g. prefix "I ", term
                                // "run", suffix " fast" gives "I <u>run</u> fast"; the text sent
                                // for audio is the same sentence without tags.
                                String combinedSrc = srcCtx + "<u>" + srcEntry + "</u>" + srcTail;
                                String combinedTgt = tgtCtx + "<u>" + tgtEntry + "</u>" + tgtTail;
                                grouped.addLine(combinedSrc);

                                // When isChineseSource is false the marker follows the source line
                                // and the source sentence is requested; otherwise it follows the
                                // target line with the target sentence.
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

                            int listSize = MainApp.adManager.homeSection.items.size();
                            int location = 0;

                            // Insert the group right after the entry with the same sort order.
                            while (location < listSize && requestId != ((UnitItem) MainApp.adManager.homeSection.items.get(location)).sortOrder) {
                                ++location;
                            }

                            // listSize is decremented before comparing, so the group goes in at
                            // location + 1 only when the match is not the last item. Example with
                            // four items: a match at 1 gives 1 < 3 and an insert at 2. A match at
                            // 3 or no match (location 4) appends instead.
                            if (location < --listSize) {
                                ArrayList units = MainApp.adManager.homeSection.items;
                                units.add(location + 1, grouped);
                            } else {
                                MainApp.adManager.homeSection.items.add(grouped);
                            }

                            // The entry is redrawn only once the counter incremented above reaches
                            // sourceType.
                            if (lookup.lookupMode >= lookup.sourceType) {
                                lookup.showEntry(MainApp.adManager.homeSection);
                            }
                        }
                    }
                } else {
                    // Reached only for a null or empty response; a JSON answer with zero examples
                    // shows no message.
                    Toast.makeText(lookup.activity, "没有例句。", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
