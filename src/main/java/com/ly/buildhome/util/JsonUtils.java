/*
 * Static helpers that turn objects and lists into JSON and back, each delegating to the shared
 * instance from FGson.get().
 */
package com.ly.buildhome.util;

import com.mivovel.common.FGson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    public static <T> String objectToJson(T bean) throws JsonException {
        return FGson.get().toJson(bean);
    }

    public static <T> String arrayToJson(List<T> list) throws JsonException {
        return FGson.get().toJson(list);
    }

    public static <T> T jsonToObject(String json, Class<T> clz) throws JsonException {
        return FGson.get().fromJson(json, clz);
    }

    /**
     * Parses the text as a JSON array and converts each element to clz in order; if parsing or any
     * conversion throws, the elements converted so far are returned, so malformed input yields an
     * empty list.
     */
    public static <T> List<T> jsonToArray(String json, Class<T> clz)
            throws JsonException {
        List<T> lst = new ArrayList<T>();
        try {
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (final JsonElement elem : array) {
                lst.add(FGson.get().fromJson(elem, clz));
            }
        } catch (Exception e) {
        }
        return lst;
    }
}
