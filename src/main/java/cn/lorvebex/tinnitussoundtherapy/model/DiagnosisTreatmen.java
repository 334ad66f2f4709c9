/*
 * Holds one diagnosis and treatment record: ids for the patient, organization and creating doctor,
 * a type code, the visit date, audit timestamps, and each questionnaire or test result as a loose
 * key-value map. Instances come from JSON through toBean, which passes the text and a TypeToken
 * for this class to GsonTool. The class is Serializable so a record can be passed or stored whole,
 * and QuestionnaireExtend embeds one as its model. The getters and setters are plain field access
 * with no checks or copying.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class DiagnosisTreatmen implements Serializable {

    /**
     * Boxed Long ids start as null, so an unset id reads as null rather than 0.
     */
    private Long oid;
    private Long userPatientId;
    /**
     * A primitive int, unlike the ids, so it starts at 0 and can never be null.
     */
    private int diagnosisTreatmentType;
    private Date visitDate;
    /**
     * Each questionnaire result is an untyped map whose keys and value types come from the parsed
     * JSON. Readers must check and cast each value themselves.
     */
    private Map<String, Object> questionnaireHistory;
    private Map<String, Object> questionnaireThi;
    private Map<String, Object> questionnaireSas;
    private Map<String, Object> questionnaireSds;
    private Map<String, Object> questionnaireVasVolume;
    private Map<String, Object> questionnaireVasTrouble;
    private Map<String, Object> pureToneTest;
    /**
     * Holds a list of maps, one map per scheme entry. It is null until set, so callers should
     * check before iterating.
     */
    private List<Map<String, Object>> soundTherapyScheme;
    private Long organizationId;
    private Long createDoctorId;
    private Timestamp gmtCreate;
    private Timestamp gmtModified;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public Long getUserPatientId() {
        return userPatientId;
    }

    public void setUserPatientId(Long userPatientId) {
        this.userPatientId = userPatientId;
    }

    public int getDiagnosisTreatmentType() {
        return diagnosisTreatmentType;
    }

    public void setDiagnosisTreatmentType(int diagnosisTreatmentType) {
        this.diagnosisTreatmentType = diagnosisTreatmentType;
    }

    public Date getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    public Map<String, Object> getQuestionnaireHistory() {
        return questionnaireHistory;
    }

    public void setQuestionnaireHistory(Map<String, Object> questionnaireHistory) {
        this.questionnaireHistory = questionnaireHistory;
    }

    public Map<String, Object> getQuestionnaireThi() {
        return questionnaireThi;
    }

    public void setQuestionnaireThi(Map<String, Object> questionnaireThi) {
        this.questionnaireThi = questionnaireThi;
    }

    public Map<String, Object> getQuestionnaireSas() {
        return questionnaireSas;
    }

    public void setQuestionnaireSas(Map<String, Object> questionnaireSas) {
        this.questionnaireSas = questionnaireSas;
    }

    public Map<String, Object> getQuestionnaireSds() {
        return questionnaireSds;
    }

    public void setQuestionnaireSds(Map<String, Object> questionnaireSds) {
        this.questionnaireSds = questionnaireSds;
    }

    public Map<String, Object> getQuestionnaireVasVolume() {
        return questionnaireVasVolume;
    }

    public void setQuestionnaireVasVolume(Map<String, Object> questionnaireVasVolume) {
        this.questionnaireVasVolume = questionnaireVasVolume;
    }

    public Map<String, Object> getQuestionnaireVasTrouble() {
        return questionnaireVasTrouble;
    }

    public void setQuestionnaireVasTrouble(Map<String, Object> questionnaireVasTrouble) {
        this.questionnaireVasTrouble = questionnaireVasTrouble;
    }

    public Map<String, Object> getPureToneTest() {
        return pureToneTest;
    }

    public void setPureToneTest(Map<String, Object> pureToneTest) {
        this.pureToneTest = pureToneTest;
    }

    public List<Map<String, Object>> getSoundTherapyScheme() {
        return soundTherapyScheme;
    }

    public void setSoundTherapyScheme(List<Map<String, Object>> soundTherapyScheme) {
        this.soundTherapyScheme = soundTherapyScheme;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Long getCreateDoctorId() {
        return createDoctorId;
    }

    public void setCreateDoctorId(Long createDoctorId) {
        this.createDoctorId = createDoctorId;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Timestamp gmtModified) {
        this.gmtModified = gmtModified;
    }

    /**
     * Null or empty input returns null without calling GsonTool. Any other string, including
     * whitespace, is handed to the parser, and what malformed text yields depends on GsonTool.
     */
    public static DiagnosisTreatmen toBean(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        // The anonymous TypeToken subclass captures the target type. For this non-generic class it
        // resolves to the class itself.
        return GsonTool.fromJson(json, new TypeToken<DiagnosisTreatmen>() {
        }.getType());
    }
}
