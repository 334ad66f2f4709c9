/*
 * Serializable bean holding a planned visit date and planned and actual visit counts, with a
 * static helper that parses JSON array text into a list of these beans.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitPlanDoctor implements Serializable {

    private Long oid;
    private String visitDate;       // 计划回访日期
    /**
     * The counts are boxed Integers, so they can be null, for example when a field is absent from
     * parsed JSON; callers that unbox them must check for null first.
     */
    private Integer visitCountPlan; // 计划回访次数
    private Integer visitCountFact; // 实际回访次数

    //------------------------------------------------------------------------

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public Integer getVisitCountPlan() {
        return visitCountPlan;
    }

    public void setVisitCountPlan(Integer visitCountPlan) {
        this.visitCountPlan = visitCountPlan;
    }

    public Integer getVisitCountFact() {
        return visitCountFact;
    }

    public void setVisitCountFact(Integer visitCountFact) {
        this.visitCountFact = visitCountFact;
    }

    //------------------------------------------------------------------------

    public static List<VisitPlanDoctor> toBeanList(String json) {
        // Null or empty input returns a new empty list without calling the parser; whitespace-only
        // text is not caught here and still goes to GsonTool.
        if (json == null || json.length() == 0) return new ArrayList<>();
        // The anonymous TypeToken subclass keeps the List<VisitPlanDoctor> type, despite generic
        // erasure, so that type can be passed to GsonTool.
        return GsonTool.fromJson(json, new TypeToken<List<VisitPlanDoctor>>(){}.getType());
    }
}
