package com.ellaza.android.trybuynavi.user.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON对象处理辅助类
 */
public class JsonUtils {

    /**
     * 将Json对象中的字符串属性转换成Key-Value格式
     *
     * @param jsonObject   Json对象
     * @param key          属性名
     * @param defaultValue 默认值
     * @return
     */
    public static String convertString(JSONObject jsonObject, String key, String defaultValue) {
        String result = defaultValue;
        try {
            if (!jsonObject.isNull(key)) {
                result = jsonObject.getString(key);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 将Json对象中的整型属性转换成Key-Value格式
     *
     * @param jsonObject   Json对象
     * @param key          属性名
     * @param defaultValue 默认值
     * @return
     */
    public static Integer convertInteger(JSONObject jsonObject, String key, Integer defaultValue) {
        Integer result = defaultValue;
        try {
            if (!jsonObject.isNull(key)) {
                result = jsonObject.getInt(key);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 将Json对象中的浮点型属性转换成Key-Value格式
     *
     * @param jsonObject   Json对象
     * @param key          属性名
     * @param defaultValue 默认值
     * @return
     */
    public static Double convertDouble(JSONObject jsonObject, String key, Double defaultValue) {
        Double result = defaultValue;
        try {
            if (!jsonObject.isNull(key)) {
                result = jsonObject.getDouble(key);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 将Json对象中数组类型的属性转换成Key-Value格式
     *
     * @param jsonObject Json对象
     * @param key        属性名
     * @return
     */
    public static JSONArray convertArray(JSONObject jsonObject, String key) {
        JSONArray result = null;
        try {
            if (!jsonObject.isNull(key)) {
                result = jsonObject.getJSONArray(key);
            }
        } catch (Exception ex) {
        }
        return result;
    }
}
