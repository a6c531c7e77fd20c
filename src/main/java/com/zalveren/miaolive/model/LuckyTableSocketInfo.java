/*
 * Decodes a lucky table message from a byte buffer. The layout is an int edit flag at offset 0 and
 * a float result at 4. For non-edit messages, a 32-byte title at 8 and a 512-byte JSON array of
 * option strings at 40 follow. The array items become the values list, and each non-empty item is
 * passed through TextUtil.unescapeUnicode. When the flag is -1, only the flag and result are read,
 * so title, jsonStr and values stay null.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;
import com.zalveren.miaolive.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * socket info
 */
public class LuckyTableSocketInfo implements Serializable{

    /**
     * 是否是设置，默认为0，如果是修改则为-1
     */
    private int isEdit;
    /**
     * 结果，如果是设置则为0，如果是修改则有值
     */
    private double result;
    /**
     * 题目
     */
    private String title;
    /**
     * 值列表的json字符串
     */
    private String jsonStr;
    /**
     * 值
     */
    private List<String> values;

    public LuckyTableSocketInfo(byte[] buffer) {
        // A null or empty buffer returns at once, leaving isEdit and result at 0 and the rest
        // null.
        if (buffer == null || buffer.length <= 0) return;
        isEdit = ByteUtils.readInt(buffer, 0);
        // The float widens to double on assignment, so getResult returns the float's exact value.
        result = ByteUtils.readFloat(buffer, 4);
        //不是设置的数据则不解析数据
        if (isEdit == -1) return;

        byte[] titleBytes = new byte[32];
        ByteUtils.copyBytes(buffer, 8, titleBytes, 0, titleBytes.length);
        title = new String(titleBytes).trim();

        byte[] jsonBytes = new byte[512];
        ByteUtils.copyBytes(buffer, 40, jsonBytes, 0, jsonBytes.length);
        jsonStr = new String(jsonBytes).trim();

        // Created before parsing, so malformed JSON leaves an empty list rather than null.
        values = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // optString gives an empty string for a missing entry and text for non-string
                // items.
                values.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null || "".equals(values.get(i)))
                continue;
            // Replaces items in place, so the list keeps the JSON array's size and order.
            values.set(i, TextUtil.unescapeUnicode(values.get(i)));
        }

    }

    /**
     * 是否是编辑
     */
    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * 获取结果值，如果是直接设置这里的值为0 如果有值的话，这里就是之前的结果
     *
     * @return 结果值
     */
    public double getResult() {
        return result;
    }

    public void setResult(double result) {
        this.result = result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public List<String> getValues() {
        return values;
    }

}
