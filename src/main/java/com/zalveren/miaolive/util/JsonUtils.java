package com.zalveren.miaolive.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Gson in one place. fromJson and fromJsonList throw on malformed JSON; fromJsonOrNull and
 * fromJsonType give null instead, and their callers check for null.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJsonOrNull(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * A JSON array as a list, read through the array class (e.g. Gift[].class). Null or empty
     * JSON gives an empty list.
     */
    public static <T> ArrayList<T> fromJsonList(String json, Class<T[]> arrayClass) {
        T[] array = gson.fromJson(json, arrayClass);
        ArrayList<T> list = new ArrayList<>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }

    /**
     * Null for malformed JSON, which the response parsers turn into a ResponseException.
     */
    public static <T> T fromJsonType(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
