package cn.lorvebex.dfusionlibrary.network;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the top level of a response body (numbers come as Double).
 */
public class HttpResponse {

	/**
	 * @return the business message, null when there is none.
	 */
	public static String getMessage(String json) {
		Object message = toMap(json).get("message");
		return message == null ? null : message.toString();
	}

	/**
	 * @return the special state, null when there is none.
	 */
	public static Integer getCode(String json) {
		Object code = toMap(json).get("code");
		return code instanceof Number ? ((Number) code).intValue() : null;
	}

	/**
	 * @return the object under the key, empty when it is absent.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMap(String json, String key) {
		Object value = toMap(json).get(key);
		return value instanceof Map ? (Map<String, Object>) value
				: new HashMap<String, Object>();
	}

	/**
	 * @return the list under the key, empty when it is absent.
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> getList(String json, String key) {
		Object value = toMap(json).get(key);
		return value instanceof List ? (List<Object>) value
				: new ArrayList<Object>();
	}

	static Map<String, Object> toMap(String json) {
		return GsonTool.fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
	}
}
