/*
 * Stores lists as JSON text in one private SharedPreferences file chosen by name. setDataList
 * serializes a list with Gson and commits it under a tag, and getDataList and getJson read that
 * entry back. clear wipes the whole file before writing one entry, and fromJsonArray parses array
 * text into objects of a given class. One editor, created in the constructor, serves every write.
 */
package com.dranono.android.kunappcollect.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据存储类
 */
public class ListDataSave {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public ListDataSave(Context context, String preferencesName) {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 保存List
     *
     * @param tag
     * @param datalist
     */
    public <T> void setDataList(String tag, List<T> datalist) {
        // A null list returns early, leaving any value already stored under the tag unchanged.
        if (null == datalist)
            return;
        //转换成json数据,再保存
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        editor.putString(tag, strJson);
        editor.commit();
    }

    /**
     * 获取List
     *
     * @param tag
     */
    public <T> List<T> getDataList(String tag) {
        List<T> datalist = new ArrayList<T>();
        String strJson = preferences.getString(tag, null);
        if (null == strJson) {
            return datalist;
        }

        Gson gson = new Gson();

        // Because T is erased, Gson sees only a list of an unknown element type, so object
        // elements come back as its generic map structures; fromJsonArray takes a Class for typed
        // elements.
        datalist = gson.fromJson(strJson, new TypeToken<List<T>>() {
        }.getType());

        return datalist;
    }

    /**
     * 获取Json
     *
     * @param tag
     */
    public String getJson(String tag) {
        return preferences.getString(tag, null);
    }

    //清空数据后保存一项
    public void clear(String tag, String data) {
        // Removes every key in the file, not just the tag, before the single new entry is written.
        editor.clear();
        editor.putString(tag, data);
        editor.commit();
    }

    public <T> List<T> fromJsonArray(String jsonData, Class<T> clazz)
            throws Exception {
        JsonArray array = new JsonParser().parse(jsonData).getAsJsonArray();

        List<T> lst = new ArrayList<T>();
        for (final JsonElement elem : array) {
            lst.add(new Gson().fromJson(elem, clazz));
        }
        return lst;
    }
}
