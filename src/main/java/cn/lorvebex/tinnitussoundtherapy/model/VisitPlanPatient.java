/*
 * Models a patient's return-visit appointment. The no-argument constructor copies the
 * organization, doctor and patient names from the global ConstantUtil.user and
 * ConstantUtil.section01, so a new appointment carries the current login. toBeanList parses a JSON
 * array of appointments.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者的回访预约
 */
public class VisitPlanPatient implements Serializable {

    private Long oid;                   // 新预约时为 null
    private String visitDate;           // 预约日期
    /**
     * A new bean keeps the int default 0, which this field's codes read as booked.
     */
    private int state;                  // 0 已预约, 1 已取消, 2 已完成
    /**
     * Stays 0 unless it comes from parsed data, because no setter exists.
     */
    private long gmtCreate;             // 预约时间（毫秒）
    private String organizationName;    // 机构
    private String userDoctorName;      // 医生
    private String createPatientName;   // 患者

    /**
     * 新预约: 机构、医生、患者取自当前登录的患者
     */
    public VisitPlanPatient() {
        // Gson runs a no-argument constructor when one exists, so parsed beans start from the
        // current login too, and JSON values then overwrite the fields they contain. With no
        // login, the fields stay null.
        if (ConstantUtil.user != null) organizationName = ConstantUtil.user.organizationName();
        if (ConstantUtil.section01 != null) {
            userDoctorName = ConstantUtil.section01.getDoctor();
            createPatientName = ConstantUtil.section01.getName();
        }
    }

    //------------------------------------------------------------------------

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getUserDoctorName() {
        return userDoctorName;
    }

    public String getCreatePatientName() {
        return createPatientName;
    }

    //------------------------------------------------------------------------

    public static List<VisitPlanPatient> toBeanList(String json) {
        // Null or empty input gives an empty list rather than null.
        if (json == null || json.length() == 0) return new ArrayList<>();
        return GsonTool.fromJson(json, new TypeToken<List<VisitPlanPatient>>(){}.getType());
    }
}
