/*
 * One shared Gson instance parses every reply. TypeToken.getParameterized builds the full generic
 * type at run time, so Gson fills data with the requested class rather than a plain map.
 */
package com.velderen.falock.utils.GsonUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads the server's reply body {"code":..,"msg":"..","data":..} into a Result whose data is the
 * bean (fromJsonObject) or a list of beans (fromJsonArray).
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> Result<T> fromJsonObject(String json, Class<T> clazz) {
        Type type = TypeToken.getParameterized(Result.class, clazz).getType();
        return gson.fromJson(json, type);
    }

    public static <T> Result<ArrayList<T>> fromJsonArray(String json, Class<T> clazz) {
        Type listType = TypeToken.getParameterized(ArrayList.class, clazz).getType();
        // The list type is built first and then wrapped, so for Member the result is
        // Result<ArrayList<Member>>.
        Type type = TypeToken.getParameterized(Result.class, listType).getType();
        return gson.fromJson(json, type);
    }

    /**
     * Gson fills these private fields by name without setters. A missing key leaves code at 0 and
     * msg or data as null.
     */
    public static class Result<T> {
        private int code;
        private String msg;
        private T data;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public T getData() {
            return data;
        }
    }
}
