package com.nordetor.mjxqyy.utilitis;

import java.util.HashMap;

/**
 * Builds the parameter maps of the request methods.
 */
public final class ParamBuilder {
    /** Takes key, value pairs. */
    public static HashMap<String, String> of(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Puts idKey = id and key = value. */
    public static void addIdParam(int id, HashMap<String, String> map, String idKey, String key, String value) {
        map.put(idKey, String.valueOf(id));
        map.put(key, value);
    }
}
