/*
 * Turns JSON text into objects of a BaseEntity subtype with one Gson instance per JsonUtil.
 * formJson maps a single JSON object, and fromJson maps a JSON array element by element into a
 * list.
 */
package com.cn.melnorix.utils;

import com.cn.melnorix.entity.BaseEntity;
import com.google.gson.Gson;
import com.dorbeno.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Json工具类
 */
public class JsonUtil<T extends BaseEntity> {

    static Logger logger = Logger.getLogger(JsonUtil.class);

    /**
     * This one Gson instance is shared by both methods of this object.
     */
    private Gson gson = new Gson();

    /**
     * 将json数据转换为javabean对象
     */
    public T formJson(String jsonString, Class<T> cls) {
        // When StringUtil.isEmpty reports the input as empty, the method returns null without
        // parsing.
        if (StringUtil.isEmpty(jsonString)) {
            return null;
        }
        return gson.fromJson(jsonString, cls);
    }
    /**
     * 将json格式的数据转化为List<JavaBean>数据对象
     * */
    public List<T> fromJson(String jsonString, Class<T> cls) {
        // The list is created first, so empty input and text that JSONArray rejects both give an
        // empty list. The constructor throws before any element is added.
        List<T> data = new ArrayList<T>();
        if (StringUtil.isEmpty(jsonString)) {
            return data;
        }
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                // Each element is written back to text and handed to Gson on its own, so elements
                // are mapped one at a time.
                data.add(gson.fromJson(array.optJSONObject(i).toString(), cls));
            }
        } catch (JSONException e) {
            logger.error(e);
        }
        return data;
    }


}
