/*
 * Handles the answer to a word lookup and builds the entry shown on the dictionary page. onResult
 * parses a JSON array of translations into items of the shared MainApp.adManager.homeSection. It
 * asks for audio of the source or target text, starts an examples request for each
 * back-translation equal to the normalized source, and collects the other back-translations as
 * synonyms. An empty or translation-less answer goes to HttpPostTask.translateWord instead. The
 * same object plays a finished audio download that belongs to the current entry and sets the word
 * image when a bitmap arrives.
 */
package com.nordetor.app.home;

import android.text.TextUtils;

import adapter.LetterCallbackHolder;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import app.core.RequestParams;

import java.util.HashMap;

public final class DismissListener implements com.nordetor.mjxqyy.utilitis.BitmapCallback, com.nordetor.mjxqyy.utilitis.LongClickListener, com.nordetor.mjxqyy.utilitis.LoginResultListener {
    public final Dictionary owner;

    public DismissListener(Dictionary owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(com.nordetor.mjxqyy.utilitis.ExampleResult result) {
        Dictionary owner = this.owner;
        // A result that arrives after the fragment is detached is dropped before any shared state
        // is touched.
        if (!owner.isAdded()) return;

        // The section is created once and reset for each later result. The queried word is put
        // back, so showEntry keeps it in the input box.
        if (MainApp.adManager.homeSection == null) {
            MainApp.adManager.homeSection = new ProgressInfo();
        } else {
            MainApp.adManager.homeSection.reset();
        }
        MainApp.adManager.homeSection.word = owner.currentWord;

        // With no result or an empty body, the lookup falls back to translateWord with code 104,
        // passing "zh" for a Chinese source and "en" otherwise; nothing is shown from here.
        if (result == null || TextUtils.isEmpty(result.responseText)) {
            if (owner.isChineseSource) {
                new com.nordetor.mjxqyy.utilitis.HttpPostTask(owner.activity).translateWord(
                        String.valueOf(104), owner.currentWord, "zh"
                );
            } else {
                new com.nordetor.mjxqyy.utilitis.HttpPostTask(owner.activity).translateWord(
                        String.valueOf(104), owner.currentWord, "en"
                );
            }
            return;
        }
        org.json.JSONArray outer;
        org.json.JSONObject first;
        String normalizedSource;
        String displaySource;
        try {
            // The body must be a JSON array whose first object holds normalizedSource,
            // displaySource and translations. Both source strings default to the typed word. A
            // non-array body, or one without a first object, shows a parse-error text.
            outer = new org.json.JSONArray(result.responseText);
            // getJSONObject(0) throws on an empty array, which lands in the parse-error branch
            // below.
            first = outer.getJSONObject(0);
            normalizedSource = first.optString("normalizedSource", owner.currentWord);
            displaySource = first.optString("displaySource", owner.currentWord);
            MainApp.adManager.homeSection.displayText = displaySource;
            // Only a non-Chinese source word is spoken; its random 8-character file name is kept
            // in audioName so onDownloadComplete can recognise that download under audioDir.
            if (!owner.isChineseSource) {
                // 发音
                String mp3 = CommonUtils.randomString(8) + ".mp3";
                MainApp.adManager.homeSection.audioName = mp3;
                Dictionary.requestTranslation(owner, owner.apiUrl, owner.secondaryField, RequestParams.buildPath(new StringBuilder(), owner.audioDir, mp3), displaySource);
            }
        } catch (org.json.JSONException e) {
            ProgressInfo section = MainApp.adManager.homeSection;
            section.displayText = "解析数据错误，请重试。";
            owner.showEntry(section);
            return;
        }

        org.json.JSONArray translations = first.optJSONArray("translations");
        // A parsed body without translations takes the same fallback; displayText and any audio
        // request made above stay in place.
        if (translations == null || translations.length() <= 0) {
            if (owner.isChineseSource) {
                new com.nordetor.mjxqyy.utilitis.HttpPostTask(owner.activity).translateWord(
                        String.valueOf(104), owner.currentWord, "zh"
                );
            } else {
                new com.nordetor.mjxqyy.utilitis.HttpPostTask(owner.activity).translateWord(
                        String.valueOf(104), owner.currentWord, "en"
                );
            }
            return;
        }

        for (int i = 0; i < translations.length(); i++) {
            org.json.JSONObject t = translations.optJSONObject(i);
            String target = t.optString("normalizedTarget");
            String targetD = t.optString("displayTarget");
            String pos = t.optString("posTag");

            // The tag becomes a short label with a trailing space, and an unknown tag becomes
            // empty. For example, "NOUN" with displayTarget "book" gives the line "n. book".
            switch (pos) {
                case "ADJ": pos = "adj. "; break;
                case "ADV": pos = "adv. "; break;
                case "NOUN": pos = "n. "; break;
                case "VERB": pos = "v. "; break;
                case "MODAL": pos = "modal v. "; break;
                case "CONJ": pos = "conj. "; break;
                case "DET": pos = "det. "; break;
                case "PREP": pos = "prep. "; break;
                case "PRON": pos = "pron. "; break;
                default: pos = ""; break;
            }

            // 释义
            UnitItem item = new UnitItem("【释义】", false);
            // sortOrder keeps the translation index i, the same index later passed to
            // LetterCallbackHolder.
            item.sortOrder = i;
            MainApp.adManager.homeSection.items.add(item);
            item.addLine(pos + targetD);

            if (owner.isChineseSource) {
                // 中译英的目标也需要发音
                String mp3Audio = CommonUtils.randomString(8) + ".mp3";
                // The target's audio file name is stored as a line prefixed with "##", and that
                // same name is the download path requested next.
                item.addLine("##" + mp3Audio);
                Dictionary.requestTranslation(owner, owner.apiUrl, owner.secondaryField, RequestParams.buildPath(new StringBuilder(), owner.audioDir, mp3Audio), targetD);
            }

            // 近义词
            StringBuilder sb = new StringBuilder();
            org.json.JSONArray backs = t.optJSONArray("backTranslations");
            if (backs != null) {
                // Both counters are set to zero for each translation that has back-translations;
                // sourceType then grows by one for each examples request started below.
                owner.sourceType = 0;
                owner.lookupMode = 0;
                for (int k = 0; k < backs.length(); k++) {
                    org.json.JSONObject obj = backs.optJSONObject(k);
                    String nt = obj.optString("normalizedText");
                    String origKey = normalizedSource;
                    // A back-translation equal to the normalized source asks for example
                    // sentences; any other one becomes a synonym. With source "big" and
                    // back-translations "big" and "large", one examples request is sent and sb
                    // holds "large;".
                    if (origKey.equals(nt)) {
                        // 例句
                        final String examplesUrl;
                        if (owner.isChineseSource) {
                            examplesUrl = "https://api.cognitive.microsofttranslator.com/dictionary/examples?api-version=3.0&from=zh-Hans&to=en";
                        } else {
                            examplesUrl = "https://api.cognitive.microsofttranslator.com/dictionary/examples?api-version=3.0&from=en&to=zh-Hans";
                        }

                        HashMap headers = RequestParams.newParams("Content-Encoding", "gzip", "Content-Type",
                                "application/json");
                        headers.put("Ocp-Apim-Subscription-Key", owner.subscriptionKey);
                        headers.put("Ocp-Apim-Subscription-Region", owner.region);

                        org.json.JSONArray body = new org.json.JSONArray();
                        org.json.JSONObject exampleReq = new org.json.JSONObject();
                        // A failed put is only logged; the request is still sent with whatever
                        // fields went in.
                        try {
                            exampleReq.put("Text", nt);
                            exampleReq.put("Translation", target);
                        } catch (org.json.JSONException e2) {
                            e2.printStackTrace();
                        }
                        body.put(exampleReq);

                        // The request runs in the background, and its answer goes to
                        // LetterCallbackHolder with this translation's index.
                        new com.nordetor.mjxqyy.utilitis.HttpRequestTask(
                                examplesUrl,
                                headers,
                                body.toString(),
                                new LetterCallbackHolder(i, owner)
                        ).execute(new String[0]);

                        owner.sourceType++;
                    } else {
                        sb.append(obj.optString("displayText")).append(";");
                    }
                }
            }

            // The synonyms item is added only when some non-matching back-translation gave text;
            // sb keeps its trailing semicolon, as in "large;huge;".
            if (sb.toString().trim().length() > 0) {
                UnitItem syn = new UnitItem("【近义词】", false);
                syn.sortOrder = i;
                MainApp.adManager.homeSection.items.add(syn);
                syn.addLine(sb.toString());
            }
        }

        // The entry is shown once, after every translation is added, so example requests started
        // above may still be running.
        owner.showEntry(MainApp.adManager.homeSection);
    }

    /**
     * A spoken word or sentence (DownloadTask mode 1) is ready: the entry's own word is played
     * at once if it is still on the page.
     */
    @Override
    public void onDownloadComplete(String path) {
        ProgressInfo section = MainApp.adManager.homeSection;
        // Only the file whose path ends with the stored audioName is played. Target-word files get
        // other random names and are not played here.
        if (owner.isAdded() && section != null && section.audioName.length() > 0 && path != null
                && path.endsWith(section.audioName))
            owner.playAudio(path);
    }

    @Override
    public void onBitmapLoaded(android.graphics.Bitmap bmp) {
        // The bitmap is set as delivered; the image view's visibility is left unchanged.
        owner.wordImage.setImageBitmap(bmp);
    }
}
