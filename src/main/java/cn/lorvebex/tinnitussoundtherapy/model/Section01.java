/*
 * Holds a patient's basic information, which is filled in by converting a server map to JSON and
 * parsing it into this bean. The fields tst1_2 to tst1_12 sit behind readable getters and setters.
 * hearingTip only feeds needShowTipWhenHearing.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Map;

/**
 * 患者基本信息
 */
public class Section01 implements Serializable {

    /**
     * toBean fills these fields by parsing JSON with Gson, so a map key has to match a field name
     * such as tst1_2, not a getter name such as getName.
     */
    private String tst1_2;      // 姓名
    private String tst1_3;      // 性别
    private String tst1_4;      // 年龄
    private String tst1_5;      // 出生日期
    private String tst1_6;      // 民族
    private String tst1_7;      // 现住址
    private String tst1_8;      // 身高
    private String tst1_9;      // 体重
    private String tst1_10;     // 职业
    private String tst1_11;     // 身份证号
    private String tst1_12;     // 利手
    private String doctor;      // 主治医生
    /**
     * Any value other than exactly "1", including null or a missing key, makes
     * needShowTipWhenHearing return false.
     */
    private String hearingTip;  // "1" 表示用外部播放器聆听

    //------------------------------------------------------------------------

    public String getName() {
        return tst1_2;
    }

    public void setName(String name) {
        this.tst1_2 = name;
    }

    public String getGender() {
        return tst1_3;
    }

    public void setGender(String gender) {
        this.tst1_3 = gender;
    }

    public String getAge() {
        return tst1_4;
    }

    public void setAge(String age) {
        this.tst1_4 = age;
    }

    public String getBirthday() {
        return tst1_5;
    }

    public void setBirthday(String birthday) {
        this.tst1_5 = birthday;
    }

    public String getNativePlace() {
        return tst1_6;
    }

    public void setNativePlace(String nativePlace) {
        this.tst1_6 = nativePlace;
    }

    public String getCurrentPlace() {
        return tst1_7;
    }

    public void setCurrentPlace(String currentPlace) {
        this.tst1_7 = currentPlace;
    }

    public String getHeight() {
        return tst1_8;
    }

    public void setHeight(String height) {
        this.tst1_8 = height;
    }

    public String getWeight() {
        return tst1_9;
    }

    public void setWeight(String weight) {
        this.tst1_9 = weight;
    }

    public String getProfession() {
        return tst1_10;
    }

    public void setProfession(String profession) {
        this.tst1_10 = profession;
    }

    public String getIdNumber() {
        return tst1_11;
    }

    public String getHand() {
        return tst1_12;
    }

    public void setHand(String hand) {
        this.tst1_12 = hand;
    }

    public String getDoctor() {
        return doctor;
    }

    /**
     * 声治疗是否交给外部播放器, 并先显示聆听指导
     */
    public boolean needShowTipWhenHearing() {
        // Calling equals on the literal keeps a null hearingTip from throwing, and null gives
        // false.
        return "1".equals(hearingTip);
    }

    //------------------------------------------------------------------------

    public static Section01 toBean(Map map) {
        // The map goes through JSON into Gson. Keys with no matching field are ignored, and fields
        // with no matching key stay null, so a partial map still gives a bean.
        return GsonTool.fromJson(MapTool.convertToJson(map), new TypeToken<Section01>(){}.getType());
    }
}
