/*
 * Holds one default-configured Gson instance that fromJson and the other tools share for
 * converting to and from JSON.
 */
package cn.lorvebex.dfusionlibrary.tool;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 转对象（Gson 默认设置，Map 中的数字为 Double）
 */
public class GsonTool {

    static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
