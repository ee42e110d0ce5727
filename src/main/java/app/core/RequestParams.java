package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;

/**
 * Small static helpers the screens share: joining strings and paths, building the parameter map
 * of a request, checking files and opening the app's preferences for editing.
 */
public final class RequestParams {

    private RequestParams() {
    }

    /**
     * Appends every part to the builder (or joins them when the first part is not a builder) and
     * returns the text, e.g. buildPath(new StringBuilder(dir), bookId, "/audio/", name).
     */
    public static String buildPath(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * A request map of the given key/value pairs (key, value, key, value ...).
     */
    public static HashMap<String, String> newParams(String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Puts two more pairs into params: key1 = value1, key2 = value2.
     */
    public static void putParams(Object value1, HashMap params, String key1, String key2, Object value2) {
        params.put(key1, String.valueOf(value1));
        params.put(key2, String.valueOf(value2));
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The editor of the named preferences; the caller commits or applies it.
     */
    public static SharedPreferences.Editor getPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode).edit();
    }
}
