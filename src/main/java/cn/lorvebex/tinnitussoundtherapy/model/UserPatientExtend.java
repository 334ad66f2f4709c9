/*
 * Combines a patient with an extended doctor record that holds the doctor's user and organization.
 * It parses this object from JSON and persists it as three separate objects through StorageTool
 * under fixed keys. saveToLocal writes the patient, the doctor's user and the organization.
 * getFromLocal reads the same three keys back and rebuilds the nested object, so the keys in both
 * methods must stay matched.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.util.GsonTool;
import cn.lorvebex.dfusionlibrary.util.StorageTool;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Serializable;

public class UserPatientExtend implements Serializable {

    private UserPatient patient;
    private UserDoctorExtend doctor;

    public UserPatient getPatient() {
        return patient;
    }

    public void setPatient(UserPatient patient) {
        this.patient = patient;
    }

    public UserDoctorExtend getDoctor() {
        return doctor;
    }

    public void setDoctor(UserDoctorExtend doctor) {
        this.doctor = doctor;
    }

    /**
     * Unlike toBean in the other model classes here, there is no null or empty check; the input
     * goes straight to GsonTool.
     */
    public static UserPatientExtend toBean(String json) {
        return GsonTool.fromJson(json, new TypeToken<UserPatientExtend>() {
        }.getType());
    }

    /**
     * 保存信息在本地
     */
    public static void saveToLocal(Context context, UserPatientExtend userPatientExtend) {
        // A null argument or null doctor throws NullPointerException, which this IOException catch
        // does not handle, so it reaches the caller. An IOException stops the remaining writes,
        // leaving earlier ones saved.
        try {
            new StorageTool<UserPatient>().saveObject(context, "register_user", userPatientExtend.getPatient());
            new StorageTool<UserDoctor>().saveObject(context, "doctor_user", userPatientExtend.doctor.getUser());
            new StorageTool<Organization>().saveObject(context, "doctor_organization", userPatientExtend.doctor.getOrganization());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地信息
     */
    public static UserPatientExtend getFromLocal(Context context) {
        // Any failure, including a failed cast, returns null for the whole result instead of a
        // partial object.
        try {
            UserPatientExtend extend = new UserPatientExtend();
            // Each cast assumes its key holds the type that saveToLocal wrote under it.
            extend.setPatient((UserPatient) new StorageTool<UserPatient>().getObject(context, "register_user"));
            UserDoctorExtend doctorExtend = new UserDoctorExtend();
            doctorExtend.setUser((UserDoctor) new StorageTool<UserDoctor>().getObject(context, "doctor_user"));
            doctorExtend.setOrganization((Organization) new StorageTool<Organization>().getObject(context, "doctor_organization"));
            extend.setDoctor(doctorExtend);
            return extend;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
