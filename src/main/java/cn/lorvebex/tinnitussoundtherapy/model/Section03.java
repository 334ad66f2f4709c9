/*
 * Holds one follow-up questionnaire under a uuid: its date, the answer maps for THI, PSQI, VAS and
 * HADS, and a treatment plan list in tst3_6. Its plan checks call Section02's package-private
 * helpers, so plans follow the same last-plan rules in both classes. Follow-ups usually come as a
 * JSON array parsed by toBeanList. getEffectiveSound and getEffectiveSoundIndex scan such a list
 * for the first entry whose plan has effective sound on a given date.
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

/**
 * Test section that reuses the plan rules of Section02 through its package-private
 * static helpers, applied to tst3_6.
 */
public class Section03 implements Serializable {

    /**
     * Set only by the one-argument constructor or by JSON, since there is no setter.
     */
    private String uuid;                                        // 复诊的uuid
    private String tst3_1 = DateTimeTool.getCurrentDateString();// 测试日期
    private Map<String, String> tst3_2 = new HashMap<>();       // 内分部分
    private Map<String, String> tst3_3 = new HashMap<>();       // 内分部分
    private Map<String, String> tst3_4 = new HashMap<>();       // 内分部分
    private Map<String, String> tst3_5 = new HashMap<>();       // 内分部分
    private List<Map<String, Object>> tst3_6 = new ArrayList<>();   // 治疗计划
    private Map<String, String> tst3_7 = new HashMap<>();       // HADS

    /**
     * With this constructor uuid stays null until Gson fills it.
     */
    public Section03() {}

    // 新建的复诊问卷
    public Section03(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    //------------------------------------------------------------------------

    public String getTst3_1() {
        return tst3_1;
    }

    public void setTst3_1(String tst3_1) {
        this.tst3_1 = tst3_1;
    }

    public Map<String, String> getTst3_2() {
        return tst3_2;
    }

    public void setTst3_2(Map<String, String> tst3_2) {
        this.tst3_2 = tst3_2;
    }

    public Map<String, String> getTst3_3() {
        return tst3_3;
    }

    public void setTst3_3(Map<String, String> tst3_3) {
        this.tst3_3 = tst3_3;
    }

    public Map<String, String> getTst3_4() {
        return tst3_4;
    }

    public void setTst3_4(Map<String, String> tst3_4) {
        this.tst3_4 = tst3_4;
    }

    public Map<String, String> getTst3_5() {
        return tst3_5;
    }

    public void setTst3_5(Map<String, String> tst3_5) {
        this.tst3_5 = tst3_5;
    }

    public List<Map<String, Object>> getTst3_6() {
        return tst3_6;
    }

    public void setTst3_6(List<Map<String, Object>> tst3_6) {
        this.tst3_6 = tst3_6;
    }

    //------------------------------------------------------------------------
    // 问卷答案, 以答题页提交的 Map 形式读写

    public Map<String, Object> getThi() { return (Map) tst3_2; }
    /**
     * These accessors share the map object with the typed field through an unchecked raw cast,
     * just as in Section02.
     */
    public void setThi(Map<String, Object> thi) { tst3_2 = (Map) thi; }

    public Map<String, Object> getPsqi() { return (Map) tst3_3; }
    public void setPsqi(Map<String, Object> psqi) { tst3_3 = (Map) psqi; }

    public Map<String, Object> getVas() { return (Map) tst3_4; }
    public void setVas(Map<String, Object> vas) { tst3_4 = (Map) vas; }

    public Map<String, Object> getHads() { return (Map) tst3_7; }
    public void setHads(Map<String, Object> hads) { tst3_7 = (Map) hads; }

    //------------------------------------------------------------------------

    public static List<Section03> toBeanList(String json) {
        // Null or empty input gives an empty list rather than null, so callers can iterate at
        // once.
        if (json == null || json.length() == 0) return new ArrayList<>();
        return GsonTool.fromJson(json, new TypeToken<List<Section03>>(){}.getType());
    }

    public static Section03 toBean(Map map) {
        // The map is turned into JSON and back, so only keys that match field names are kept.
        return GsonTool.fromJson(MapTool.convertToJson(map), new TypeToken<Section03>(){}.getType());
    }

    //------------------------------------------------------------------------

    public boolean isNoPlan() {
        return Section02.isNoPlan(getTst3_6());
    }

    public boolean isFinishedForQuestionnaire() {
        // Finished needs only THI, PSQI and VAS; tst3_5 and HADS are not checked.
        return
                getTst3_2().size() > 0 &&
                getTst3_3().size() > 0 && getTst3_4().size() > 0;
    }

    public boolean isEffectiveForQuestinnaire(Date date) {
        return Section02.isEffectiveForQuestinnaire(getTst3_6(), date);
    }

    public boolean isFinishedForMusic(Date date) {
        return Section02.isFinishedForMusic(getTst3_6(), date);
    }

    /**
     * 这个方法是针对Section03 List进行的扩展: 返回第一个声治疗有效的section03
     */
    public static Section03 getEffectiveSound(List<Section03> sections, Date date) {
        // An empty or null list gives null.
        if (sections == null || sections.size() <= 0) return null;
        for (Section03 section : sections) {
            // The scan goes in list order, so the earliest effective section wins even if later
            // ones are also effective.
            if (Section02.isEffectiveForSound(section.getTst3_6(), date)) return section;
        }
        return null;
    }

    public static int getEffectiveSoundIndex(List<Section03> sections, Date date) {
        if (sections == null || sections.size() <= 0) return -1;
        // Same scan as getEffectiveSound, so sections.get(i) is the section that method would
        // return, and -1 takes the place of null.
        for (int i = 0; i < sections.size(); i++) {
            Section03 section = sections.get(i);
            if (Section02.isEffectiveForSound(section.getTst3_6(), date)) return i;
        }
        return -1;
    }
}
