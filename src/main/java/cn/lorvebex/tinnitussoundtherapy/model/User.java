/*
 * Models the logged-in patient's account. It is parsed from a server map, and it can be kept
 * between runs as JSON in a private SharedPreferences file. saveToLocal and getModelFromLocal
 * share the file name and the "user" key, so what one writes the other reads back.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Map;

/**
 * 登录的患者
 */
public class User implements Serializable {

    /**
     * Both saveToLocal and getModelFromLocal open this file name, so changing it here moves saved
     * users out of reach of earlier saves.
     */
    private static final String LOCAL_NAME = "register_user";

    private Long oid;
    private String patientPhone;        // 手机号
    private String password;            // 密码
    private String organizationName;    // 所属机构

    //------------------------------------------------------------------------

    public Long getOid() {
        return oid;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String organizationName() {
        return organizationName;
    }

    //------------------------------------------------------------------------

    public static User toBean(Map map) {
        return GsonTool.fromJson(MapTool.convertToJson(map), new TypeToken<User>(){}.getType());
    }

    /**
     * 保存信息在本地
     */
    public static void saveToLocal(Context context, User user) {
        SharedPreferences preferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getModelFromLocal in the same process sees the new value straight away.
        preferences.edit().putString("user", MapTool.convertToJson(user)).apply();
    }

    /**
     * 获取本地信息, 没有保存过时为 null
     */
    public static User getModelFromLocal(Context context) {
        String json = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE).getString("user", null);
        // Null means nothing was ever saved under "user".
        if (json == null) return null;
        return GsonTool.fromJson(json, new TypeToken<User>(){}.getType());
    }
}
