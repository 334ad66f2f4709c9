/*
 * Holds the answers of one questionnaire plus its list of treatment plans, and is built from JSON
 * through Gson. The named accessors (getThi, setSas and the like) give the String-valued answer
 * maps an Object-valued view through raw casts, so the same map objects are read and replaced.
 * Every plan check converts the last map of tst2_9 to a Scheme through JSON and asks it about a
 * date. The static helpers are package-private so that Section03 can apply the same plan rules to
 * its own list.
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

public class Section02 implements Serializable {

    /**
     * Filled with the current date string when the object is constructed.
     */
    private String tst2_1 = DateTimeTool.getCurrentDateString();    // 问卷日期
    private Map<String, String> tst2_2 = new HashMap<>();           // 内分部分
    private Map<String, String> tst2_10 = new HashMap<>();          // 内分部分
    private Map<String, String> tst2_3 = new HashMap<>();           // 内分部分
    private Map<String, String> tst2_4 = new HashMap<>();           // 内分部分
    private Map<String, String> tst2_5 = new HashMap<>();           // 内分部分
    private Map<String, String> tst2_6 = new HashMap<>();           // 内分部分
    private Map<String, String> tst2_7 = new HashMap<>();           // 内分部分
    private Map<String, String> tst2_11 = new HashMap<>();          // 内分部分
    private Map<String, String> tst2_8 = new HashMap<>();           // 内分部分
    /**
     * Each element is one plan as a map; the checks below read only the last element, as the
     * current plan.
     */
    private List<Map<String, Object>> tst2_9 = new ArrayList<>();   // 治疗计划

    //------------------------------------------------------------------------

    public String getTst2_1() {
        return tst2_1;
    }

    public void setTst2_1(String tst2_1) {
        this.tst2_1 = tst2_1;
    }

    public Map<String, String> getTst2_2() {
        return tst2_2;
    }

    public void setTst2_2(Map<String, String> tst2_2) {
        this.tst2_2 = tst2_2;
    }

    public Map<String, String> getTst2_10() {
        return tst2_10;
    }

    public void setTst2_10(Map<String, String> tst2_10) {
        this.tst2_10 = tst2_10;
    }

    public Map<String, String> getTst2_3() {
        return tst2_3;
    }

    public void setTst2_3(Map<String, String> tst2_3) {
        this.tst2_3 = tst2_3;
    }

    public Map<String, String> getTst2_4() {
        return tst2_4;
    }

    public void setTst2_4(Map<String, String> tst2_4) {
        this.tst2_4 = tst2_4;
    }

    public Map<String, String> getTst2_5() {
        return tst2_5;
    }

    public void setTst2_5(Map<String, String> tst2_5) {
        this.tst2_5 = tst2_5;
    }

    public Map<String, String> getTst2_6() {
        return tst2_6;
    }

    public void setTst2_6(Map<String, String> tst2_6) {
        this.tst2_6 = tst2_6;
    }

    public Map<String, String> getTst2_7() {
        return tst2_7;
    }

    public void setTst2_7(Map<String, String> tst2_7) {
        this.tst2_7 = tst2_7;
    }

    public Map<String, String> getTst2_11() {
        return tst2_11;
    }

    public void setTst2_11(Map<String, String> tst2_11) {
        this.tst2_11 = tst2_11;
    }

    public Map<String, String> getTst2_8() {
        return tst2_8;
    }

    public void setTst2_8(Map<String, String> tst2_8) {
        this.tst2_8 = tst2_8;
    }

    public List<Map<String, Object>> getTst2_9() {
        return tst2_9;
    }

    public void setTst2_9(List<Map<String, Object>> tst2_9) {
        this.tst2_9 = tst2_9;
    }

    //------------------------------------------------------------------------
    // 问卷答案, 以答题页提交的 Map 形式读写

    public Map<String, Object> getMhOld() { return (Map) tst2_2; }

    /**
     * The raw cast is unchecked because generics are erased, so non-String values are stored as
     * they are and only fail later if they are read as String.
     */
    public Map<String, Object> getMh() { return (Map) tst2_10; }
    public void setMh(Map<String, Object> mh) { tst2_10 = (Map) mh; }

    public Map<String, Object> getThi() { return (Map) tst2_3; }
    public void setThi(Map<String, Object> thi) { tst2_3 = (Map) thi; }

    public Map<String, Object> getSas() { return (Map) tst2_4; }
    public void setSas(Map<String, Object> sas) { tst2_4 = (Map) sas; }

    public Map<String, Object> getSds() { return (Map) tst2_5; }
    public void setSds(Map<String, Object> sds) { tst2_5 = (Map) sds; }

    public Map<String, Object> getPsqi() { return (Map) tst2_6; }
    public void setPsqi(Map<String, Object> psqi) { tst2_6 = (Map) psqi; }

    public Map<String, Object> getVas() { return (Map) tst2_7; }
    public void setVas(Map<String, Object> vas) { tst2_7 = (Map) vas; }

    public Map<String, Object> getHads() { return (Map) tst2_11; }
    public void setHads(Map<String, Object> hads) { tst2_11 = (Map) hads; }

    //------------------------------------------------------------------------

    public static Section02 toBean(String json) {
        // Unlike Section04.toBean, "{}" is not special-cased, so it yields a bean with
        // default field values.
        if (json == null || json.length() == 0) return null;
        // The type token keeps the full generic types of the fields, so nested maps and lists are
        // read in as the declared collection types.
        return GsonTool.fromJson(json, new TypeToken<Section02>(){}.getType());
    }

    public static Section02 toBean(Map map) {
        // The map is serialized to JSON first, so it goes through the same Gson parsing as the
        // String overload, including the null and empty checks.
        return toBean(MapTool.convertToJson(map));
    }

    //------------------------------------------------------------------------

    public boolean isNoPlan() {
        return isNoPlan(getTst2_9());
    }

    public boolean isFinishedForQuestionnaire() {
        // Finished needs all of the following: the old or the new MH map, THI, SAS together with
        // SDS or HADS alone, PSQI, and VAS. For example, maps 10, 3, 11, 6 and 7 filled with 4 and
        // 5 empty gives true.
        if (
                (getTst2_2().size() > 0 || getTst2_10().size() > 0) &&
                getTst2_3().size() > 0 &&
                ((getTst2_4().size() > 0 && getTst2_5().size() > 0) || getTst2_11().size() > 0) &&
                getTst2_6().size() > 0 && getTst2_7().size() > 0
        ) return true;
        return false;
    }

    public boolean isFinishedForMusic(Date date) {
        return isFinishedForMusic(getTst2_9(), date);
    }

    public boolean isEffectiveForQuestinnaire(Date date) {
        return isEffectiveForQuestinnaire(getTst2_9(), date);
    }

    public boolean isEffectiveForSound(Date date) {
        return isEffectiveForSound(getTst2_9(), date);
    }

    //----------------------------------------------------------------------------------------------

    static boolean isNoPlan(List<Map<String, Object>> lists) {
        // An absent or empty list means no plan.
        if (lists == null || lists.size() == 0) return true;
        Scheme scheme = Scheme.toBean(MapTool.convertToJson(lists.get(lists.size() - 1)));
        // A plan counts only when the last Scheme exists and has a non-empty url().
        return !(scheme != null && scheme.url() != null && scheme.url().length() != 0);
    }

    static boolean isFinishedForMusic(List<Map<String, Object>> lists, Date date) {
        // With no plans, music is never finished.
        if (lists == null || lists.size() <= 0) return false;
        Scheme scheme = Scheme.toBean(MapTool.convertToJson(lists.get(lists.size() - 1)));
        if (scheme != null) return scheme.isFinished(date);
        return false;
    }

    static boolean isEffectiveForQuestinnaire(List<Map<String, Object>> plansrc, Date date) {
        // Without a plan the questionnaire is always effective.
        if (isNoPlan(plansrc)) return true;
        boolean isEffective = false;
        Scheme lastPlan = Scheme.toBean(MapTool.convertToJson(plansrc.get(plansrc.size() - 1)));
        Date startDateNew = lastPlan.getDateStart();
        Date endDateNew = lastPlan.getDateEnd();
        // Effective while the date satisfies both moreThanEques against the plan start and
        // lessThan against the plan end.
        if (DateTimeTool.moreThanEques(date, startDateNew) && DateTimeTool.lessThan(date, endDateNew)) return true; // 问卷完成, 声治疗中
        // On the end day it depends on progress: with 3 planned times and 2 actual times it
        // returns true, and with 3 actual times it returns false.
        if (DateTimeTool.isSameDay(date, endDateNew)) { // 声治疗已经非正常结束
            int factCount = lastPlan.factTimes(date).size();
            int planCount = lastPlan.getPlanTimeCount();
            if (factCount >= planCount) return false;
            else isEffective = true;
        }
        // Any other date leaves this false.
        return isEffective;
    }

    static boolean isEffectiveForSound(List<Map<String, Object>> plansrc, Date date) {
        // Without a plan, sound is never effective; otherwise the last Scheme decides.
        if (isNoPlan(plansrc)) return false;
        Scheme scheme = Scheme.toBean(MapTool.convertToJson(plansrc.get(plansrc.size() - 1)));
        return scheme.isEffective(date);
    }
}
