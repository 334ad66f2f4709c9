package cn.lorvebex.dfusionlibrary.tool;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 对象、Map 与 JSON 的转换
 */
public class MapTool {

    public static String convertToJson(Object object) {
        return GsonTool.GSON.toJson(object);
    }

    // 对象（或 Map）经 JSON 转为 Map
    public static Map<String, Object> convertToMap(Object object) {
        return GsonTool.fromJson(convertToJson(object), new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
