/*
 * Keeps a message log between doctor and patient. Each entry of tst4_3 is a map of time
 * (tst4_3_1), content (tst4_3_2) and author flag (tst4_3_3, "0" for doctor, "1" for user). The
 * constructor records a first doctor entry, and append adds user entries. Each append also
 * overwrites tst4_1 and tst4_2, so they always describe the newest entry. appendMessage instead
 * copies a ready-made map, and the index accessors read entries back.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Section04 implements Serializable {

    private String tst4_1; // 治疗日期
    private String tst4_2; // 内分部分, 0表示记录者是医生，1表示记录者是用户
    private List<Map<String, String>> tst4_3; // 记录

    //------------------------------------------------------------------------

    public Section04(String content) {
        // A new log always starts with one doctor entry holding the content.
        append(content, true);
    }

    public void append(String content) {
        append(content, false);
    }

    private void append(String content, boolean isDoctor) {
        // The time is taken once and used both in the field and in the entry, so the two always
        // match.
        this.tst4_1 = DateTimeTool.parseTimeString(new Date());
        this.tst4_2 = isDoctor ? "0" : "1";
        // The list is created on first use, because it may be missing after parsing.
        if (this.tst4_3 == null) this.tst4_3 = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("tst4_3_1", this.tst4_1); // 记录日期
        map.put("tst4_3_2", content); // 如果是facilitator, 则为facilitation的内容; 如果是用户, 则为memo
        map.put("tst4_3_3", this.tst4_2); // 内分部分
        this.tst4_3.add(map);
    }

    //------------------------------------------------------------------------

    /**
     * 留言列表, 没有留言时为空列表
     */
    public List<Map<String, String>> getMessages() {
        // The list is created lazily, so callers never see null, and getTst4_3 is non-null
        // afterwards too.
        if (this.tst4_3 == null) this.tst4_3 = new ArrayList<>();
        return this.tst4_3;
    }

    /**
     * 在列表末尾加一条留言（tst4_3_1 时间, tst4_3_2 内容, tst4_3_3 "1" 患者 / "0" 医生）
     */
    public void appendMessage(Map<String, Object> message) {
        Map<String, String> map = new HashMap<>();
        // Each value goes through String.valueOf, so a null becomes "null" and a Double 0.0
        // becomes "0.0", which isDoctor does not treat as "0".
        for (Map.Entry<String, Object> entry : message.entrySet()) map.put(entry.getKey(), String.valueOf(entry.getValue()));
        getMessages().add(map);
    }

    /**
     * The index must lie within 0 and size minus 1, or List.get throws.
     */
    public boolean isPatient(int index) { return !isDoctor(getMessages().get(index)); }
    public String getContentTime(int index) { return time(getMessages().get(index)); }
    public String getContentMsg(int index) { return content(getMessages().get(index)); }

    public static String time(Map<String, String> map) { return map.get("tst4_3_1"); }
    public static String content(Map<String, String> map) { return map.get("tst4_3_2"); }
    /**
     * Only the exact string "0" means doctor; an entry without tst4_3_3 throws
     * NullPointerException here.
     */
    public static boolean isDoctor(Map<String, String> map) { return map.get("tst4_3_3").equals("0"); }

    //------------------------------------------------------------------------

    public String getTst4_1() {
        return tst4_1;
    }

    public void setTst4_1(String tst4_1) {
        this.tst4_1 = tst4_1;
    }

    public String getTst4_2() {
        return tst4_2;
    }

    public void setTst4_2(String tst4_2) {
        this.tst4_2 = tst4_2;
    }

    public List<Map<String, String>> getTst4_3() {
        return tst4_3;
    }

    public void setTst4_3(List<Map<String, String>> tst4_3) {
        this.tst4_3 = tst4_3;
    }

    //----------------------------------------------------------------------------------------------

    public static Section04 toBean(String json) {
        // An empty JSON object counts as no record and gives null.
        if (json == null || json.length() == 0 || json.equals("{}")) return null;
        return GsonTool.fromJson(json, new TypeToken<Section04>(){}.getType());
    }

    /**
     * 没有留言时也返回一个空的记录
     */
    public static Section04 toBean(Map map) {
        // A null map is parsed as an empty object, so this overload gives a record with null
        // fields instead of null, and getMessages then returns an empty list.
        return GsonTool.fromJson(MapTool.convertToJson(map != null ? map : new HashMap<>()), new TypeToken<Section04>(){}.getType());
    }
}
